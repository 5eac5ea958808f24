/*
 * Lists the approval history of an application, one row per ApplicationStatus. It copies each
 * record's date, updater, reason, level, remark, stage and status into the TextViews of
 * approval_stage_item. Rows have no click handling, and the public flag is read each time a row is
 * bound.
 */
package com.brivaro.dbt_pocra.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.data.ApplicationStatus;

import java.util.ArrayList;

public class ApplicationStageAdapter extends RecyclerView.Adapter<ApplicationStageAdapter.MyViewHolder> {
    private Activity activity;
    private ArrayList<ApplicationStatus> applicationStatuses;
    /**
     * Read during each bind, so a change affects only rows bound after it, unless the adapter is
     * notified to rebind.
     */
    public boolean flag=false;

    public ApplicationStageAdapter(Activity activity, ArrayList<ApplicationStatus> applicationStatuses) {
        this.activity=activity;
        this.applicationStatuses=applicationStatuses;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= activity.getLayoutInflater().inflate(R.layout.approval_stage_item,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
       ApplicationStatus applicationStatus=applicationStatuses.get(position);
        if(flag)
        {
            holder.txtLevel.setText(activity.getResources().getString(R.string.hierarchy));
        }
        // Every field is set on every bind, so a recycled holder carries no text over from an
        // earlier row. A null getter result leaves an empty TextView.
        holder.txtDate.setText(applicationStatus.getPreArvDate());
        holder.txtUpdatedBy.setText(applicationStatus.getUpdatedBy());
        holder.txtReason.setText(applicationStatus.getReason());
        holder.txtLevel.setText(applicationStatus.getLevel());
        holder.txtRemark.setText(applicationStatus.getRemark());
        holder.txtStage.setText(applicationStatus.getPreStage());
        holder.txtStatus.setText(applicationStatus.getPreStatus());
    }

    @Override
    public int getItemCount() {
        return applicationStatuses.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtDate, txtUpdatedBy,txtLevel,txtStage,txtStatus,txtReason,txtRemark;

        /**
         * Looks up all seven TextViews once per holder, so binding only sets text.
         */
        MyViewHolder(View itemView) {
            super(itemView);
            txtDate= itemView.findViewById(R.id.txtDate);
            txtUpdatedBy= itemView.findViewById(R.id.txtUpdatedBy);
            txtLevel= itemView.findViewById(R.id.txtLevel);
            txtStage= itemView.findViewById(R.id.txtStage);
            txtStatus=itemView.findViewById(R.id.txtStatus);
            txtReason=itemView.findViewById(R.id.txtReason);
            txtRemark=itemView.findViewById(R.id.txtRemark);
        }
    }
}
