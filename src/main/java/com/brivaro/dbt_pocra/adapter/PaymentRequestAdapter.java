/*
 * Binds Payment records into payment_request_item rows in one of two modes, chosen by the public
 * open flag. With open true, each row shows its activity rows and link-styled button text. Tapping
 * that text stores the payment in MySingleton, sets WorkCompletionUpdation.newRequest to false,
 * starts that screen and finishes the current activity. With open false, the date column is
 * relabelled as a serial number, and the row shows the approval stage and the HTML-formatted
 * approval history.
 */
package com.brivaro.dbt_pocra.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.beneficiary.WorkCompletionUpdation;
import com.brivaro.dbt_pocra.data.MySingleton;
import com.brivaro.dbt_pocra.data.Payment;

import java.util.ArrayList;

public class PaymentRequestAdapter extends RecyclerView.Adapter<PaymentRequestAdapter.MyViewHolder> {

    private Activity activity;
    private ArrayList<Payment> payments;
    /**
     * Read in each onBindViewHolder call, so a change takes effect only when rows are bound again.
     * Views made visible in one mode are not hidden again in the other.
     */
    public boolean open;

    public PaymentRequestAdapter(Activity activity, ArrayList<Payment> payments) {
        this.activity = activity;
        this.payments = payments;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtDate, txtReqNo, txtActivityName, txtActivityCode, txtReqAmount, txtApprovedAmount, txtView, txtStage, txtStatus;

        MyViewHolder(View itemView) {
            super(itemView);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtReqNo = itemView.findViewById(R.id.txtReqNo);
            txtActivityName = itemView.findViewById(R.id.txtActivityName);
            txtActivityCode = itemView.findViewById(R.id.txtActivityCode);
            txtReqAmount = itemView.findViewById(R.id.txtReqAmount);
            txtApprovedAmount = itemView.findViewById(R.id.txtApprovedAmount);
            txtView = itemView.findViewById(R.id.txtView);
            txtStage = itemView.findViewById(R.id.txtStage);
            txtStatus = itemView.findViewById(R.id.txtStatus);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = activity.getLayoutInflater().inflate(R.layout.payment_request_item, parent, false);
        return new MyViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.txtDate.setText(payments.get(position).getApplicationDate());
        holder.txtReqNo.setText(payments.get(position).getRequestNumber());
        holder.txtActivityName.setText(payments.get(position).getActivity());
        holder.txtActivityCode.setText(payments.get(position).getActivityCode());
        holder.txtReqAmount.setText(payments.get(position).getTotalAmtByBen());
        holder.txtApprovedAmount.setText(payments.get(position).getFinalAmtApproved());
        if (open) {
            holder.itemView.findViewById(R.id.trActivity).setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.trActivity1).setVisibility(View.VISIBLE);
            // An empty button text hides the link; getBtnFarmer must not return null, since
            // equalsIgnoreCase is called on it.
            if (!payments.get(position).getBtnFarmer().equalsIgnoreCase("")) {
                holder.txtView.setVisibility(View.VISIBLE);
            } else {
                holder.txtView.setVisibility(View.GONE);
            }
            // Wraps the text in a colored, underlined font tag so it looks like a link, and
            // Html.fromHtml turns the tags into spans. The text is set even when the view is
            // hidden.
            SpannableString text = new SpannableString(Html.fromHtml("<font color='#03a9f4'><u>" + payments.get(position).getBtnFarmer() + "</u></font>"));
            holder.txtView.setText(text);
            holder.txtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, WorkCompletionUpdation.class);
                    // The payment is read by current adapter position at tap time, not by the
                    // captured bind position.
                    MySingleton.getInstance().payment = payments.get(holder.getAdapterPosition());
                    WorkCompletionUpdation.newRequest = false;
                    activity.startActivity(intent);
                    // finish removes this screen from the back stack, so pressing back in
                    // WorkCompletionUpdation does not return here.
                    activity.finish();
                }
            });
        } else {
            ((TextView) holder.itemView.findViewById(R.id.appDate)).setText(activity.getResources().getString(R.string.sr_no));
            // Replaces the date set above with a 1-based serial under the sr_no caption, so
            // position 4 shows "5".
            holder.txtDate.setText(String.valueOf(position + 1));
            holder.itemView.findViewById(R.id.trStage).setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.trStage1).setVisibility(View.VISIBLE);
            holder.txtStage.setText(payments.get(position).getApprovalStage());
            // From API 24 the overload with FROM_HTML_MODE_LEGACY is used; older versions only
            // have the one-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.txtStatus.setText(Html.fromHtml(payments.get(position).getApprovalStagesFarmer(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.txtStatus.setText(Html.fromHtml(payments.get(position).getApprovalStagesFarmer()));
            }
        }
    }

    @Override
    public int getItemCount() {
        return payments.size();
    }
}
