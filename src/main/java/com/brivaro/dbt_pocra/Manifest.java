/*
 * Holds the app's cloud-to-device message permission name as a string constant.
 */
package com.brivaro.dbt_pocra;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.brivaro.dbt_pocra.permission.C2D_MESSAGE";
    }
}
