/*
 * Shows a farmer profile for viewing and editing across three or four pages. The land page appears
 * only when "user_details" holds LandStatus YES. Tabs and the fragment list are built from the
 * same condition in the same order, so a tab index matches the page index. Tab tags are set but
 * never read, so any tab can be opened. Only the basic-details page at index 1 guards unsaved
 * edits, using a "change" flag in "user_details", both on tab switch and on back. removePage and
 * addPage change the page set at runtime, keeping list, tabs and adapter in step.
 */
package com.brivaro.dbt_pocra.beneficiary;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.adapter.EditFarmerRegistrationAdapter;
import com.brivaro.dbt_pocra.fragment.EditBasicDetailsFarmer;
import com.brivaro.dbt_pocra.fragment.EditFarmerDeclaration;
import com.brivaro.dbt_pocra.fragment.EditLandDetailsFarmer;
import com.brivaro.dbt_pocra.fragment.EditRegistrationDetailsFarmer;
import com.brivaro.dbt_pocra.util.Callback;
import com.brivaro.dbt_pocra.util.Config;

import java.util.ArrayList;

public class FarmerEditProfile extends AppCompatActivity implements Callback {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SharedPreferences sharedPreferences1;
    private EditFarmerRegistrationAdapter farmerRegistrationAdapter;
    /**
     * Page fragments in tab order, handed to the adapter. removePage and addPage must edit this
     * list and the tabs at the same index.
     */
    private ArrayList<Fragment> mPageReferenceMap;
    public static boolean isLoaded;
    /**
     * Index of the last selected tab. Being static, it is reset to 0 wherever the activity
     * finishes.
     */
    public static int position = 0;
    /**
     * When true, every setViewPagerCurrentPage call also shows the land-certificate error after
     * moving.
     */
    public static boolean changeLandStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        sharedPreferences1 = getSharedPreferences("user_details", MODE_PRIVATE);
        isLoaded=false;
        mPageReferenceMap=new ArrayList<>();

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.view_edit_profile));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.registration_details)).setTag("Enabled"));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.basic_details)).setTag("Disabled"));

        // LandStatus defaults to "NO". With YES the tabs are registration 0, basic 1, land 2,
        // declaration 3. Otherwise the declaration tab sits at 2.
        if (sharedPreferences1.getString("LandStatus", "NO").equalsIgnoreCase("YES")) {
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.land_details)).setTag("Disabled"));
        }
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.declarations)).setTag("Disabled"));

        mPageReferenceMap.add(new EditRegistrationDetailsFarmer());
        mPageReferenceMap.add(new EditBasicDetailsFarmer());

        // Uses the same test as the tab list, so the fragment at each index matches its tab.
        if (sharedPreferences1.getString("LandStatus", "NO").equalsIgnoreCase("YES")) {
            mPageReferenceMap.add(new EditLandDetailsFarmer());

        }
        mPageReferenceMap.add(new EditFarmerDeclaration());

        farmerRegistrationAdapter = new EditFarmerRegistrationAdapter(getSupportFragmentManager(), FarmerEditProfile.this,mPageReferenceMap);
        viewPager.setAdapter(farmerRegistrationAdapter);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ffffff"));
        tabLayout.setTabTextColors(Color.parseColor("#90ffffff"), Color.parseColor("#f59003"));

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // The limit equals the page count, which keeps every page attached so getFragment(1)
        // returns the live basic-details fragment.
        viewPager.setOffscreenPageLimit(mPageReferenceMap.size());


        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab finalTab) {
                // No lock check here, so every tab is reachable.
                position = finalTab.getPosition();
                viewPager.setCurrentItem(finalTab.getPosition());

            }

            @Override
            public void onTabUnselected(final TabLayout.Tab finalTab) {
                sharedPreferences1 = getSharedPreferences("user_details", MODE_PRIVATE);
                // Unselect fires before select, so position still holds the page being left. Only
                // leaving page 1 can prompt.
                if(position==1){
                    if(sharedPreferences1.getBoolean("change",false)) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(FarmerEditProfile.this);
                        builder.setCancelable(false);
                        builder.setTitle("DBT-PoCRA")
                                .setMessage(getResources().getString(R.string.save_message))
                                .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {

                                        final EditBasicDetailsFarmer detailsFragment =
                                                (EditBasicDetailsFarmer)
                                                        farmerRegistrationAdapter.getFragment(1);
                                        // finalTab is the tab being unselected, so this stores
                                        // that tab's index. While leaving page 1 that value is 1.
                                        EditBasicDetailsFarmer.newPageNumber = finalTab.getPosition();
                                        // Selecting tab 1 brings the form back into view and sets
                                        // position to 1 before the continue handler runs.
                                        tabLayout.getTabAt(1).select();
                                        detailsFragment.btnContinue.callOnClick();


                                    }
                                })
                                .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        final EditBasicDetailsFarmer detailsFragment =
                                                (EditBasicDetailsFarmer)
                                                        farmerRegistrationAdapter.getFragment(1);
                                        detailsFragment.reset();
                                        // Clearing the flag after a reset stops the next departure
                                        // from page 1 from asking again.
                                        sharedPreferences1.edit().putBoolean("change", false).apply();
                                    }
                                });

                        builder.create().show();
                    }
                }



            }

            @Override
            public void onTabReselected(TabLayout.Tab finalTab) {
            }
        });


    }

    @Override
    public void setViewPagerCurrentPage(int pageNumber) {
        // Moves without touching any tab tag, because this activity keeps no lock state.
        viewPager.setCurrentItem(pageNumber);
        if (changeLandStatus)
            Config.alertDialog(FarmerEditProfile.this, getResources().getString(R.string.err_land_certificate));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            // Language switches are delegated to Config with this activity as the context.
            case R.id.lng_English:
                Config.setLanguageEnglish(FarmerEditProfile.this);
                return true;
            case R.id.lng_Marathi:
                Config.setLanguageMarathi(FarmerEditProfile.this);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void disableTab(final int pageNumber) {

    }
    @Override
    public void onBackPressed(){
        // Back prompts only on page 1 with the "change" flag set. Every other case finishes right
        // away.
        if (position==1) {
            if (sharedPreferences1.getBoolean("change",false)) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(FarmerEditProfile.this);
                builder.setCancelable(false);
                builder.setTitle("DBT-PoCRA")
                        .setMessage(getResources().getString(R.string.save_message))
                        .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                final EditBasicDetailsFarmer detailsFragment =
                                        (EditBasicDetailsFarmer)
                                                farmerRegistrationAdapter.getFragment(1);
                                // callOnClick runs the listener synchronously, so the continue
                                // handler sees 1. The field is then left at 2 for later use. On
                                // Yes the activity is not finished.
                                EditBasicDetailsFarmer.newPageNumber = 1;
                                detailsFragment.btnContinue.callOnClick();
                                EditBasicDetailsFarmer.newPageNumber = 2;


                            }
                        })

                        .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                final EditBasicDetailsFarmer detailsFragment =
                                        (EditBasicDetailsFarmer)
                                                farmerRegistrationAdapter.getFragment(position);
                                detailsFragment.reset();
                                sharedPreferences1.edit().putBoolean("change", false).apply();

                                FarmerEditProfile.this.finish();
                                // Reset after finish so the next open starts its tracking at page
                                // 0.
                                position=0;

                            }
                        });
                builder.create().show();
            }else {
                FarmerEditProfile.this.finish();
                position=0;
            }
        }else {
            FarmerEditProfile.this.finish();
            position=0;
        }
    }


    /**
     * Removes from the list first and then from the tabs, before notifying, so the adapter and the
     * tabs report the same count. For example, with the land page at 2, removePage(2) leaves three
     * pages and moves the declaration to index 2.
     */
    public void removePage(int pageNumber) {

        mPageReferenceMap.remove(pageNumber);
        tabLayout.removeTabAt(pageNumber);
        farmerRegistrationAdapter.notifyDataSetChanged();

    }

    public void addPage(int pageNumber) {
        // Inserts a new land page at the given index in both the list and the tabs. The new tab
        // has no tag, and this activity never reads tags.
        mPageReferenceMap.add(pageNumber, new EditLandDetailsFarmer());
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.land_details)), pageNumber);
        farmerRegistrationAdapter.notifyDataSetChanged();

    }
}
