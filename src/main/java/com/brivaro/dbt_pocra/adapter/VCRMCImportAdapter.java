/*
 * Lists imported meeting records, showing a number, the meeting date and a code on each row, plus
 * an icon that opens a popup of actions for that row. The popup always offers viewing the
 * beneficiary list and uploading minutes. It adds entries for viewing the minutes and the
 * photographs only when those file paths are non-null and non-empty. A chosen item is matched by
 * its title and then opens a PDF in an external viewer, shows an image in ImageActivity, or hands
 * the row position to the owning fragment for the upload dialog.
 */
package com.brivaro.dbt_pocra.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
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
import android.widget.TextView;

import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.data.VCRMCImportData;
import com.brivaro.dbt_pocra.fragment.VCRMCImportFragment;
import com.brivaro.dbt_pocra.util.ImageActivity;
import com.brivaro.dbt_pocra.util.Config;

import java.util.ArrayList;

public class VCRMCImportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private int lastPosition = -1;
    private ArrayList<VCRMCImportData> applications;
    private VCRMCImportData application;
    private PopupMenu popup;
    /**
     * This must be a VCRMCImportFragment, because the upload action casts to that type; any other
     * Fragment type throws ClassCastException when that item is clicked.
     */
    private Fragment fragment;

    public VCRMCImportAdapter(Fragment fragment, Activity activity, ArrayList<VCRMCImportData> applications) {
        this.activity = activity;
        this.applications = applications;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.vcrmc_import_list_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            // This field is overwritten on every bind. The click handlers below do not read it;
            // they look the row up again by its current adapter position.
            application = applications.get(position);
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            myViewHolder.txtNo.setText(String.valueOf(position + 1));
            myViewHolder.txtDate.setText(application.getMeetingDate());
            myViewHolder.txtGPCode.setText(application.getGPCode());

            // Each bind sets a new listener that replaces the one from the holder's previous row.
            // The popup is built fresh on each click, so its items reflect the row's file paths at
            // that moment.
            myViewHolder.imgSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup = new PopupMenu(activity, myViewHolder.imgSelect);

                    popup.getMenu().add("View List of beneficiary");
                    popup.getMenu().add("Upload Minute of Meeting");
                    // A null or empty path hides this entry, so when it is chosen the handler can
                    // call toLowerCase on the path without a null check.
                    if (applications.get(myViewHolder.getAdapterPosition()).getFileMinuteOfMeeting() != null && !applications.get(myViewHolder.getAdapterPosition()).getFileMinuteOfMeeting().equalsIgnoreCase("")) {
                        popup.getMenu().add("View Minute of Meeting");
                    }
                    if (applications.get(myViewHolder.getAdapterPosition()).getPhotographsOfMeeting() != null && !applications.get(myViewHolder.getAdapterPosition()).getPhotographsOfMeeting().equalsIgnoreCase("")) {
                        popup.getMenu().add("View Photographs of Meeting");
                    }

                    popup.setGravity(Gravity.TOP | Gravity.RIGHT);

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {

                            // Items are matched by title, ignoring case, so these strings must
                            // stay identical to the ones added above. A title that matches none of
                            // them still returns true, which marks the click as handled.
                            if (item.getTitle().toString().equalsIgnoreCase("View List of beneficiary")) {
                                // An empty path opens nothing. A non-empty path is appended to the
                                // base URL prefix with no separator, so any slash must come from
                                // the stored path.
                                if (!applications.get(myViewHolder.getAdapterPosition()).getListOfBeneficiary().equalsIgnoreCase("")) {
                                    Config.startViewer(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.example/app" + applications.get(myViewHolder.getAdapterPosition()).getListOfBeneficiary())));
                                }
                                return true;
                            } else if (item.getTitle().toString().equalsIgnoreCase("Upload Minute of Meeting")) {

                                ((VCRMCImportFragment) fragment).showDialog(myViewHolder.getAdapterPosition());

                                return true;
                            } else if (item.getTitle().toString().equalsIgnoreCase("View Minute of Meeting")) {
                                // toLowerCase makes the extension check ignore case, so a path
                                // ending in .PDF opens through Config.startViewer under the file
                                // base URL. Any other path goes to ImageActivity as the url extra,
                                // exactly as stored and without the prefix.
                                if (applications.get(myViewHolder.getAdapterPosition()).getFileMinuteOfMeeting().toLowerCase().endsWith(".pdf")) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://files.example" + applications.get(myViewHolder.getAdapterPosition()).getFileMinuteOfMeeting()));
                                    Config.startViewer(activity, intent);
                                } else {
                                    Intent intent = new Intent(activity, ImageActivity.class).putExtra("url", applications.get(myViewHolder.getAdapterPosition()).getFileMinuteOfMeeting());
                                    activity.startActivity(intent);
                                }
                                return true;
                            } else if (item.getTitle().toString().equalsIgnoreCase("View Photographs of Meeting")) {
                                // Applies the same split as for the minutes to the photographs
                                // path: a PDF goes to the external viewer and anything else goes
                                // to ImageActivity.
                                if (applications.get(myViewHolder.getAdapterPosition()).getPhotographsOfMeeting().toLowerCase().endsWith(".pdf")) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://files.example" + applications.get(myViewHolder.getAdapterPosition()).getPhotographsOfMeeting()));
                                    Config.startViewer(activity, intent);
                                } else {
                                    Intent intent = new Intent(activity, ImageActivity.class).putExtra("url", applications.get(myViewHolder.getAdapterPosition()).getPhotographsOfMeeting());
                                    activity.startActivity(intent);
                                }
                                return true;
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

    /**
     * Only a position greater than every position already animated slides in, so scrolling back up
     * replays no animation.
     */
    private void setAnimation(View view, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.slide_in_left);
            view.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Holds only the looked-up views; all click handling is attached in onBindViewHolder.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtNo, txtDate, txtGPCode;
        ImageView imgSelect;

        MyViewHolder(@NonNull View view) {
            super(view);

            txtNo = view.findViewById(R.id.txtNo);
            txtDate = view.findViewById(R.id.txtDate);
            txtGPCode = view.findViewById(R.id.txtGPCode);
            imgSelect = view.findViewById(R.id.imgSelect);
        }
    }
}
