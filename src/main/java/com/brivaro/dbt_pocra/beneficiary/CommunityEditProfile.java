/*
 * Hosts a four-tab editor for a community profile: a TabLayout and a ViewPager fed by
 * EditCommunityRegistrationAdapter. Before the user leaves one of the first three pages, by
 * changing tab or pressing back, it reads a "change" flag from that page's SharedPreferences
 * store. If the flag is set, it asks whether to save. Yes hands control to that page's fragment by
 * setting its newPageNumber and firing its Continue button; No calls the fragment's reset and
 * clears the flag. The static position field holds the page in focus, and both the tab listener
 * and onBackPressed branch on it.
 */
package com.brivaro.dbt_pocra.beneficiary;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.adapter.EditCommunityRegistrationAdapter;
import com.brivaro.dbt_pocra.fragment.EditCorrespondenceAddressFPO;
import com.brivaro.dbt_pocra.fragment.EditRegisteredAddressFPO;
import com.brivaro.dbt_pocra.fragment.EditRegistrationDetailsCommunity;
import com.brivaro.dbt_pocra.fragment.EditRegistrationDetailsFPO;
import com.brivaro.dbt_pocra.fragment.EditVCRMCBankDetails;
import com.brivaro.dbt_pocra.fragment.RegisteredAddressCommunity;
import com.brivaro.dbt_pocra.util.Callback;
import com.brivaro.dbt_pocra.util.Config;

/**
 * Implements Callback through setViewPagerCurrentPage, which moves the pager to a page and marks
 * that page's tab as enabled.
 */
public class CommunityEditProfile extends AppCompatActivity implements Callback {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private EditCommunityRegistrationAdapter communityRegistrationAdapter;

    /**
     * Each store is paired with one page by index: registration with 0, registered address with 1,
     * correspondence with 2. Its "change" boolean decides whether leaving that page prompts to
     * save. The flag is read with a default of false, so a store that was never written counts as
     * unchanged.
     */
    private SharedPreferences registrationPrefs,registeredAddressPrefs,correspondencePrefs;

    /**
     * Static, so the value outlives this activity instance. Every finish path resets it to 0 so
     * that a later launch, which opens on tab 0, starts in step with it.
     */
    static public int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        // Keeps the soft keyboard hidden when the window gains focus, so it does not pop up over
        // the first page's fields on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //initialize the shared Preferences
        registrationPrefs = getSharedPreferences("Registration Details", Context.MODE_PRIVATE);
        registeredAddressPrefs = getSharedPreferences("Registered Address Details", Context.MODE_PRIVATE);
        correspondencePrefs = getSharedPreferences("Correspondence Address Details", Context.MODE_PRIVATE);

