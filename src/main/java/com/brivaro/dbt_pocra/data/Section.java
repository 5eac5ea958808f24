package com.brivaro.dbt_pocra.data;

/**
 * Header of one group in the sectioned photo grid: the image title and whether its photos are
 * shown.
 */
public class Section {

    private final String name;

    public boolean isExpanded;

    public Section(String name) {
        this.name = name;
        isExpanded = true;
    }

    public String getName() {
        return name;
    }
}
