/*
 * Shows a fixed list of suggestion strings in an auto-complete dropdown, one two-line row per
 * string. It has a filter that never narrows the list. The list is held by reference, and both the
 * row methods and the filter read it, so changes the caller makes to it appear on the next count
 * or filter pass. A filter pass with a non-null constraint reports the whole list; a positive
 * count then refreshes the rows, and zero invalidates them.
 */
package com.brivaro.dbt_pocra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.brivaro.dbt_pocra.R;

import java.util.List;

public class AutoCompleteAdapter extends BaseAdapter implements Filterable {
    /**
     * Caller's list, kept without copying; it is both the row source and the filter result.
     */
    private List<String> mResultList;
    private Context mContext;

    public AutoCompleteAdapter(Context context, List<String> suggestions) {
        mContext = context;
        mResultList = suggestions;
    }

    @Override
    public int getCount() {
        return mResultList.size();
    }

    @Override
    public String getItem(int position) {
        return mResultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when there is no recycled view to reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.simple_dropdown_item_2line, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text1)).setText(getItem(position));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves the count at zero, which publishResults turns into an
                // invalidation.
                if (constraint != null) {
                    filterResults.values = mResultList;
                    filterResults.count = mResultList.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
