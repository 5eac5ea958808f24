/*
 * Shows one row per application for pre-sanction desk 1 and turns a tap on a row's select icon
 * into navigation. onCreateViewHolder builds MyViewHolder, and its constructor wires the icon
 * listener once; onBindViewHolder only fills the text and runs the slide-in animation. On a tap,
 * the listener writes the row into MySingleton and builds a popup menu trimmed by the row's button
 * status. Each menu item either opens a web report or sets static desk flags on a details screen
 * before starting it. The adapter reads the list it was given and never changes it, so
 * getItemCount follows that list's size.
 */
package com.brivaro.dbt_pocra.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.brivaro.dbt_pocra.pocraofficials.PreSanction1;
import com.brivaro.dbt_pocra.util.WebActivity;

import java.util.ArrayList;

/**
 * Lists applications for pre-sanction desk 1. Each row's select icon opens a menu for that row's
 * history, update, registration details and application details. The holder type is the general
 * RecyclerView.ViewHolder, so onBindViewHolder casts it. The cast holds because
 * onCreateViewHolder only ever creates MyViewHolder.
 */
public class PreSanctionDesk1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;
    /**
     * Kept by reference; the popup listener reads rows from it by adapter position and also hands
     * the whole list to MySingleton.
     */
    private ArrayList<Applications> applications;

    public PreSanctionDesk1Adapter(Activity activity, ArrayList<Applications> applications) {
        this.activity = activity;
        this.applications = applications;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.application_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Applications application = applications.get(position);
        MyViewHolder myHolder = (MyViewHolder) holder;
        // Numbering is one-based: position 0 shows "1" and position 4 shows "5".
        myHolder.txtNo.setText(String.valueOf(position + 1));
        myHolder.txtName.setText(application.getRegisterName());
        // Activity name and code are joined with " - ", so name "Pond" and code "12" show "Pond -
        // 12".
        myHolder.txtActivityName.setText(application.getActivity() + " - " + application.getActivityCode());
        myHolder.txtComponentName.setText(application.getComponent());
        myHolder.txtDate.setText(application.getDate());
        myHolder.txtAppStatus.setText(application.getAPPStatus());
        myHolder.txtAssignTo.setText(application.getAssignTo());
        myHolder.txtLand.setText(application.getLandHect());
        // Runs after the texts are set; whether it actually animates depends on lastPosition, see
        // setAnimation.
        setAnimation(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return this.applications.size();
    }

    /**
     * Animates only positions above any bound before. Binding 0 to 9 while scrolling down animates
     * each row and leaves lastPosition at 9. Scrolling back to 3 then binds with no animation. The
     * value only ever rises.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Inner class, so its listeners read the adapter's activity and applications directly; the
     * views are looked up once here, not on every bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imgSelect;
        TextView txtNo, txtName, txtDate, txtActivityName, txtComponentName, txtAppStatus, txtLand, txtAssignTo;

        MyViewHolder(View itemView) {
            super(itemView);

            txtNo = (TextView) itemView.findViewById(R.id.txtNo);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            txtActivityName = (TextView) itemView.findViewById(R.id.txtActivityName);
            txtComponentName = (TextView) itemView.findViewById(R.id.txtComponentName);
            txtAppStatus = (TextView) itemView.findViewById(R.id.txtAppStatus);
            txtLand = (TextView) itemView.findViewById(R.id.txtLand);
            txtAssignTo = (TextView) itemView.findViewById(R.id.txtAssignTo);
            imgSelect = (ImageView) itemView.findViewById(R.id.imgSelect);

            // Set once per holder, so the row is found at click time through getAdapterPosition
            // rather than from a stored bind position; a recycled holder therefore acts on the row
            // it currently shows.
            imgSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selected row, the whole list and the row's registration ID go into the
                    // shared singleton before the menu is shown, so that state already names this
                    // row whichever item is chosen later.
                    MySingleton.getInstance().application = applications.get(getAdapterPosition());
                    MySingleton.getInstance().applications = applications;
                    MySingleton.getInstance().registration_id = applications.get(getAdapterPosition()).getRegistrationID();
                    PopupMenu popup = new PopupMenu(activity, imgSelect);
                    popup.setGravity(Gravity.TOP | Gravity.RIGHT);
                    popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                    // Replaces the title from the menu resource for this screen.
                    popup.getMenu().findItem(R.id.appLog).setTitle("Application Till Date");
                    // Case-insensitive, so "False" or "false" removes the update item; the update
                    // case below is reached only for rows with any other button status.
                    if (applications.get(getAdapterPosition()).getBtnStatus().equalsIgnoreCase("False")) {
                        popup.getMenu().removeItem(R.id.update);
                    }

                    // Returns true for every item id, marking each click handled, including ids
                    // that no case matches.
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.appLog: {
                                    Intent in = new Intent(activity, WebActivity.class);
                                    // The report address is the row's registration ID followed by
                                    // an encoded space and fixed AID and BID parameters, passed to
                                    // WebActivity under the "url" key.
                                    in.putExtra("url", "https://dbt-api.mahapocra.gov.in/app/admintrans/Popup/rptApplicationHistory.aspx?RID="
                                            + applications.get(getAdapterPosition()).getRegistrationID()
                                            + "%20&AID=0&BID=1&");
                                    activity.startActivity(in);
                                    break;
                                }
                                case R.id.update: {
                                    // Starts the desk 1 update screen with no extras; the only
                                    // record of the row is the singleton state set on the icon
                                    // tap.
                                    activity.startActivity(new Intent(activity, PreSanction1.class));
                                    break;
                                }
                                case R.id.regDetails: {
                                    // The beneficiary type picks the screen: "1" opens
                                    // FarmerDetails, "2" opens CommunityDetails, and any other
                                    // value opens FPODetails.
                                    if (applications.get(getAdapterPosition()).getBeneficiaryTypesID().equalsIgnoreCase("1")) {
                                        // These flags are static, so they outlive this call. This
                                        // branch sets desk 1 true and clears verification, desk 2
                                        // and desk 4, so no flag left by another screen stays set.
                                        FarmerDetails.isVerification = false;
                                        FarmerDetails.preSanctionDesk1 = true;
                                        FarmerDetails.preSanctionDesk2 = false;
                                        FarmerDetails.sanctionDesk4 = false;
                                        activity.startActivity(new Intent(activity, FarmerDetails.class));
                                    } else if (applications.get(getAdapterPosition()).getBeneficiaryTypesID().equalsIgnoreCase("2")) {
                                        CommunityDetails.isVerification = false;
                                        CommunityDetails.preSanctionDesk1 = true;
                                        CommunityDetails.preSanctionDesk2 = false;
                                        CommunityDetails.sanctionDesk4 = false;
                                        activity.startActivity(new Intent(activity, CommunityDetails.class));
                                    } else {
                                        FPODetails.isVerification = false;
                                        FPODetails.preSanctionDesk1 = true;
                                        FPODetails.preSanctionDesk2 = false;
                                        FPODetails.sanctionDesk4 = false;
                                        activity.startActivity(new Intent(activity, FPODetails.class));
                                    }
                                    break;
                                }
                                case R.id.appDetails: {
                                    // Same pattern as the registration screens, except that no
                                    // verification flag is set on AppDetails.
                                    AppDetails.preSanctionDesk1 = true;
                                    AppDetails.preSanctionDesk2 = false;
                                    AppDetails.sanctionDesk4 = false;
                                    activity.startActivity(new Intent(activity, AppDetails.class));
                                    break;
                                }
                            }
                            return true;
                        }
                    });

                    // Shown only after the menu is trimmed and its listener attached.
                    popup.show();
                }
            });
        }
    }
}
