/*
 * Backs a multi-select dropdown of checkbox rows. It shares selection state with its owner through
 * the Boolean array and id list passed in, and changes them in place. Each tap flips the row's
 * flag and adds or removes its key in the id list. It then rewrites the summary TextView as "N
 * item selected" or as the select prompt, and ticks or clears the owner's select-all box to match.
 * The array must be at least as long as the item list and hold no nulls, since getView unboxes its
 * entries by position.
 */
package com.brivaro.dbt_pocra.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.data.Data;
import com.brivaro.dbt_pocra.util.Config;

import java.util.ArrayList;

public class DropDownListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * The items are copied, so later changes to the caller's list do not appear here; the flag
     * array and the id list are shared, not copied.
     */
    private ArrayList<Data> mListItems = new ArrayList<>();
    private TextView mSelectedItems;
    /**
     * Indexed by row position, parallel to mListItems.
     */
    private Boolean mCheckSelected[];
    /**
     * Reset from the size of mSelectedId on every getView, then adjusted by toggleSelection.
     */
    private Integer mSelectedCount;
    private ArrayList<String> mSelectedId;
    private Context mContext;
    /**
     * Last summary text; it is updated only while the count is above zero, so after everything is
     * deselected it keeps the previous text.
     */
    private String selected = "";
    /**
     * Single field holding the holder of the row rendered most recently.
     */
    private ViewHolder holder;
    CheckBox mChkSelectAll;

    public DropDownListAdapter(Context context,
                               ArrayList<Data> objects, TextView tvSelected,
                               Boolean checkSelected[], ArrayList<String> mSelectedIds, CheckBox mChkSelectAll) {
        mListItems.addAll(objects);
        mInflater = LayoutInflater.from(context);
        this.mSelectedItems = tvSelected;
        this.mCheckSelected = checkSelected;
        this.mSelectedId = mSelectedIds;
        this.mContext = context;
        this.mChkSelectAll = mChkSelectAll;
    }

    public String getSelected() {
        return selected;
    }

    private void setSelected(String selected) {
        this.selected = selected;
    }

    public int getCount() {
        return mListItems.size();
    }

    /**
     * getItem and getItemId return fixed values; rows are addressed only by position.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // Refreshes the summary from the id list each time a row renders; for example, 3 ids give
        // "3 item selected".
        mSelectedCount = mSelectedId.size();
        if (mSelectedCount == 0) {
            mSelectedItems.setText(mContext.getResources().getString(R.string.select_string));
        }
        else {
            mSelectedItems.setText(mSelectedCount + " item selected");
        }

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.drop_down_list_row, null);
            holder = new ViewHolder();
            holder.chkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.chkbox.setText(mListItems.get(position).getValue()); // set label
        // A new listener is set on each bind, capturing this row's position so that a recycled
        // view toggles the right item.
        holder.chkbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleSelection(position);
            }
        });

        // The checked state comes from the array rather than the view, so recycled rows do not
        // keep old ticks.
        if (mCheckSelected[position]) holder.chkbox.setChecked(true);
        else holder.chkbox.setChecked(false);

        return convertView;
    }

    private void toggleSelection(int position) {
        if (!mCheckSelected[position]) {
            mCheckSelected[position] = true;
            // Depends on getView having already set mSelectedCount from the id list.
            mSelectedCount = mSelectedCount + 1;
            mSelectedId.add(mListItems.get(position).getKey());
        }
        else {
            mCheckSelected[position] = false;
            mSelectedCount = mSelectedCount - 1;
            // Removes the entry at the index that Config.getIndex returns for this row's key.
            mSelectedId.remove(Config.getIndex(mListItems.get(position).getKey(), mSelectedId));
            // Unticking any row clears the select-all box.
            mChkSelectAll.setChecked(false);
        }
        if (mSelectedCount == 0) {
            mChkSelectAll.setChecked(false);
            mSelectedItems.setText(R.string.select_string);
        }
        else if (mSelectedCount > 0) {
            // Select-all is ticked when the count reaches the item count, for example 5 of 5.
            if (mSelectedCount == mListItems.size()) {
                mChkSelectAll.setChecked(true);
            }
            // Once anything is selected, any validation error on the summary view is cleared and
            // its colour is reset.
            mSelectedItems.setError(null);
            mSelectedItems.setTextColor(ContextCompat.getColor(mContext, R.color.login_grey));
            mSelectedItems.setText(mSelectedCount + " item selected");
            setSelected(mSelectedCount + " item selected");
        }
    }

    private class ViewHolder {
        CheckBox chkbox;
    }
}