        //initialize the tab layout and view pager
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // getSupportActionBar returns null under a theme without an action bar, so the title and
        // Up arrow are set only when one exists.
        if (getSupportActionBar() != null){
            getSupportActionBar().setTitle(getResources().getString(R.string.view_edit_profile));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // the tab tag marks whether the tab is enabled
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.registration_details)).setTag("Enabled"));
        // Only the first tab starts tagged "Enabled"; setViewPagerCurrentPage switches a tab's tag
        // to "Enabled" when it moves there.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.registered_address)).setTag("Disabled"));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.bank_details)).setTag("Disabled"));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.declarations)).setTag("Disabled"));

        // The activity is passed to the adapter with the fragment manager; the handlers below
        // fetch pages back from it by index through getFragment.
        communityRegistrationAdapter = new EditCommunityRegistrationAdapter(getSupportFragmentManager(),this);
        viewPager.setAdapter(communityRegistrationAdapter);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ffffff"));


        // The first colour is a translucent white for unselected tab text and the second is the
        // selected text colour; the indicator under the selected tab is plain white.
        tabLayout.setTabTextColors(Color.parseColor("#90ffffff"), Color.parseColor("#f59003"));
        // Syncs the tab strip with swipes: selecting a page selects the matching tab, so the tab
        // listener below also runs when the user swipes.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // With four pages, a limit of 4 keeps every page's fragment alive while another is shown,
        // so edits and the instances fetched through getFragment survive moving between tabs.
        viewPager.setOffscreenPageLimit(4);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Records the new page before moving the pager, so later unselect callbacks and
                // onBackPressed see which page is current.
                position = tab.getPosition();
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab finalTab) {
                // TabLayout reports the unselect before the select, so position still holds the
                // index of the page being left. For example, moving from tab 0 to tab 2 enters
                // this method with position 0 and finalTab at index 0. The switch itself is not
                // blocked: the dialog opens over the page the user moved to.
                if (position == 0) {

                    if (registrationPrefs.getBoolean("change", false)){

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CommunityEditProfile.this);
                        // Not cancelable, so the user must answer Yes or No; tapping outside
                        // cannot leave the flag set with no decision.
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.setTitle("DBT-PoCRA")
                                .setMessage(getResources().getString(R.string.save_message))
                                .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Yes: the fragment is given the index of the tab the user
                                        // moved to through newPageNumber, then its Continue button
                                        // is clicked programmatically to run its save.
                                        EditRegistrationDetailsCommunity  fragment = (EditRegistrationDetailsCommunity)communityRegistrationAdapter.getFragment(0);
                                        fragment.newPageNumber = finalTab.getPosition();
                                        fragment.btnContinue.callOnClick();
                                    }
                                })
                                .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // No: the fragment's reset runs and the flag is cleared,
                                        // so switching tabs again or pressing back does not ask a
                                        // second time about the same edits.
                                        EditRegistrationDetailsCommunity  fragment = (EditRegistrationDetailsCommunity)communityRegistrationAdapter.getFragment(0);
                                        fragment.reset();
                                        registrationPrefs.edit().putBoolean("change", false).apply();
                                    }
                                });
                        dialogBuilder.create().show();
                    }
                }else if (position == 1){
                    // Same prompt for the registered address page, keyed on its own store's flag
                    // and acting on the fragment at index 1.
                    if (registeredAddressPrefs.getBoolean("change", false)){
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CommunityEditProfile.this);
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.setTitle("DBT-PoCRA")
                                .setMessage(getResources().getString(R.string.save_message))
                                .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        RegisteredAddressCommunity   fragment = (RegisteredAddressCommunity )communityRegistrationAdapter.getFragment(1);
                                        fragment.newPageNumber = finalTab.getPosition();
                                        fragment.btnContinue.callOnClick();
                                    }
                                })
                                .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        RegisteredAddressCommunity fragment = (RegisteredAddressCommunity)communityRegistrationAdapter.getFragment(1);
                                        fragment.reset();
                                        registeredAddressPrefs.edit().putBoolean("change", false).apply();
                                    }
                                });
                        dialogBuilder.create().show();
                    }
                }else if (position == 2){
                    // Same prompt for page 2, keyed on the correspondence store's flag but acting
                    // on the bank details fragment at index 2. Position 3 has no branch, so
                    // leaving the declarations tab never prompts.
                    if (correspondencePrefs.getBoolean("change", false)){
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CommunityEditProfile.this);
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.setTitle("DBT-PoCRA")
                                .setMessage(getResources().getString(R.string.save_message))
                                .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        EditVCRMCBankDetails fragment = (EditVCRMCBankDetails)communityRegistrationAdapter.getFragment(2);
                                        fragment.newPageNumber = finalTab.getPosition();
                                        fragment.btnContinue.callOnClick();
                                    }
                                })
                                .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        EditVCRMCBankDetails fragment = (EditVCRMCBankDetails)communityRegistrationAdapter.getFragment(2);
                                        fragment.reset();
                                        correspondencePrefs.edit().putBoolean("change", false).apply();
                                    }
                                });
                        dialogBuilder.create().show();
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu, including the language choices below, visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The Up arrow goes through onBackPressed, so it gets the same unsaved-change prompt
            // as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;

            // Both language entries defer to Config with this activity as context and report the
            // item as handled.
            case R.id.lng_English:
                Config.setLanguageEnglish(CommunityEditProfile.this);
                return true;

            case R.id.lng_Marathi:
                Config.setLanguageMarathi(CommunityEditProfile.this);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setViewPagerCurrentPage(int pageNumber) {
        // getTabAt returns null for an index outside 0 to 3, so an out-of-range page number, for
        // example 4, is ignored instead of throwing.
        if (tabLayout.getTabAt(pageNumber) != null){
            tabLayout.getTabAt(pageNumber)
                    .setTag("Enabled");
            // Moving the pager also selects the tab through the page change listener, which fires
            // the tab listener and updates position.
            viewPager.setCurrentItem(pageNumber);
        }
    }

    @Override
    public void disableTab(int pageNumber) {
    }

    @Override
    public void onBackPressed() {

        // With unsaved edits on the current page, back shows the save prompt and the activity
        // stays open. Without them, back finishes the activity.
        if (position == 0){
            if (registrationPrefs.getBoolean("change", false)) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CommunityEditProfile.this);
                dialogBuilder.setCancelable(false);
                dialogBuilder.setTitle("DBT-PoCRA")
                        .setMessage(getResources().getString(R.string.save_message))
                        .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // getFragment(position) here is getFragment(0), the same fragment
                                // the No branch fetches explicitly.
                                EditRegistrationDetailsCommunity fragment = (EditRegistrationDetailsCommunity) communityRegistrationAdapter.getFragment(position);
                                // The fragment's page number equals the current page only during the
                                // click, then is set one higher. For example, on page 0 it is 0
                                // during the save and 1 after; on page 1 it is 1 then 2; on page 2
                                // it is 2 then 3.
                                fragment.newPageNumber = 0;
                                // callOnClick invokes the button's listener synchronously, so the
                                // value set on the line before is the one the save sees. Only the
                                // value set afterwards remains once it returns.
                                fragment.btnContinue.callOnClick();
                                fragment.newPageNumber = 1;
                            }
                        })
                        .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                EditRegistrationDetailsCommunity fragment = (EditRegistrationDetailsCommunity) communityRegistrationAdapter.getFragment(0);
                                fragment.reset();
                                registrationPrefs.edit().putBoolean("change", false).apply();
                            }
                        });
                dialogBuilder.create().show();
            }else{
                // Finishing with no pending edits also puts position back to 0 for the next
                // launch.
                finish();
                position = 0;
            }
        }else if (position == 1){
            if (registeredAddressPrefs.getBoolean("change", false)) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CommunityEditProfile.this);
                dialogBuilder.setCancelable(false);
                dialogBuilder.setTitle("DBT-PoCRA")
                        .setMessage(getResources().getString(R.string.save_message))
                        .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                RegisteredAddressCommunity fragment = (RegisteredAddressCommunity) communityRegistrationAdapter.getFragment(1);
                                fragment.newPageNumber = 1;
                                fragment.btnContinue.callOnClick();
                                fragment.newPageNumber = 2;
                            }
                        })
                        .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                RegisteredAddressCommunity fragment = (RegisteredAddressCommunity) communityRegistrationAdapter.getFragment(1);
                                fragment.reset();
                                registeredAddressPrefs.edit().putBoolean("change", false).apply();
                            }
                        });
                dialogBuilder.create().show();
            }else{
                finish();
                position = 0;
            }
        }else if (position == 2){
            if (correspondencePrefs.getBoolean("change", false)) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CommunityEditProfile.this);
                dialogBuilder.setCancelable(false);
                dialogBuilder.setTitle("DBT-PoCRA")
                        .setMessage(getResources().getString(R.string.save_message))
                        .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                EditVCRMCBankDetails fragment = (EditVCRMCBankDetails)communityRegistrationAdapter.getFragment(2);
                                fragment.newPageNumber = 2;
                                fragment.btnContinue.callOnClick();
                                fragment.newPageNumber = 3;
                            }
                        })
                        .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                EditVCRMCBankDetails fragment = (EditVCRMCBankDetails)communityRegistrationAdapter.getFragment(2);
                                fragment.reset();
                                correspondencePrefs.edit().putBoolean("change", false).apply();
                            }
                        });
                dialogBuilder.create().show();
            }else{
                finish();
                position = 0;
            }
        }else{
            finish();
            position = 0;
        }
    }
}
