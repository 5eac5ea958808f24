/*
 * Lists file paths by file name and acts as a picker. A tap puts the tapped row's full path into a
 * result intent under "PickFile", sets RESULT_OK on the hosting activity and finishes it. The
 * context must be an Activity, since the click handler casts it to one. Rows slide in the first
 * time their position is reached.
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
import android.widget.TextView;

import com.brivaro.dbt_pocra.R;

import java.io.File;
import java.util.ArrayList;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

    private Context context;
    /**
     * Highest position animated so far; -1 lets position 0 animate.
     */
    private int lastPosition = -1;
    /**
     * Full path strings; the reference is final, but the list's contents belong to the caller.
     */
    private final ArrayList<String> recyclerModelList;

    public RecyclerAdapter(Context context, ArrayList<String> recyclerModelList) {
        this.context = context;
        this.recyclerModelList = recyclerModelList;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView filename;

        MyViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            filename = (TextView) itemView.findViewById(R.id.textView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent returnIntent = new Intent();
                    // The path is read at tap time through the adapter position, so a recycled row
                    // returns the path it currently shows.
                    returnIntent.putExtra("PickFile", recyclerModelList.get(MyViewHolder.this.getAdapterPosition()));
                    ((Activity) context).setResult(Activity.RESULT_OK, returnIntent);
                    ((Activity) context).finish();
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.itemlist_recyclerview, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Only the last path segment is shown, so "/storage/docs/report.pdf" shows "report.pdf".
        final File file = new File(recyclerModelList.get(position));
        holder.filename.setText(file.getName());
        // A TextView laid out for marquee scrolls a long name only while selected; without this
        // the text stays still.
        holder.filename.setSelected(true);
        setAnimation(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return recyclerModelList.size();
    }

    /**
     * Animates only positions greater than any animated before; lastPosition never falls, so
     * scrolling back up binds rows without a slide.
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
