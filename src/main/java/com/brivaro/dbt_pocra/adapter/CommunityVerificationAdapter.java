/*
 * Shows registrations awaiting verification in a RecyclerView, where a null entry in the list is
 * drawn as a loading row made of a bare ProgressBar. Each real row shows a serial number, name,
 * status, date, gender and registration number. Its select icon opens a popup with a details entry
 * and an update entry. Before the popup appears, the clicked registration and its id are stored in
 * MySingleton, and the screens started from the popup read the current record from there. A row
 * slides in from the left only the first time a higher position is bound.
 */
package com.brivaro.dbt_pocra.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.data.MySingleton;
import com.brivaro.dbt_pocra.data.Registration;
import com.brivaro.dbt_pocra.pocraofficials.CommunityDetails;
import com.brivaro.dbt_pocra.pocraofficials.CommunityVerificationActivity;

import java.util.ArrayList;

public class CommunityVerificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private Activity activity;
    /**
     * Caller's list, held by reference; a null element is drawn as the loading row rather than as
     * a registration.
     */
    private ArrayList<Registration> applications;
    private PopupMenu popup;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;

    public CommunityVerificationAdapter(Activity activity, ArrayList<Registration> applications) {
        this.activity = activity;
        this.applications = applications;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries count toward getItemCount like any other, so the loading row takes a real
        // position.
        return applications.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING) {
            // Anonymous holder around a ProgressBar; onBindViewHolder binds nothing to it, because
            // it handles only MyViewHolder.
            return new RecyclerView.ViewHolder(new ProgressBar(activity)) {
            };
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.verification_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            final Registration registration = applications.get(position);
            final MyViewHolder myViewHolder = (MyViewHolder) holder;

            // Serial numbers start at one: position 0 shows "1".
            myViewHolder.txtNo.setText(String.valueOf(position + 1));
            myViewHolder.txtName.setText(registration.getName());
            myViewHolder.txtStatus.setText(registration.getStatus());
            myViewHolder.txtDate.setText(registration.getDate());
            myViewHolder.txtGender.setText(registration.getGender());
            // The land-type view receives the registration number.
            myViewHolder.txtLandType.setText(registration.getRegistrationNo());

            myViewHolder.imgSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the adapter position at click time instead of the bind-time position,
                    // so the stored record matches the row even after items have shifted.
                    MySingleton.getInstance().registration = applications.get(myViewHolder.getAdapterPosition());
                    MySingleton.getInstance().registration_id = applications.get(myViewHolder.getAdapterPosition()).getRegistrationId();
                    popup = new PopupMenu(activity, myViewHolder.imgSelect);
                    popup.getMenu().add(activity.getResources().getString(R.string.registration_details));
                    popup.getMenu().add(activity.getResources().getString(R.string.update));
                    popup.setGravity(Gravity.END | Gravity.TOP);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // The menu items are added by title only, so the choice is matched by
                            // comparing titles, ignoring case, with the same string resources.
                            if (menuItem.getTitle().toString().equalsIgnoreCase(activity.getResources().getString(R.string.registration_details))) {
                                // Sets the static flag on CommunityDetails before starting it.
                                CommunityDetails.isVerification = true;
                                activity.startActivity(new Intent(activity, CommunityDetails.class));
                            } else if (menuItem.getTitle().toString().equalsIgnoreCase(activity.getResources().getString(R.string.update))) {
                                activity.startActivity(new Intent(activity, CommunityVerificationActivity.class));
                            }
                            return true;
                        }
                    });
                    popup.show();
                }
            });
            setAnimation(holder.itemView, position);
        }
    }

    @Override
    public int getItemCount() {
        return applications.size();
    }

    private void setAnimation(View viewToAnimate, int position)
    {
        // Only positions above the previous maximum animate: after scrolling down to 10, scrolling
        // back to 5 binds without animation.
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtNo, txtDate, txtName, txtGender, txtRegistrationNo, txtCategory, txtStatus, txtLandType, txtRegisteredThrough;
        ImageView imgSelect;

        MyViewHolder(View view) {
            super(view);
            txtRegisteredThrough = view.findViewById(R.id.txtRegisteredThrough);
            // These header labels are the same for every row, so they are set once when the holder
            // is created instead of on each bind.
            txtRegisteredThrough.setText(activity.getResources().getString(R.string.gram_panchayat_code));
            TextView registrationStatus = view.findViewById(R.id.txtRegistrationStatus);
            registrationStatus.setText(activity.getResources().getString(R.string.registration_status));
            // The ll container is hidden in every row of this list.
            view.findViewById(R.id.ll).setVisibility(View.GONE);
            txtNo = view.findViewById(R.id.txtNo);
            txtDate = view.findViewById(R.id.txtDate);
            txtName = view.findViewById(R.id.txtName);
            txtGender = view.findViewById(R.id.txtGender);
            txtRegistrationNo = view.findViewById(R.id.txtRegistrationNo);
            txtCategory = view.findViewById(R.id.txtCategory);
            txtStatus = view.findViewById(R.id.txtStatus);
            txtLandType = view.findViewById(R.id.txtLandType);
            imgSelect = view.findViewById(R.id.imgSelect);
        }
    }
}
