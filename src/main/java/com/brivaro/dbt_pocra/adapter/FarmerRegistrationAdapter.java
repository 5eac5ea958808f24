/*
 * Serves a fixed list of fragment pages, supplied by the caller, to a ViewPager by index. getItem
 * and getFragment both return the stored instances instead of creating new ones. getItemPosition
 * makes the pager drop and re-add its pages each time notifyDataSetChanged is called.
 */
package com.brivaro.dbt_pocra.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class FarmerRegistrationAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Fragment> mPageReferenceMap;
    private Context context;

    public FarmerRegistrationAdapter(FragmentManager manager, Context context, ArrayList<Fragment> mPageReferenceMap) {
        super(manager);
        this.context = context;
        this.mPageReferenceMap = mPageReferenceMap;
    }

    /**
     * Same lookup as getItem, for callers outside the pager; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public Fragment getFragment(int key) {
        return mPageReferenceMap.get(key);
    }

    @Override
    public Fragment getItem(int position) {
        return mPageReferenceMap.get(position);
    }

    @Override
    public int getCount() {
        return mPageReferenceMap.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are recreated on every data set change
        return POSITION_NONE;
    }
}
