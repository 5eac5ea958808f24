package com.brivaro.dbt_pocra.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.brivaro.dbt_pocra.R;

import java.util.ArrayList;

/**
 * Spinner rows from a list of strings, each row the TextView customSpinnerItem of spinner_item.
 * Callers cast the selected view to TextView to show validation errors, so that layout's root must
 * be the TextView itself.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, ArrayList<String> items) {
        super(context, R.layout.spinner_item, R.id.customSpinnerItem, items);
    }
}
