/*
 * Runs a multi-page FPO registration where a TabLayout and a ViewPager stay in step, and the draft
 * lives in four SharedPreferences stores. A tab-select listener turns away tabs that are still
 * locked and snaps back to the static position. When the user leaves a page whose store has a
 * "change" flag set, a Yes/No save prompt appears. Yes stores the chosen page in that page's
 * fragment and fires its continue button. No calls reset on the fragment. Fragments call back
 * through setViewPagerCurrentPage to unlock the next page and move to it.
 */
package com.brivaro.dbt_pocra.beneficiary;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.WindowManager;

import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.adapter.FPORegistrationAdapter;
import com.brivaro.dbt_pocra.fragment.CorrespondenceAddressFPO;
import com.brivaro.dbt_pocra.fragment.RegisteredAddressFPO;
import com.brivaro.dbt_pocra.fragment.RegistrationDetailsFPO;
import com.brivaro.dbt_pocra.util.Callback;

/**
 * Hosts the four-page FPO registration flow. Only the first page starts unlocked, and
 * setViewPagerCurrentPage tags later pages "Enabled"; onCreate restores those tags after recreation.
 */
public class FPORegistrationActivity extends AppCompatActivity implements Callback {
    /**
     * Index of the last page the tab listener accepted. Being static, it outlives the activity, so
     * onBackPressed puts it back to 0 on exit.
     */
    public static int position=0;
    private ViewPager viewPager;

