/*
 * Runs a four-page farmer registration wizard in a ViewPager tied to a TabLayout, where each tab's
 * tag ("Enabled" or "Disabled") decides whether a tap may move the pager. Pages call back through
 * setViewPagerCurrentPage and disableTab to unlock or relock tabs as steps are done. The static
 * position holds the last allowed page, and a refused tap snaps back to it. The "registration" and
 * "Basic Details" preference files are cleared on start and on a confirmed exit, so no draft
 * carries over. Leaving the basic-details page while its "change" flag is set first asks whether
 * to save or discard.
 */
package com.brivaro.dbt_pocra.beneficiary;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.WindowManager;

import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.adapter.FarmerRegistrationAdapter;
import com.brivaro.dbt_pocra.fragment.BasicDetailsFarmer;
import com.brivaro.dbt_pocra.fragment.DeclarationFarmer;
import com.brivaro.dbt_pocra.fragment.LandDetailsFarmer;
import com.brivaro.dbt_pocra.fragment.RegistrationDetailsFarmer;
import com.brivaro.dbt_pocra.util.Callback;

import java.util.ArrayList;

public class FarmerRegistrationActivity extends AppCompatActivity implements Callback {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FarmerRegistrationAdapter farmerRegistrationAdapter;
    /**
     * Static; it is reset to 0 when a registration starts and when the user confirms leaving
     * through the back dialog.
     */
    public static int position = 0; //assign page position
    private SharedPreferences sharedPreferences;
    /**
     * Pages in tab order, handed as this same list to the adapter. Index i here must match tab i,
     * which removePage keeps by removing both at once.
     */
    private ArrayList<Fragment> mPageReferenceMap;
    private SharedPreferences basicDetailsPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // Keeps the soft keyboard closed when the wizard opens, even if a page starts with a
        // focused field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        sharedPreferences = getSharedPreferences("registration", MODE_PRIVATE);
        // Drops any data left in "registration" by an earlier session, so the wizard always starts
        // empty.
        sharedPreferences.edit().clear().apply();
        basicDetailsPreferences = getSharedPreferences("Basic Details", MODE_PRIVATE);
        basicDetailsPreferences.edit().clear().apply();
        // Because position is static, it can still hold the page reached by a previous instance
        // and must be zeroed here.
        position = 0;
        mPageReferenceMap = new ArrayList<>();
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        //Create Custome Action Bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.farmer) + " " + getResources().getString(R.string.register));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //Add tab
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.registration_details)).setTag("Enabled"));
        // Only the first tab starts unlocked; later tabs become usable once a page calls
        // setViewPagerCurrentPage for them.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.basic_details)).setTag("Disabled"));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.land_details)).setTag("Disabled"));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.declarations)).setTag("Disabled"));

        //Add pages in viewpager
        mPageReferenceMap.add(new RegistrationDetailsFarmer());
        mPageReferenceMap.add(new BasicDetailsFarmer());
        mPageReferenceMap.add(new LandDetailsFarmer());
        mPageReferenceMap.add(new DeclarationFarmer());

        //Set All data in viewpager view
        farmerRegistrationAdapter = new FarmerRegistrationAdapter(getSupportFragmentManager(), this, mPageReferenceMap);
        viewPager.setAdapter(farmerRegistrationAdapter);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ffffff"));
        tabLayout.setTabTextColors(Color.parseColor("#90ffffff"), Color.parseColor("#f59003"));


        // Swipes also select tabs through this listener, so they pass through onTabSelected.
        // Swiping onto a locked page is pushed back to position, and swiping onto an open page
        // updates position.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // With the limit equal to the page count (4), no page is torn down when it goes off
        // screen, so its entered fields survive tab switches.
        viewPager.setOffscreenPageLimit(mPageReferenceMap.size());
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // Example: with tab 2 unlocked, tapping it sets position to 2 and shows page 2.
                // Tapping locked tab 3 takes the else branch, which returns to page 2.
                if (tab.getTag().toString().equalsIgnoreCase("Enabled")) {
                    position = tab.getPosition();
                    viewPager.setCurrentItem(tab.getPosition());
                } else {
                    // Reselecting the last allowed tab undoes the tap visually, so the highlighted
                    // tab always matches the shown page.
                    viewPager.setCurrentItem(position);
                    tabLayout.getTabAt(position).select();
                }
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab finalTab) {
                // A locked tab is only unselected when a refused tap is undone; nothing to ask.
                if (!finalTab.getTag().toString().equalsIgnoreCase("Enabled")) {
                    return;
                }
                // TabLayout fires unselect before the new tab's select, so position still names
                // the page being left; 1 is the basic-details page.
                if (position == 1) {
                    // The prompt appears only while the "change" flag in "Basic Details" is true;
                    // otherwise the tab switch goes ahead with no question.
                    if (basicDetailsPreferences.getBoolean("change", false)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(FarmerRegistrationActivity.this);
                        // The dialog can't be dismissed without a choice, so the flag is always
                        // either saved through or cleared.
                        builder.setCancelable(false);
                        builder.setTitle("DBT-PoCRA").setMessage(getResources().getString(R.string.save_message))
                                .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The cast holds only while index 1 of the adapter is
                                        // still the basic-details page.
                                        BasicDetailsFarmer fragment = (BasicDetailsFarmer) farmerRegistrationAdapter.getFragment(1);
                                        // Stores the tab the user was heading to in newPageNumber.
                                        // It then returns to tab 1 and presses that page's
                                        // continue button in code, so the save runs there.
                                        BasicDetailsFarmer.newPageNumber = tabLayout.getSelectedTabPosition();
                                        tabLayout.getTabAt(1).select();
                                        fragment.btnContinue.callOnClick();
                                    }
                                }).setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                BasicDetailsFarmer fragment = (BasicDetailsFarmer) farmerRegistrationAdapter.getFragment(1);
                                // Calls the page's reset and clears the flag so the next tab
                                // change does not prompt again.
                                fragment.reset();
                                basicDetailsPreferences.edit().putBoolean("change", false).apply();
                            }
                        });

                        builder.create().show();
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void setViewPagerCurrentPage(int currentPage) {
        // A missing tab index does nothing. Otherwise the tab is unlocked and the pager moved, and
        // the page-change listener then selects the tab. onTabSelected sees "Enabled" and sets
        // position to currentPage.
        if (tabLayout.getTabAt(currentPage) != null) {
            tabLayout.getTabAt(currentPage).setTag("Enabled");
            viewPager.setCurrentItem(currentPage);
        }
    }

    @Override
    public void disableTab(int currentPage) {
        if (tabLayout.getTabAt(currentPage) != null) {
            // Only relocks the tab; the pager and position are left as they are, so a locked page
            // can stay on screen until the user moves away.
            tabLayout.getTabAt(currentPage).setTag("Disabled");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow goes through the same exit confirmation as the Back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name).setMessage(R.string.close_registration)
                .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both drafts are wiped so an abandoned registration leaves nothing
                        // behind. The caller receives result code 1 with "success" set to false.
                        sharedPreferences.edit().clear().apply();
                        basicDetailsPreferences.edit().clear().apply();

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("success", false);
                        setResult(1, returnIntent);
                        finish();
                        // Resetting the static position keeps a later instance from starting on a
                        // stale page, in addition to the reset in onCreate.
                        position = 0;
                    }
                }).setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Removes the page and its tab at the same index, then refreshes the adapter. Later pages
     * shift down by one, so fixed indexes such as 1 and the value in position then refer to
     * different pages.
     */
    public void removePage(int page) {
        mPageReferenceMap.remove(page);
        tabLayout.removeTabAt(page);
        farmerRegistrationAdapter.notifyDataSetChanged();
    }
}
