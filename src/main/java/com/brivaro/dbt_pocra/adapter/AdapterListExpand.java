/*
 * Shows ExpandableModel rows, each with a subdivision name and a detail area that an arrow button
 * opens and closes. Each model's expanded flag holds the open state. onBindViewHolder uses it to
 * restore a reused holder without animation, and a tap on the button animates through
 * ViewAnimation and writes the new state back. Taps elsewhere on the row go to an optional
 * OnItemClickListener, which is set through setOnItemClickListener.
 */
package com.brivaro.dbt_pocra.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.data.ExpandableModel;
import com.brivaro.dbt_pocra.util.Tools;
import com.brivaro.dbt_pocra.util.ViewAnimation;

import java.util.ArrayList;
import java.util.List;

public class AdapterListExpand extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's list, so the adapter and the
     * caller share one list and the expanded flags are written into the caller's models.
     */
    private List<ExpandableModel> items = new ArrayList<>();
    private Context ctx;
    private OnItemClickListener mOnItemClickListener;



    public AdapterListExpand(Context context, List<ExpandableModel> items)
    {
        this.items = items;
        ctx = context;
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    /**
     * Looks up the name, the five deadline fields, the arrow button, the detail layout and the row
     * root from item_expand once per holder.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView subdivisionname;
        public TextView ardeadline;
        public TextView acrdeadline;
        public TextView acrrdeadline;
        public TextView acrrrdeadline;
        public TextView acrrrrdeadline;
        public View lyt_expand;
        public ImageButton bt_expand;

        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            subdivisionname = v.findViewById(R.id.name);
            ardeadline = v.findViewById(R.id.ardeadline);
            acrdeadline = v.findViewById(R.id.acrdeadline);
            acrrdeadline = v.findViewById(R.id.acrrdeadline);
            acrrrdeadline = v.findViewById(R.id.acrrrdeadline);
            acrrrrdeadline = v.findViewById(R.id.acrrrrdeadline);
            bt_expand = v.findViewById(R.id.bt_expand);
            lyt_expand = v.findViewById(R.id.lyt_expand);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expand, parent, false);
        return new OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder view = (OriginalViewHolder) holder;
            final ExpandableModel p = items.get(position);
            view.subdivisionname.setText(p.subdivision_name);

            // Because of the null check, row taps do nothing until setOnItemClickListener has been
            // called.
            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, items.get(position), position);
                    }
                }
            });

            // The target state is !p.expanded, so each tap flips it. A collapsed row (false)
            // expands and stores true, and the next tap collapses it and stores false.
            view.bt_expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean show = toggleLayoutExpand(!p.expanded, v, view.lyt_expand);
                    // The state is written to the item at this position when the tap happens,
                    // which is the same model as p unless the list has changed since binding.
                    items.get(position).expanded = show;
                }
            });

            // void recycling view
            if (p.expanded) {
                view.lyt_expand.setVisibility(View.VISIBLE);
            } else {
                view.lyt_expand.setVisibility(View.GONE);
            }
            // The false third argument sets the arrow without animation, to match the immediate
            // visibility set above. This way a reused holder does not keep the open or closed look
            // of the row it showed before.
            Tools.toggleArrow(p.expanded, view.bt_expand, false);

        }
    }

    /**
     * Turns the arrow with the two-argument Tools.toggleArrow, then expands or collapses the
     * detail layout. It returns show so the caller can store that value as the model's state.
     */
    private boolean toggleLayoutExpand(boolean show, View view, View lyt_expand) {
        Tools.toggleArrow(show, view);
        if (show) {
            ViewAnimation.expand(lyt_expand);
        } else {
            ViewAnimation.collapse(lyt_expand);
        }
        return show;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Receives the clicked row view, the model at that position when the tap happens, and the
     * position itself.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, ExpandableModel obj, int position);
    }
}
