/*
 * Binds a list of strings to a RecyclerView, inflating one item_string row per entry and filling
 * it with a running number and the entry's text. The list is held by reference, not copied, so the
 * row count and texts follow whatever the list holds when the RecyclerView asks; a caller that
 * changes the list must notify the adapter.
 */
package com.brivaro.dbt_pocra.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivaro.dbt_pocra.R;

import java.util.ArrayList;

/**
 * One text row per string, numbered from 1. Rows are for reading only and take no clicks.
 */
public class StringAdapter extends RecyclerView.Adapter<StringAdapter.MyViewHolder> {

    private Activity activity;
    private ArrayList<String> strings;

    public StringAdapter(Activity activity, ArrayList<String> strings) {
        this.activity = activity;
        this.strings = strings;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.item_string, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Positions count from 0, so the first row reads "1." and the tenth "10.".
        holder.txtNo.setText(String.valueOf(position + 1) + ".");
        holder.txtTitle.setText(strings.get(position));
    }

    @Override
    public int getItemCount() {
        return strings.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtNo, txtTitle;

        MyViewHolder(View itemView) {
            super(itemView);
            txtNo = (TextView) itemView.findViewById(R.id.txtNo);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
        }
    }
}
