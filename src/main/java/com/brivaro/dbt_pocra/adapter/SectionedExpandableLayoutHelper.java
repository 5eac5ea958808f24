package com.brivaro.dbt_pocra.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.data.Item;
import com.brivaro.dbt_pocra.data.MySingleton;
import com.brivaro.dbt_pocra.data.Section;
import com.brivaro.dbt_pocra.util.ImageActivity;
import com.brivaro.dbt_pocra.util.ItemClickListener;
import com.brivaro.dbt_pocra.util.Config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Groups photos under their image title in a grid: each title is a full-width header that opens
 * or closes its group, followed by the group's photos. Items added with addItem only show after
 * notifyDataSetChanged.
 */
public class SectionedExpandableLayoutHelper {

    /**
     * Every section in the order its first item was added, with that section's items.
     */
    public LinkedHashMap<Section, ArrayList<Item>> mSectionDataMap = new LinkedHashMap<>();

    private LinkedHashMap<String, Section> mSectionMap = new LinkedHashMap<>();
    private ArrayList<Object> mDataArrayList = new ArrayList<>();
    private Context context;
    private ItemClickListener itemClickListener;
    private SectionedExpandableGridAdapter mSectionedExpandableGridAdapter;

    public SectionedExpandableLayoutHelper(Context context, RecyclerView recyclerView, ItemClickListener itemClickListener, int gridSpanCount) {
        this.context = context;
        this.itemClickListener = itemClickListener;

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, gridSpanCount);
        // A header takes the whole row; a photo takes one column.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mDataArrayList.get(position) instanceof Section ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        mSectionedExpandableGridAdapter = new SectionedExpandableGridAdapter();
        recyclerView.setAdapter(mSectionedExpandableGridAdapter);
    }

    /**
     * Adds the item to the section with this title, creating the section the first time the title
     * is seen. Titles are matched exactly.
     */
    public void addItem(String sectionTitle, Item item) {
        Section section = mSectionMap.get(sectionTitle);
        if (section == null) {
            section = new Section(sectionTitle);
            mSectionMap.put(sectionTitle, section);
            mSectionDataMap.put(section, new ArrayList<Item>());
        }
        mSectionDataMap.get(section).add(item);
    }

    /**
     * Rebuilds the rows from the sections: each header, then its items when it is expanded.
     */
    public void notifyDataSetChanged() {
        mDataArrayList.clear();
        for (Map.Entry<Section, ArrayList<Item>> entry : mSectionDataMap.entrySet()) {
            mDataArrayList.add(entry.getKey());
            if (entry.getKey().isExpanded) {
                mDataArrayList.addAll(entry.getValue());
            }
        }
        mSectionedExpandableGridAdapter.notifyDataSetChanged();
    }

    private class SectionedExpandableGridAdapter extends RecyclerView.Adapter<SectionedExpandableGridAdapter.ViewHolder> {

        private static final int VIEW_TYPE_SECTION = 0;
        private static final int VIEW_TYPE_ITEM = 1;

        @Override
        public int getItemViewType(int position) {
            return mDataArrayList.get(position) instanceof Section ? VIEW_TYPE_SECTION : VIEW_TYPE_ITEM;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_SECTION) {
                return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.section_header, parent, false), viewType);
            }
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.section_item, parent, false), viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (holder.viewType == VIEW_TYPE_SECTION) {
                final Section section = (Section) mDataArrayList.get(position);
                holder.tvTitle.setText(section.getName());
                holder.tvCount.setText(String.valueOf(mSectionDataMap.get(section).size()));
                holder.imgSelect.setRotation(section.isExpanded ? 180 : 0);
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.itemClicked(section);
                        section.isExpanded = !section.isExpanded;
                        SectionedExpandableLayoutHelper.this.notifyDataSetChanged();
                    }
                });
            } else {
                final Item item = (Item) mDataArrayList.get(position);
                // A photo taken on this device is shown from memory; one from the server, or
                // stored offline, is loaded from its path.
                if (item.getBitmap() != null) {
                    holder.imageView.setImageBitmap(item.getBitmap());
                } else {
                    Glide.with(context).load(item.getUrlPath())
                            .apply(new RequestOptions().placeholder(R.drawable.place_holder).dontAnimate())
                            .into(holder.imageView);
                }
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.itemClicked(item);
                        // A PDF opens in a viewer on its address, as the document lists do.
                        if (item.getUrlPath() != null && item.getUrlPath().toLowerCase().endsWith(".pdf")) {
                            Config.startViewer(context, new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrlPath())));
                            return;
                        }
                        // ImageActivity reads the photo from MySingleton; the extra only has to be
                        // present, and a String keeps the intent free of the item's bitmap.
                        MySingleton.getInstance().item = item;
                        Intent intent = new Intent(context, ImageActivity.class);
                        intent.putExtra("image_details", "yes");
                        context.startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mDataArrayList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            View view;
            int viewType;
            TextView tvTitle, tvCount;
            ImageView imgSelect, imageView;

            ViewHolder(View itemView, int viewType) {
                super(itemView);
                this.view = itemView;
                this.viewType = viewType;
                if (viewType == VIEW_TYPE_SECTION) {
                    tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
                    tvCount = (TextView) itemView.findViewById(R.id.tvCount);
                    imgSelect = (ImageView) itemView.findViewById(R.id.imgSelect);
                } else {
                    imageView = (ImageView) itemView.findViewById(R.id.imageView);
                }
            }
        }
    }
}
