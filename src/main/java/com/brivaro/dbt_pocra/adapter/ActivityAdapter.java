/*
 * Shows a list of Activities records as cards, each with a name, a code and an image that Glide
 * loads from a fixed host prefix joined to the record's image path. Tapping a card opens
 * ApplyforSchemeActivity and passes along that record's activity ID. The adapter keeps the
 * caller's list by reference, so any change to that list appears only after the caller notifies
 * the adapter.
 */
package com.brivaro.dbt_pocra.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.beneficiary.ApplyforSchemeActivity;
import com.brivaro.dbt_pocra.data.Activities;

import java.util.ArrayList;

public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.MyViewHolder>{

    private Activity activity;
    private ArrayList<Activities> activities;


    /**
     * The host Activity is used to inflate rows, to load images with Glide and to start the next
     * screen.
     */
    public ActivityAdapter(Activity activity, ArrayList<Activities> activities)
    {
        this.activity=activity;
        this.activities=activities;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= activity.getLayoutInflater().inflate(R.layout.group_listitem,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.txtActivityName.setText(activities.get(position).getActivityName());
        holder.txtActivityGroupCode.setText(activities.get(position).getActivityCode());
        // The image path is joined to the host string with no separator, so the path itself has to
        // supply the leading slash. The placeholder shows while the image loads, and dontAnimate
        // stops a fade when a recycled row receives a new image.
        Glide.with(activity).load("https://dbtpocradata.blob.core.windows.net" + activities.get(position).getActivityImagePath())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.place_holder).dontAnimate())
                .into(holder.imgActivity);
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(activity, ApplyforSchemeActivity.class);
                // The receiving screen reads this value under the key activityGroupId, even though
                // the value comes from getActivityID.
                intent.putExtra("activityGroupId",activities.get(position).getActivityID());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtActivityName,txtSubComponentName,txtActivityGroupCode;
        ImageView imgActivity;
        View view;


        /**
         * Each row's child views are looked up once per holder, so binding does not repeat
         * findViewById. view keeps the row root so the click listener can be attached to it.
         */
        MyViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            txtActivityName=itemView.findViewById(R.id.txtActivityName);
            txtActivityGroupCode=itemView.findViewById(R.id.txtActivityGroupCode);
            imgActivity=itemView.findViewById(R.id.imgActivity);
        }
    }
}
