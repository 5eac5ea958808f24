/*
 * Shows the verification history of an application as a plain list, one row per status entry,
 * filling the date, updater, reason, level, remark and status directly from each entry. The list
 * has no click handling, animation or selection. It is held by reference, so changes to it appear
 * only after the owner notifies the adapter.
 */
package com.brivaro.dbt_pocra.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.data.ApplicationStatus;

import java.util.ArrayList;

public class VerificationLogAdapter extends RecyclerView.Adapter<VerificationLogAdapter.MyViewHolder> {
    private Activity activity;
    private ArrayList<ApplicationStatus> verificationLog;

    public VerificationLogAdapter(Activity activity, ArrayList<ApplicationStatus> verificationLog) {
        this.activity = activity;
        this.verificationLog = verificationLog;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Uses the activity's own layout inflater; attachToRoot is false so that RecyclerView
        // attaches the row itself.
        View view = activity.getLayoutInflater().inflate(R.layout.approval_stage_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {
        ApplicationStatus applicationStatus = verificationLog.get(position);
        // The date column shows getPreArvDate and the status column shows getPreStatus; the other
        // four fields map one to one to the getters with matching names.
        myViewHolder.txtDate.setText(applicationStatus.getPreArvDate());
        myViewHolder.txtUpdatedBy.setText(applicationStatus.getUpdatedBy());
        myViewHolder.txtReason.setText(applicationStatus.getReason());
        myViewHolder.txtLevel.setText(applicationStatus.getLevel());
        myViewHolder.txtRemark.setText(applicationStatus.getRemark());
        myViewHolder.txtStatus.setText(applicationStatus.getPreStatus());
    }

    @Override
    public int getItemCount() {
        return verificationLog.size();
    }

    /**
     * Looks up the six text views once per inflated row, so binding a recycled row performs no
     * view searches.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtDate, txtUpdatedBy, txtLevel, txtStatus, txtReason, txtRemark;

        MyViewHolder(@NonNull View view) {
            super(view);
            txtDate = view.findViewById(R.id.txtDate);
            txtUpdatedBy = view.findViewById(R.id.txtUpdatedBy);
            txtLevel = view.findViewById(R.id.txtLevel);
            txtStatus = view.findViewById(R.id.txtStatus);
            txtReason = view.findViewById(R.id.txtReason);
            txtRemark = view.findViewById(R.id.txtRemark);
        }
    }
}
