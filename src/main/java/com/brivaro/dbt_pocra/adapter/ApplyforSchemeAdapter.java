/*
 * Shows Activities records as scheme cards, each with activity, component and sub-component names
 * and an image that Glide loads from a fixed host prefix plus the record's image path. Tapping a
 * card stores that record in MySingleton.activities and opens ActivityDetails, which gets its data
 * from there rather than from intent extras. All inflation, image loading and navigation go
 * through the supplied Context.
 */
package com.brivaro.dbt_pocra.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.beneficiary.ActivityDetails;
import com.brivaro.dbt_pocra.data.Activities;
import com.brivaro.dbt_pocra.data.MySingleton;

import java.util.ArrayList;

public class ApplyforSchemeAdapter extends RecyclerView.Adapter<ApplyforSchemeAdapter.MyViewHolder> {

    private Activity activity;
    private ArrayList<Activities> activities;
    /**
     * Used to inflate rows, to load images and to start ActivityDetails.
     */
    Context context;


    public ApplyforSchemeAdapter(Context context, ArrayList<Activities> activities)
    {
        this.activity=activity;
        this.activities=activities;
        this.context=context;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.scheme_list_item,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.txtActivityName.setText(activities.get(position).getActivityName());
        holder.txtComponentName.setText(activities.get(position).getComponentName());
        holder.txtSubComponentName.setText(activities.get(position).getSubComponentName());
        // The image path is joined to the host with no separator, so the path has to supply the
        // leading slash. The placeholder shows while the image loads, and dontAnimate stops a fade
        // on recycled rows.
        Glide.with(context).load("https://dbtpocradata.blob.core.windows.net" + activities.get(position).getActivityImagePath())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.place_holder).dontAnimate())
                .into(holder.imgActivity);
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(context, ActivityDetails.class);
                // The position is read through holder.getAdapterPosition when the tap happens, so
                // the stored record matches the row as it is now, even if items have shifted since
                // binding.
                MySingleton.getInstance().activities=activities.get(holder.getAdapterPosition());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtActivityName,txtComponentName,txtSubComponentName;
        ImageView imgActivity;
        View view;


        /**
         * Child views are looked up once per holder, and view keeps the row root so the click
         * listener can be attached to it.
         */
        MyViewHolder(View itemView) {
            super(itemView);

            view = itemView;
            txtActivityName=itemView.findViewById(R.id.txtActivityName);
            txtComponentName=itemView.findViewById(R.id.txtComponentName);
            txtSubComponentName=itemView.findViewById(R.id.txtSubComponentName);
            imgActivity=itemView.findViewById(R.id.imgActivity);
        }
    }
}
