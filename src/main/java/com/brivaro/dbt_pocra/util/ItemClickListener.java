package com.brivaro.dbt_pocra.util;

import com.brivaro.dbt_pocra.data.Item;
import com.brivaro.dbt_pocra.data.Section;

/**
 * Clicks on the cells and section headers of the sectioned photo grid.
 */
public interface ItemClickListener {

    void itemClicked(Item item);

    void itemClicked(Section section);
}
