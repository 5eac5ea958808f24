package com.brivaro.dbt_pocra.adapter;

import android.content.Context;
import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.app.r;

import java.util.ArrayList;

/**
 * Each page is the fragment at the same index in mPageReferenceMap. getFragment and getItem return
 * the same entry, and the page count follows the list size.
 */
public class FarmerRegistrationAdapter extends r {

    private ArrayList<g> mPageReferenceMap;
    private Context context;

    public FarmerRegistrationAdapter(l manager, Context context, ArrayList<g> mPageReferenceMap) {
        super(manager);
        this.context = context;
        this.mPageReferenceMap = mPageReferenceMap;
    }

    public g getFragment(int key) {
        return mPageReferenceMap.get(key);
    }

    @Override
    public g getItem(int position) {
        return mPageReferenceMap.get(position);
    }

    @Override
    public int getCount() {
        return mPageReferenceMap.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are recreated on every data set change
        return -2;
    }
}
