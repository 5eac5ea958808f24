/*
 * Shows a list of applications with a checkbox on each row and keeps track of which application
 * ids are ticked. The caller passes in the id list, and each tick or untick adds to or removes
 * from that same list, so the caller reads the selection straight from it. A per-position Boolean
 * list mirrors the checkbox states so that recycled rows redraw with the right tick. Rows slide in
 * the first time a new, higher position is bound.
 */
package com.brivaro.dbt_pocra.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.data.Applications;
import com.brivaro.dbt_pocra.util.Config;

import java.util.ArrayList;

public class VCRMCExportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private int lastPosition = -1;
    private ArrayList<Applications> applications;
    private Applications application;
    private SharedPreferences sharedPreferences;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * The caller owns this list of selected application ids and it is stored by reference, so
     * every addition or removal made here changes the caller's list directly.
     */
    private ArrayList<String> mSelectedId;

    public VCRMCExportAdapter(Activity activity, ArrayList<Applications> applications, ArrayList<String> mSelectedId) {
        this.activity = activity;
        this.applications = applications;
        this.mSelectedId = mSelectedId;
        sharedPreferences = activity.getSharedPreferences("application_details", Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is
        // passed only so the layout's params resolve against it.
        View view = LayoutInflater.from(activity).inflate(R.layout.application_list_gp_code, viewGroup, false);
        return new MyViewHolder(view);
    }

    /**
     * mCheckSelected is indexed by adapter position. A bind pads it with false up to its own
     * position and sets its slot from the selected ids, so setChecked always reads an existing
     * slot and a new list shows no earlier ticks.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            application = applications.get(position);
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            // For a null entry none of the setters below run, so the holder keeps the texts and
            // tick from the row it showed before.
            if (application != null) {
                while (mCheckSelected.size() <= position) mCheckSelected.add(false);
                mCheckSelected.set(position, mSelectedId.contains(application.getApplicationID()));
                myViewHolder.txtNo.setText(String.valueOf(position + 1));
                myViewHolder.txtName.setText(application.getRegisterName());
                myViewHolder.txtDate.setText(application.getDate());
                myViewHolder.txtActivityName.setText(application.getActivity() + " - " + application.getActivityCode());
                myViewHolder.txtAppStatus.setText(application.getAPPStatus());
                myViewHolder.txtGPCode.setText(application.getGpCode());
                myViewHolder.chkbox.setChecked(mCheckSelected.get(position));
            }

            setAnimation(holder.itemView, position);
        }

    }


    @Override
    public int getItemCount() {
        return applications.size();
    }

    /**
     * lastPosition starts at -1, so row 0 animates on its first bind. Once rows 0 to 9 have been
     * bound it is 9, so rebinding row 4 after scrolling back shows no slide, while row 10 does.
     */
    private void setAnimation(View view, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.slide_in_left);
            view.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Holds the tick state for each adapter position. onBindViewHolder grows it and fills it, and
     * toggleSelection reads and flips it, so toggleSelection relies on the row having been bound
     * first.
     */
    ArrayList<Boolean> mCheckSelected = new ArrayList<>();

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtNo, txtName, txtDate, txtActivityName, txtAppStatus, txtGPCode;
        CheckBox chkbox;

        MyViewHolder(@NonNull View view) {
            super(view);

            txtNo = view.findViewById(R.id.txtNo);
            txtName = view.findViewById(R.id.txtName);
            txtDate = view.findViewById(R.id.txtDate);
            txtActivityName = view.findViewById(R.id.txtActivityName);
            txtAppStatus = view.findViewById(R.id.txtAppStatus);
            txtGPCode = view.findViewById(R.id.txtGPCode);
            chkbox = view.findViewById(R.id.chkSelect);
            // The position is read at click time with getAdapterPosition rather than captured at
            // bind, so a recycled holder acts on the row it currently shows.
            chkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleSelection(getAdapterPosition());

                }
            });

        }
    }

    // Toggles the selection state of the row and keeps the selected id list in sync
    private void toggleSelection(int i) {
        // Example: row 2 holds id A and is unticked. The first click sets slot 2 to true and
        // appends A. A second click sets the slot back to false and removes the entry at the index
        // Config.getIndex1 returns for A, using ArrayList.remove(int).
        if (!mCheckSelected.get(i)) {
            mCheckSelected.set(i, true);
            mSelectedId.add(applications.get(i).getApplicationID());
        } else {
            mCheckSelected.set(i, false);
            mSelectedId.remove(Config.getIndex1(applications.get(i).getApplicationID(), mSelectedId));

        }

    }
}
