package com.brivaro.dbt_pocra.util;

/**
 * Implemented by the pager activities of registration and profile editing; their pages move the
 * pager through it.
 */
public interface Callback {

    void setViewPagerCurrentPage(int page);

    void disableTab(int page);
}
