package com.brivaro.dbt_pocra.util;

import android.view.View;

/**
 * Small view helpers.
 */
public class Tools {

    /**
     * Turns the arrow to point up (180°) when show is true, back to 0° otherwise, over 200 ms.
     */
    public static void toggleArrow(boolean show, View view) {
        toggleArrow(show, view, true);
    }

    /**
     * Same as above; with delay false the arrow turns at once.
     */
    public static void toggleArrow(boolean show, View view, boolean delay) {
        view.animate().setDuration(delay ? 200 : 0).rotation(show ? 180 : 0);
    }
}
