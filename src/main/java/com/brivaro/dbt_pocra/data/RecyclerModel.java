/*
 * An empty class with no fields or methods, so it carries no data.
 */
package com.brivaro.dbt_pocra.data;

public class RecyclerModel {
}