    private TabLayout tabLayout;
    private FPORegistrationAdapter fpoRegistrationAdapter;
    /**
     * The "registration" store plus one store for each of the three form pages. Only the page
     * stores are read for the "change" flag.
     */
    private SharedPreferences sharedPreferences,sharedPreferences1,sharedPreferences2,sharedPreferences3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // Keeps the soft keyboard hidden when the activity opens, so it does not cover the first
        // page.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // On a fresh start, all four stores are cleared before any page is built. Each registration
        // therefore starts with no saved draft and no "change" flags, so a leftover flag cannot
        // raise a save prompt.
        sharedPreferences=getSharedPreferences("registration", MODE_PRIVATE);
        sharedPreferences1=getSharedPreferences("Registration Details", MODE_PRIVATE);
        sharedPreferences2=getSharedPreferences("Registered Address Details", MODE_PRIVATE);
        sharedPreferences3=getSharedPreferences("Correspondence Address Details", MODE_PRIVATE);
        // On recreation, for example after a rotation, the stores are kept so the draft in
        // progress survives.
        if (savedInstanceState == null) {
            sharedPreferences.edit().clear().apply();
            sharedPreferences1.edit().clear().apply();
            sharedPreferences2.edit().clear().apply();
            sharedPreferences3.edit().clear().apply();
        }

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        if(getSupportActionBar()!=null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.register));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Every tab gets a tag here because both listeners and onSaveInstanceState call
        // getTag().toString(). A tab with no tag would throw.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.registration_details)).setTag("Enabled"));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.registered_address)).setTag("Disabled"));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.correspondence_address)).setTag("Disabled"));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.declarations)).setTag("Disabled"));
        // Restoring only switches tabs on, never off. The loop is bounded by both lengths, so a
        // saved array of a different size cannot index past either one. For example, {true, true,
        // false, false} enables tabs 0 and 1.
        if (savedInstanceState != null) {
            boolean[] enabledTabs = savedInstanceState.getBooleanArray("enabledTabs");
            if (enabledTabs != null) {
                for (int i = 0; i < enabledTabs.length && i < tabLayout.getTabCount(); i++) {
                    if (enabledTabs[i]) {
                        tabLayout.getTabAt(i).setTag("Enabled");
                    }
                }
            }
        }



        fpoRegistrationAdapter = new FPORegistrationAdapter
                (getSupportFragmentManager(), FPORegistrationActivity.this);
        viewPager.setAdapter(fpoRegistrationAdapter);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ffffff"));
        tabLayout.setTabTextColors(Color.parseColor("#90ffffff"),Color.parseColor("#f59003"));

        // A swipe selects the matching tab, so swiped pages also pass through the lock check in
        // onTabSelected.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // With the limit at 4, every page stays attached. That way getFragment(0..2) in the dialog
        // handlers returns a live fragment whose btnContinue exists.
        viewPager.setOffscreenPageLimit(4);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab finalTab) {
                // Only tabs tagged "Enabled" can be opened; otherwise stay on the current page
                if (finalTab.getTag().toString().equalsIgnoreCase("Enabled")) {


                    // position is updated before the page moves, so it already names the new page
                    // when any save dialog button is pressed.
                    position = finalTab.getPosition();
                    viewPager.setCurrentItem(finalTab.getPosition());
                } else {
                    // A tap on a locked tab has already moved the highlight. Setting the pager and
                    // reselecting the previous tab moves both back, for example to page 0 when tab
                    // 2 is tapped too early.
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
                // TabLayout reports the unselect before the select. Here position and finalTab still
                // hold the page being left; by the time a dialog button is pressed, onTabSelected has
                // put the chosen page in position.
                if(position == 0) {
                    // Page 0 prompts only once tab 1 is unlocked, so the first pass through page 0
                    // never asks. Tab 1 stays Disabled until setViewPagerCurrentPage(1) or a
                    // restore enables it.
                    if (tabLayout.getTabAt(1).getTag().toString().equalsIgnoreCase("Enabled") && sharedPreferences1.getBoolean("change", false)) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(FPORegistrationActivity.this);
                        // The dialog cannot be cancelled, so the user must choose Yes or No and
                        // one of the two handlers always runs.
                        builder.setCancelable(false);
                        builder.setTitle("DBT-PoCRA")
                                .setMessage(getResources().getString(R.string.save_message))
                                .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        final RegistrationDetailsFPO detailsFragment =
                                                (RegistrationDetailsFPO)
                                                        fpoRegistrationAdapter.getFragment
                                                                (0);
                                        // The page the user chose is passed to the fragment before
                                        // its continue handler runs. Reselecting tab 0 sets
                                        // position back to 0 and shows the form being saved. For
                                        // example, tapping tab 1 from page 0 stores 1, returns to
                                        // page 0, then clicks continue.
                                        RegistrationDetailsFPO.newPageNumber = position;
                                        tabLayout.getTabAt(0).select();
                                        detailsFragment.btnContinue.callOnClick();
                                    }
                                })
                                .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        final RegistrationDetailsFPO detailsFragment =
                                                (RegistrationDetailsFPO)
                                                        fpoRegistrationAdapter.getFragment
                                                                (0);
                                        // No throws the edits on page 0 away, and the user stays
                                        // on the page they picked.
                                        detailsFragment.reset();

                                    }
                                });

                        builder.create().show();

                    }
                }else if (position == 1){
                    // Unlike page 0, this prompt does not depend on the lock state of any tab,
                    // only on the page's own "change" flag.
                    if(sharedPreferences2.getBoolean("change",false)) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(FPORegistrationActivity.this);
                        builder.setCancelable(false);
                        builder.setTitle("DBT-PoCRA")
                                .setMessage(getResources().getString(R.string.save_message))
                                .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        final RegisteredAddressFPO detailsFragment =
                                                (RegisteredAddressFPO)
                                                        fpoRegistrationAdapter.getFragment
                                                                (1);
                                        RegisteredAddressFPO.newPageNumber = position;
                                        tabLayout.getTabAt(1).select();
                                        detailsFragment.btnContinue.callOnClick();
                                    }
                                })
                                .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        final RegisteredAddressFPO detailsFragment =
                                                (RegisteredAddressFPO)
                                                        fpoRegistrationAdapter.getFragment
                                                                (1);
                                        detailsFragment.reset();
                                        // Clearing the flag after a reset stops the next departure
                                        // from page 1 from asking again about edits that were
                                        // discarded.
                                        sharedPreferences2.edit().putBoolean("change",false).apply();

                                    }
                                });
                        builder.create().show();
                    }

                } else if(position == 2){
                    // Same Yes/No flow as page 1, working on the correspondence address fragment
                    // at index 2 and its own store.
                    if(sharedPreferences3.getBoolean("change",false)){
                        final  AlertDialog.Builder builder = new AlertDialog.Builder(FPORegistrationActivity.this);
                        builder.setCancelable(false);
                        builder.setTitle("DBT-PoCRA")
                                .setMessage(getResources().getString(R.string.save_message))

                                .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        final CorrespondenceAddressFPO detailsFragment =
                                                (CorrespondenceAddressFPO)
                                                        fpoRegistrationAdapter.getFragment(2);
                                        CorrespondenceAddressFPO.newPageNumber =position;
                                        tabLayout.getTabAt(2).select();
                                        detailsFragment.btnContinue.callOnClick();
                                    }
                                })
                                .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        final CorrespondenceAddressFPO detailsFragment =
                                                (CorrespondenceAddressFPO)
                                                        fpoRegistrationAdapter.getFragment(2);
                                        detailsFragment.reset();
                                        // Clears page 2's flag so a discarded edit does not cause
                                        // a second prompt.
                                        sharedPreferences3.edit().putBoolean("change",false).apply();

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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // One entry per tab, in tab order, true where the tag reads "Enabled". onCreate reads this
        // back under the same key. For example, after page 1 is unlocked this saves {true, true,
        // false, false}.
        boolean[] enabledTabs = new boolean[tabLayout.getTabCount()];
        for (int i = 0; i < enabledTabs.length; i++) {
            enabledTabs[i] = tabLayout.getTabAt(i).getTag().toString().equalsIgnoreCase("Enabled");
        }
        outState.putBooleanArray("enabledTabs", enabledTabs);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow goes through the same exit confirmation as the back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Does nothing here. Once unlocked, a tab stays unlocked, since no code shown sets a tag back
     * to "Disabled".
     */
    @Override
    public void disableTab(int pageNumber) {

    }

    @Override
    public void setViewPagerCurrentPage(int pageNumber) {
        // getTabAt returns null for an index outside the tab range, so a bad page number is
        // ignored. The tag is set before the page moves. The resulting tab selection therefore
        // passes the lock check in onTabSelected and updates position.
        if (tabLayout.getTabAt(pageNumber) != null) {
            tabLayout.getTabAt(pageNumber).setTag("Enabled");
            viewPager.setCurrentItem(pageNumber);
        }
    }


    @Override
    public void onBackPressed() {
        final AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name).setMessage(R.string.close_registration)
                .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {
                        // On confirm, all four stores are wiped so no draft or flag carries over
                        // to the next registration.
                        sharedPreferences.edit().clear().apply();
                        sharedPreferences1.edit().clear().apply();
                        sharedPreferences2.edit().clear().apply();
                        sharedPreferences3.edit().clear().apply();

                        Intent intent = new Intent();
                        intent.putExtra("success", false);
                        // Result code 2 with success=false tells the caller the registration was
                        // abandoned.
                        setResult(2, intent);
                        FPORegistrationActivity.this.finish();
                        // finish() does not stop execution, so the static position is still reset
                        // here for the next launch.
                        position = 0;

                    }
                }).setNegativeButton(R.string.alert_no,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}
