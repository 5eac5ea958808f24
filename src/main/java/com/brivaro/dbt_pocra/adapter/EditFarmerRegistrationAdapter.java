/*
 * Feeds a ViewPager from a fragment list that the caller builds and passes in. The list is stored
 * by reference, not copied, so changes the caller makes to it take effect after
 * notifyDataSetChanged. Every such call rebuilds every page.
 */
package com.brivaro.dbt_pocra.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class EditFarmerRegistrationAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> mPageReferenceMap;
    private Context context;

    public EditFarmerRegistrationAdapter(FragmentManager fm, Context context, ArrayList<Fragment> mPageReferenceMap) {
        super(fm);
        this.context = context;
        this.mPageReferenceMap = mPageReferenceMap;
    }

    public Fragment getFragment(int key) {
        return mPageReferenceMap.get(key);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that no existing page keeps its place, so each one is
        // destroyed and fetched again through getItem.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        return mPageReferenceMap.get(position);
    }

    @Override
    public int getCount() {
        // Page count follows the list size, so an empty list gives an empty pager.
        return mPageReferenceMap.size();
    }
}
