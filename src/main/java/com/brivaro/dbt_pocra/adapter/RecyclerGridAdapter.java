/*
 * Grid version of the file picker. Each cell shows the image at a path, loaded by Glide, and a tap
 * returns that path under "PickFile" with RESULT_OK and finishes the hosting activity. The context
 * is cast to Activity on click, so it must be one. Cells slide in the first time their position is
 * reached.
 */
package com.brivaro.dbt_pocra.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brivaro.dbt_pocra.R;

import java.io.File;
import java.util.ArrayList;

public class RecyclerGridAdapter extends RecyclerView.Adapter<RecyclerGridAdapter.MyViewHolder> {

    private Context context;
    /**
     * Highest position animated so far; -1 lets the first cell animate.
     */
    private int lastPosition = -1;
    /**
     * Paths of the images, held by reference; the list belongs to the caller.
     */
    private final ArrayList<String> recyclerModelList;

    public RecyclerGridAdapter(Context context, ArrayList<String> recyclerModelList) {
        this.context = context;
        this.recyclerModelList = recyclerModelList;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        MyViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.imageView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent returnIntent = new Intent();
                    // Read at tap time through the adapter position, so a recycled cell returns
                    // its current path.
                    returnIntent.putExtra("PickFile", recyclerModelList.get(MyViewHolder.this.getAdapterPosition()));
                    ((Activity) context).setResult(Activity.RESULT_OK, returnIntent);
                    ((Activity) context).finish();
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.grid_item_recyclerview, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final File file = new File(recyclerModelList.get(position));
        // Glide loads the file off the main thread and sets it into the cell's ImageView; the load
        // is started on every bind, recycled cells included, so each cell shows its new image.
        Glide.with(context).load(file).into(holder.imageView);
        setAnimation(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return recyclerModelList.size();
    }

    /**
     * With cells 0 to 11 bound first, lastPosition is 11. Rebinding 4 later shows no slide, while
     * the first bind of 12 does.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
}
