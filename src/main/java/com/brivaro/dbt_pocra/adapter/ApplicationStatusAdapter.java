/*
 * Lists a beneficiary's applications and links each one to its logs. Every row shows the activity,
 * date, code and component. When the public open flag is set, rows also show the status rows and
 * stage text, and for approval stage 5 or above the update and status buttons. logDetails and
 * paymentLog are keyed by application ID, and a row's menu icon appears only when one of them has
 * entries. Most taps pass data to the next screen through MySingleton fields. The new-request path
 * instead sends the application's details to WorkCompletionUpdation as intent extras.
 */
package com.brivaro.dbt_pocra.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.beneficiary.ApprovalStatusLog;
import com.brivaro.dbt_pocra.beneficiary.PaymentRequestLog;
import com.brivaro.dbt_pocra.beneficiary.WorkCompletionUpdation;
import com.brivaro.dbt_pocra.data.ApplicationStatus;
import com.brivaro.dbt_pocra.data.MySingleton;
import com.brivaro.dbt_pocra.data.Payment;
import com.brivaro.dbt_pocra.util.Config;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ApplicationStatusAdapter extends RecyclerView.Adapter<ApplicationStatusAdapter.MyViewHolder> {
    private Activity activity;
    private ArrayList<ApplicationStatus> applicationStatuses;
    /**
     * Approval log per application ID. Every ID in the list needs an entry here, because both the
     * bind path and the click paths call size() on the lookup result with no null check.
     */
    private LinkedHashMap<Integer, ArrayList<ApplicationStatus>> logDetails;
    private PopupMenu popup;
    /**
     * Application ID of the row tapped most recently. The update button, the icon and the popup's
     * menu listener all share it, and the menu listener runs later than the tap that set it.
     */
    private int key;
    /**
     * Payment requests per application ID. Like logDetails, it must hold an entry for every ID
     * that appears in the list.
     */
    private LinkedHashMap<Integer, ArrayList<Payment>> paymentLog;

    /**
     * Set by the owning screen before binding. It is also copied into MySingleton whenever a
     * payment log screen is opened.
     */
    public boolean open;

    public ApplicationStatusAdapter(Activity activity, ArrayList<ApplicationStatus> applicationStatuses,
                                    LinkedHashMap<Integer, ArrayList<ApplicationStatus>> logDetails
            , LinkedHashMap<Integer, ArrayList<Payment>> paymentLog) {
        this.activity = activity;
        this.applicationStatuses = applicationStatuses;
        this.logDetails = logDetails;
        this.paymentLog = paymentLog;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.application_status_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.txtActivityName.setText(applicationStatuses.get(position).getActivity());
        holder.txtDate.setText(applicationStatuses.get(position).getDate());
        holder.txtActivityCode.setText(applicationStatuses.get(position).getActivityCode());
        // Visibility is changed only inside this block. When open is false, rows keep whatever
        // visibility the layout or an earlier bind gave them.
        if (open) {
            // Stage IDs are numeric strings. For example, "5" or "7" shows both buttons and "4"
            // hides them, while a non-numeric ID throws NumberFormatException.
            if (Integer.parseInt(applicationStatuses.get(position).getApprovalStageID()) >= 5) {
                holder.txtUpdate.setVisibility(View.VISIBLE);
                holder.txtStatus.setVisibility(View.VISIBLE);
            } else {
                holder.txtUpdate.setVisibility(View.GONE);
                holder.txtStatus.setVisibility(View.GONE);
            }
            holder.itemView.findViewById(R.id.trStatus).setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.trStatus1).setVisibility(View.VISIBLE);
            holder.txtStages.setText(applicationStatuses.get(position).getStages());
        }
        holder.txtComponentName.setText(applicationStatuses.get(position).getComponent());
        // The icon shows if the approval log has any entry, or failing that if the payment log has
        // any. It is hidden only when both lists are empty.
        if (logDetails.get(Integer.parseInt(applicationStatuses.get(position).getApplicationID())).size() > 0) {
            holder.imgSelect.setVisibility(View.VISIBLE);
        } else if (paymentLog.get(Integer.parseInt(applicationStatuses.get(position).getApplicationID())).size() > 0) {
            holder.imgSelect.setVisibility(View.VISIBLE);
        } else {
            holder.imgSelect.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return applicationStatuses.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtDate, txtActivityName, txtActivityCode, txtStages, txtComponentName;
        Button txtStatus, txtUpdate;
        ImageView imgSelect;

        /**
         * Listeners are attached once here in the holder, not in onBindViewHolder. Each tap
         * therefore finds its row through getAdapterPosition at the time of the tap.
         */
        MyViewHolder(final View itemView) {
            super(itemView);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtUpdate = itemView.findViewById(R.id.txtUpdate);
            txtActivityName = itemView.findViewById(R.id.txtActivityName);
            txtActivityCode = itemView.findViewById(R.id.txtActivityCode);
            txtStages = itemView.findViewById(R.id.txtStages);
            txtStatus = itemView.findViewById(R.id.txtStatus);
            txtComponentName = itemView.findViewById(R.id.txtComponentName);
            imgSelect = itemView.findViewById(R.id.imgSelect);
            txtStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The record's status value is appended to a fixed base address and passed to
                    // Config.startViewer as a VIEW intent.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dbt-api.mahapocra.gov.in/app" + applicationStatuses.get(getAdapterPosition()).getStatus()));
                    Config.startViewer(activity, intent);
                }
            });
            txtUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    key = Integer.parseInt(applicationStatuses.get(getAdapterPosition()).getApplicationID());
                    // If payment requests already exist, the button opens their log. Otherwise it
                    // starts a new completion request, passes the application's details as extras
                    // and sets WorkCompletionUpdation.newRequest.
                    if (paymentLog.get(key).size() > 0) {
                        Intent intent = new Intent(activity, PaymentRequestLog.class);
                        MySingleton.getInstance().payments = paymentLog.get(key);
                        MySingleton.getInstance().open = open;
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, WorkCompletionUpdation.class);
                        intent.putExtra("activity_name", applicationStatuses.get(getAdapterPosition()).getActivity());
                        intent.putExtra("activity_code", applicationStatuses.get(getAdapterPosition()).getActivityCode());
                        intent.putExtra("application_id", applicationStatuses.get(getAdapterPosition()).getApplicationID());
                        intent.putExtra("application_date", applicationStatuses.get(getAdapterPosition()).getDate());
                        intent.putExtra("application_image", applicationStatuses.get(getAdapterPosition()).getActivityImage());
                        // On this path paymentLog.get(key) is an empty list, so the next screen
                        // starts with no payments.
                        MySingleton.getInstance().payments = paymentLog.get(key);
                        WorkCompletionUpdation.newRequest = true;
                        activity.startActivity(intent);
                    }
                }
            });
            imgSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    key = Integer.parseInt(applicationStatuses.get(getAdapterPosition()).getApplicationID());
                    // A new PopupMenu is built on every tap, so items removed on an earlier tap do
                    // not stay removed.
                    popup = new PopupMenu(activity, imgSelect);
                    //Inflating the Popup using xml file
                    popup.inflate(R.menu.popup_menu);
                    popup.setGravity(Gravity.TOP | Gravity.RIGHT);
                    popup.getMenu().removeItem(R.id.update);
                    popup.getMenu().removeItem(R.id.appLog);
                    // Titles are set by index after the two removals, so which entries they land
                    // on depends on the order of the remaining items in popup_menu.
                    popup.getMenu().getItem(0).setTitle(R.string.application_status);
                    popup.getMenu().getItem(1).setTitle(R.string.payment_request_status);
                    // A log with no entries loses its menu item.
                    if (logDetails.get(key).size() < 1) {
                        popup.getMenu().removeItem(R.id.regDetails);
                    }
                    if (paymentLog.get(key).size() < 1) {
                        imgSelect.setVisibility(View.VISIBLE);
                        popup.getMenu().removeItem(R.id.appDetails);
                    }

                    //registering popup with OnMenuItemClickListener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The listener reads the shared key field when an item is chosen, not
                            // when the menu was built.
                            switch (item.getItemId()) {
                                case R.id.appDetails:
                                    Intent intent = new Intent(activity, PaymentRequestLog.class);
                                    MySingleton.getInstance().payments = paymentLog.get(key);
                                    MySingleton.getInstance().open = open;
                                    activity.startActivity(intent);
                                    return true;

                                case R.id.regDetails:
                                    // ApprovalStatusLog gets its list from
                                    // MySingleton.applicationStatuses, which is set just before
                                    // the screen starts.
                                    intent = new Intent(activity, ApprovalStatusLog.class);
                                    MySingleton.getInstance().applicationStatuses = logDetails.get(key);
                                    activity.startActivity(intent);
                                    return true;
                                default:
                                    return true;
                            }
                        }
                    });
                    popup.show();
                }
            });
        }
    }
}
