/*
 * Lists per-district progress rows. Each row has a label with the percentage, district name and
 * application count, and a progress bar filled to the same percentage.
 */
package com.brivaro.dbt_pocra.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.data.Data;

import java.util.ArrayList;

public class DataAdapter extends RecyclerView.Adapter<DataAdapter.MyViewHolder> {
    private Activity activity;
    private ArrayList<Data> arrayList;

    public DataAdapter(Activity activity, ArrayList<Data> arrayList) {
        this.activity = activity;
        this.arrayList = arrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.progress_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // For example, per 45.678, district "X" and 12 applications produce "45.68% X [12]". The
        // format uses the device locale, so the decimal separator follows it.
        holder.txtTitle.setText(String.format("%.2f", arrayList.get(position).getPer()) + "% " +  arrayList.get(position).getDistrict() + " [" +  arrayList.get(position).getApplications() + "]" );
        // The cast truncates: 45.678 fills the bar to 45.
        holder.progressBar.setProgress((int) arrayList.get(position).getPer());
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;
        ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txtTitle);
            progressBar = view.findViewById(R.id.progress_bar);
        }
    }
}
