/*
 * Binds a list of FPO registration records into rows of the verification_list_item layout and lets
 * an official open the detail or update screen for a row. onBindViewHolder fills each row's text
 * views from a Registration. When a row's imgSelect icon is tapped, the record and its
 * registration id are stored in the MySingleton instance before a two-entry popup menu is shown,
 * and the screens it starts read that shared selection. MyViewHolder rewrites three caption labels
 * of the layout once per holder, a step the farmer adapter skips although it inflates the same
 * layout. A slide-in animation plays only the first time each position is bound while scrolling
 * forward.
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
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.data.MySingleton;
import com.brivaro.dbt_pocra.data.Registration;
import com.brivaro.dbt_pocra.pocraofficials.FPODetails;
import com.brivaro.dbt_pocra.pocraofficials.FPOVerificationActivity;

import java.util.ArrayList;

public class FPOVerificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * onCreateViewHolder ignores the view type and builds a MyViewHolder for either value.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    private Activity activity;
    private ArrayList<Registration> applications;
    private PopupMenu popup;
    /**
     * Holds the record of the most recent bind and is overwritten on every bind, so it does not
     * identify the tapped row; the click handler reads the list again by adapter position instead.
     */
    private Registration application;
    /**
     * Highest position animated so far; it starts at -1 so that position 0 animates on its first
     * bind.
     */
    private int lastPosition = -1;

    public FPOVerificationAdapter(Activity activity, ArrayList<Registration> applications) {
        this.activity = activity;
        this.applications = applications;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry in the list is reported as the loading type.
        return applications.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(activity).inflate(R.layout.verification_list_item, parent, false);
        return new MyViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyViewHolder) {
            application = applications.get(position);
            final MyViewHolder myViewHolder = (MyViewHolder) holder;

            // The serial number is 1-based, so position 0 shows "1".
            myViewHolder.txtNo.setText(String.valueOf(position + 1));
            myViewHolder.txtRegistrationNo.setText(application.getRegistrationNo());
            myViewHolder.txtName.setText(application.getName());
            myViewHolder.txtStatus.setText(application.getStatus());
            myViewHolder.txtDate.setText(application.getDate());
            // Puts FPO fields into the layout's generic views: registerUnder goes into
            // txtCategory, beneficiaryTypes into txtGender and registeredThrough into txtLandType,
            // matching the captions that MyViewHolder rewrites.
            myViewHolder.txtCategory.setText(application.getRegisterUnder());
            myViewHolder.txtGender.setText(application.getBeneficiaryTypes());
            myViewHolder.txtLandType.setText(application.getRegisteredThrough());
            myViewHolder.imgSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time rather than the captured bind
                    // position, so the stored selection follows the row if items have shifted
                    // since binding.
                    MySingleton.getInstance().registration = applications.get(myViewHolder.getAdapterPosition());
                    MySingleton.getInstance().registration_id = applications.get(myViewHolder.getAdapterPosition()).getRegistrationId();
                    popup = new PopupMenu(activity, myViewHolder.imgSelect);
                    // The menu items have no ids; the listener below tells them apart by comparing
                    // titles with the same string resources, so both places must keep using the
                    // same resource.
                    popup.getMenu().add(activity.getResources().getString(R.string.registration_details));
                    popup.getMenu().add(activity.getResources().getString(R.string.update));
                    popup.setGravity(Gravity.RIGHT | Gravity.TOP);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getTitle().toString().equalsIgnoreCase(activity.getResources().getString(R.string.registration_details))) {
                                // The static flag is set before startActivity so that FPODetails
                                // sees it when it is created.
                                FPODetails.isVerification = true;
                                activity.startActivity(new Intent(activity, FPODetails.class));
                                return true;
                            } else if (item.getTitle().toString().equalsIgnoreCase(activity.getResources().getString(R.string.update))) {
                                activity.startActivity(new Intent(activity, FPOVerificationActivity.class));
                                return true;
                            } else {
                                // An unmatched title is still reported as handled, and the popup
                                // closes with no action.
                                return true;
                            }
                        }
                    });
                    popup.show();
                }
            });
            // Runs on every bind; setAnimation decides whether anything plays.
            setAnimation(holder.itemView, position);
        }
    }

    @Override
    public int getItemCount() {
        return applications.size();
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Only positions beyond the previous maximum animate. For example, after rows 0 to 7 have
        // appeared, rebinding row 3 does nothing, while row 8 slides in and lastPosition becomes
        // 8.
        if (position > lastPosition) {
            viewToAnimate.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.slide_in_left));
            lastPosition = position;
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtNo, txtDate, txtName, txtGender, txtRegistrationNo, txtCategory, txtStatus, txtLandType;
        ImageView imgSelect;

        /**
         * Captions are replaced once, when the holder is created, so recycled rows keep them.
         */
        MyViewHolder(View itemView) {
            super(itemView);
            ((TextView) itemView.findViewById(R.id.txtType)).setText(activity.getResources().getString(R.string.beneficiary_type));
            ((TextView) itemView.findViewById(R.id.txtRegisteredUnder)).setText(activity.getResources().getString(R.string.registered_under));
            ((TextView) itemView.findViewById(R.id.txtRegisteredThrough)).setText(activity.getResources().getString(R.string.registered_through));
            txtNo = itemView.findViewById(R.id.txtNo);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtName = itemView.findViewById(R.id.txtName);
            txtGender = itemView.findViewById(R.id.txtGender);
            txtRegistrationNo = itemView.findViewById(R.id.txtRegistrationNo);
            txtCategory = itemView.findViewById(R.id.txtCategory);
            txtStatus = itemView.findViewById(R.id.txtStatus);
            txtLandType = itemView.findViewById(R.id.txtLandType);
            imgSelect = itemView.findViewById(R.id.imgSelect);
        }
    }
}
