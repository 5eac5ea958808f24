/*
 * Shows dashboard counters as tiles. Each tile takes a Data item's key as its title and the item's
 * value as its count, read by position from the caller's list.
 */
package com.brivaro.dbt_pocra.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.data.Data;

import java.util.ArrayList;

public class DashBoardAdapter extends RecyclerView.Adapter<DashBoardAdapter.MyViewHolder> {
    private Activity activity;
    private ArrayList<Data> arrayList;
    private ObjectAnimator objectAnimator1, objectAnimator2;

    public DashBoardAdapter(Activity activity, ArrayList<Data> arrayList) {
        this.activity = activity;
        this.arrayList = arrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.dashboard_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Marking the title selected is what lets a TextView with marquee ellipsizing scroll long
        // text.
        holder.tvTitle.setSelected(true);
        // The value goes into the count view and the key into the title view.
        holder.tvCount.setText(arrayList.get(position).getValue());
        holder.tvTitle.setText(arrayList.get(position).getKey());
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvCount, tvTitle;

        public MyViewHolder(View view) {
            super(view);
            tvCount = view.findViewById(R.id.tvCount);
            tvTitle = view.findViewById(R.id.tvTitle);
        }
    }
}
