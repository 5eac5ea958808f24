/*
 * Serves four fixed pages to a ViewPager for editing a community registration and keeps a
 * position-keyed record of the live page fragments, so a host can reach each page through
 * getFragment. getItem creates the fragment for positions 0 to 3 and records it. instantiateItem
 * then overwrites that entry with whatever the FragmentManager actually attached, which may be a
 * restored fragment and not the one getItem built.
 */
package com.brivaro.dbt_pocra.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.brivaro.dbt_pocra.fragment.EditDeclarationFPO;
import com.brivaro.dbt_pocra.fragment.EditRegistrationDetailsCommunity;
import com.brivaro.dbt_pocra.fragment.EditVCRMCBankDetails;
import com.brivaro.dbt_pocra.fragment.RegisteredAddressCommunity;

import java.util.HashMap;
import java.util.Map;

public class EditCommunityRegistrationAdapter extends FragmentPagerAdapter {
    private Context context;
    /**
     * Keys are page positions 0 to 3, and each value is the last fragment seen for that position.
     */
    private Map<Integer, Fragment> mPageReferenceMap = new HashMap<>();

    public EditCommunityRegistrationAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;

    }

    /**
     * Returns null for a position that has not been instantiated yet or that lies outside 0 to 3.
     */
    public Fragment getFragment(int key) {
        return mPageReferenceMap.get(key);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may reuse a fragment it already holds and skip getItem entirely, so
        // recording the result here keeps the map pointing at the attached instance.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mPageReferenceMap.put(position, fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = new EditRegistrationDetailsCommunity();
                mPageReferenceMap.put(0, fragment);
                return fragment;
            case 1:
                fragment = new RegisteredAddressCommunity();
                mPageReferenceMap.put(1, fragment);
                return fragment;
            case 2:
                fragment = new EditVCRMCBankDetails();
                mPageReferenceMap.put(2, fragment);
                return fragment;

            case 3:
                fragment = new EditDeclarationFPO();
                mPageReferenceMap.put(3, fragment);
                return fragment;

            // Unreachable while getCount stays at 4, because the pager only asks for positions
            // below the count.
            default:
                break;
        }
        return null;
    }

    @Override
    public int getCount() {
        // Must match the number of cases in getItem; a higher count would make getItem return null
        // for the extra page.
        return 4;
    }

}
