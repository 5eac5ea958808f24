/*
 * Shows each application as a numbered row and gives every row a popup menu for sanction desk 4.
 * Clicking a row's select icon first writes that row's application, the whole list and its
 * registration ID into MySingleton, then builds the menu. The menu opens the history page in
 * WebActivity, or Sanction4, or a registration details screen chosen by beneficiary type, or
 * AppDetails. Before starting a details screen it sets that screen's static desk flags.
 * lastPosition is shared across every bind, so each row slides in only once.
 */
package com.brivaro.dbt_pocra.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.data.Applications;
import com.brivaro.dbt_pocra.data.MySingleton;
import com.brivaro.dbt_pocra.pocraofficials.AppDetails;
import com.brivaro.dbt_pocra.pocraofficials.CommunityDetails;
import com.brivaro.dbt_pocra.pocraofficials.FPODetails;
import com.brivaro.dbt_pocra.pocraofficials.FarmerDetails;
import com.brivaro.dbt_pocra.pocraofficials.Sanction4;
import com.brivaro.dbt_pocra.util.WebActivity;

import java.util.ArrayList;

/**
 * Lists applications for sanction desk 4 with the same row menu as the pre-sanction desks: update
 * opens Sanction4 and the details screens get the desk 4 flag. Desk 4 rows carry no land area and
 * no assignee, so those parts of the row are hidden.
 */
public class Sanction4Adapter extends RecyclerView.Adapter<Sanction4Adapter.MyViewHolder> {

    /**
     * Used to inflate rows, load animations, anchor popups and start every screen the menu opens.
     */
    private Activity activity;
    /**
     * Highest position animated so far; it starts at -1 so position 0 animates. It only grows, so
     * after positions 0 to 5 are bound, rebinding 3 on scroll back does not animate because 3 is
     * not above 5.
     */
    private int lastPosition = -1;
    /**
     * Held by reference; positions index it directly, and the same list is what the click handler
     * stores in MySingleton.
     */
    private ArrayList<Applications> applications;

    public Sanction4Adapter(Activity activity, ArrayList<Applications> applications) {
        this.activity = activity;
        this.applications = applications;
    }

    @Override
    public Sanction4Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        View view = activity.getLayoutInflater().inflate(R.layout.application_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Applications application = applications.get(position);
        // Numbering follows list order, so the first row reads 1.
        holder.txtNo.setText(String.valueOf(position + 1));
        holder.txtName.setText(application.getRegisterName());
        // Joined with " - "; string concatenation prints a null activity or code as "null".
        holder.txtActivityName.setText(application.getActivity() + " - " + application.getActivityCode());
        holder.txtDate.setText(application.getDate());
        holder.txtAppStatus.setText(application.getAPPStatus());
        holder.txtComponentName.setText(application.getComponent());
        setAnimation(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return this.applications.size();
    }

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imgSelect;
        TextView txtNo, txtName, txtDate, txtActivityName, txtAppStatus, txtComponentName;

        MyViewHolder(View itemView) {
            super(itemView);

            txtNo = (TextView) itemView.findViewById(R.id.txtNo);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            txtActivityName = (TextView) itemView.findViewById(R.id.txtActivityName);
            txtAppStatus = (TextView) itemView.findViewById(R.id.txtAppStatus);
            txtComponentName = (TextView) itemView.findViewById(R.id.txtComponentName);
            imgSelect = (ImageView) itemView.findViewById(R.id.imgSelect);
            // Hidden once per inflated view; no bind makes them visible again, so recycled views
            // stay hidden too.
            itemView.findViewById(R.id.llLand).setVisibility(View.GONE);
            itemView.findViewById(R.id.llLandDetails).setVisibility(View.GONE);

            imgSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, not the position captured at bind,
                    // so a row that moved since binding still resolves to its current application.
                    MySingleton.getInstance().application = applications.get(getAdapterPosition());
                    MySingleton.getInstance().applications = applications;
                    MySingleton.getInstance().registration_id = applications.get(getAdapterPosition()).getRegistrationID();
                    // A new menu is built on every click, anchored to the clicked icon.
                    PopupMenu popup = new PopupMenu(activity, imgSelect);
                    // TOP | RIGHT aligns the menu to the icon's upper right edge.
                    popup.setGravity(Gravity.TOP | Gravity.RIGHT);
                    popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                    // Set in code, replacing the title the menu resource gives this item.
                    popup.getMenu().findItem(R.id.appLog).setTitle("Application Till Date");
                    // The desk 4 list sends no button status, so every row keeps its update entry.
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.appLog: {
                                    Intent in = new Intent(activity, WebActivity.class);
                                    // The registration ID is followed by an encoded space, so ID
                                    // 123 gives "...RID=123%20&AID=0&BID=1&".
                                    in.putExtra("url", "https://dbt-api.mahapocra.gov.in/app/admintrans/Popup/rptApplicationHistory.aspx?RID="
                                            + applications.get(getAdapterPosition()).getRegistrationID()
                                            + "%20&AID=0&BID=1&");
                                    activity.startActivity(in);
                                    break;
                                }
                                case R.id.update: {
                                    // No extras are passed; the row's application and registration
                                    // ID were already put in MySingleton when the menu opened.
                                    activity.startActivity(new Intent(activity, Sanction4.class));
                                    break;
                                }
                                case R.id.regDetails: {
                                    // "1" leads to FarmerDetails, "2" to CommunityDetails, and
                                    // anything else, including empty, to FPODetails. These static
                                    // flags persist until written again, so each branch marks
                                    // desk 4 and clears both pre-sanction desks and isVerification
                                    // before starting.
                                    if (applications.get(getAdapterPosition()).getBeneficiaryTypesID().equalsIgnoreCase("1")) {
                                        FarmerDetails.isVerification = false;
                                        FarmerDetails.preSanctionDesk2 = false;
                                        FarmerDetails.preSanctionDesk1 = false;
                                        FarmerDetails.sanctionDesk4 = true;
                                        activity.startActivity(new Intent(activity, FarmerDetails.class));
                                    } else if (applications.get(getAdapterPosition()).getBeneficiaryTypesID().equalsIgnoreCase("2")) {
                                        CommunityDetails.isVerification = false;
                                        CommunityDetails.preSanctionDesk2 = false;
                                        CommunityDetails.preSanctionDesk1 = false;
                                        CommunityDetails.sanctionDesk4 = true;
                                        activity.startActivity(new Intent(activity, CommunityDetails.class));
                                    } else {
                                        FPODetails.isVerification = false;
                                        FPODetails.preSanctionDesk2 = false;
                                        FPODetails.preSanctionDesk1 = false;
                                        FPODetails.sanctionDesk4 = true;
                                        activity.startActivity(new Intent(activity, FPODetails.class));
                                    }
                                    break;
                                }
                                // Unlike the registration details branch, only the three desk
                                // flags are written here, since no isVerification flag is set on
                                // AppDetails.
                                case R.id.appDetails: {
                                    AppDetails.preSanctionDesk2 = false;
                                    AppDetails.preSanctionDesk1 = false;
                                    AppDetails.sanctionDesk4 = true;
                                    activity.startActivity(new Intent(activity, AppDetails.class));
                                    break;
                                }
                            }
                            // True for every click, including an item no case matches, so the menu
                            // treats each click as handled.
                            return true;
                        }
                    });
                    // The listener is attached before show, so any pick made from this menu
                    // reaches it.
                    popup.show();
                }
            });
        }
    }
}
