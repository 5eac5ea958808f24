/*
 * Supplies a ViewPager with four fixed pages for editing an FPO registration: registration
 * details, registered address, correspondence address and declaration. It remembers each page's
 * fragment by position so callers can reach it through getFragment. Entries written by getItem are
 * replaced in instantiateItem with the fragment the FragmentManager really attached, which after a
 * restore can be an older instance.
 */
package com.brivaro.dbt_pocra.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.brivaro.dbt_pocra.fragment.EditCorrespondenceAddressFPO;
import com.brivaro.dbt_pocra.fragment.EditDeclarationFPO;
import com.brivaro.dbt_pocra.fragment.EditRegisteredAddressFPO;
import com.brivaro.dbt_pocra.fragment.EditRegistrationDetailsFPO;

import java.util.HashMap;
import java.util.Map;

public class EditFPORegistrationAdapter extends FragmentPagerAdapter {
    private Context context;
    /**
     * Position-to-fragment lookup, filled in getItem and corrected in instantiateItem.
     */
    private Map<Integer, Fragment> mPageReferenceMap = new HashMap<>();

    public EditFPORegistrationAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;

    }

    /**
     * Null until the pager has instantiated that position, and for any key other than 0 to 3.
     */
    public Fragment getFragment(int key) {
        return mPageReferenceMap.get(key);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // May return a fragment the manager already had, without calling getItem, so the map is
        // refreshed here too.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mPageReferenceMap.put(position, fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = new EditRegistrationDetailsFPO();
                mPageReferenceMap.put(0, fragment);
                return fragment;

            case 1:
                fragment = new EditRegisteredAddressFPO();
                mPageReferenceMap.put(1, fragment);
                return fragment;

            case 2:
                fragment = new EditCorrespondenceAddressFPO();
                mPageReferenceMap.put(2, fragment);
                return fragment;

            case 3:
                fragment = new EditDeclarationFPO();
                mPageReferenceMap.put(3, fragment);
                return fragment;

            // Not reached while the count is 4.
            default:
                break;
        }
        return null;
    }

    @Override
    public int getCount() {
        // Kept equal to the number of switch cases above.
        return 4;
    }

}
