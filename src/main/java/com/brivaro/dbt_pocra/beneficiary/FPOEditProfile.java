/*
 * Provides a four-tab screen for editing an FPO profile, with a ViewPager of fragments kept in
 * step with a TabLayout. Each of the first three tabs has its own SharedPreferences file, and a
 * "change" flag in that file marks unsaved edits. When the user leaves such a tab, by switching
 * tabs or pressing back, a dialog offers two choices: Yes sets the fragment's static newPageNumber
 * and clicks its continue button in code, and No calls the fragment's reset() and clears the flag.
 * The static position field holds the tab last selected, and both the tab listener and
 * onBackPressed use it to pick the fragment and preference file. Fragments move the pager through
 * setViewPagerCurrentPage.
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
import com.brivaro.dbt_pocra.adapter.EditFPORegistrationAdapter;
import com.brivaro.dbt_pocra.fragment.CorrespondenceAddressFPO;
import com.brivaro.dbt_pocra.fragment.EditCorrespondenceAddressFPO;
import com.brivaro.dbt_pocra.fragment.EditRegisteredAddressFPO;
import com.brivaro.dbt_pocra.fragment.EditRegistrationDetailsFPO;
import com.brivaro.dbt_pocra.util.Callback;
import com.brivaro.dbt_pocra.util.Config;

public class FPOEditProfile extends AppCompatActivity implements Callback {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private EditFPORegistrationAdapter fpoRegistrationAdapter;
    /**
     * There is one preference file per editable section (tabs 0, 1 and 2), each holding a boolean
     * "change" flag. The flag is read with a default of false, so a missing key counts as no
     * unsaved edits.
     */
    private SharedPreferences sharedPreferences1;
    private SharedPreferences sharedPreferences2;
    private SharedPreferences sharedPreferences3;
    /**
     * Index of the last selected tab, set in onTabSelected. It is static, so it outlives this
     * activity instance, and every finish path resets it to 0 to match a fresh launch, which opens
     * on tab 0.
     */
    public static int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // The soft keyboard stays hidden when the screen opens, even if a field takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        sharedPreferences1 = getSharedPreferences("Registration Details", Context.MODE_PRIVATE);
        sharedPreferences2 = getSharedPreferences("Registered Address Details", Context.MODE_PRIVATE);
        sharedPreferences3 = getSharedPreferences("Correspondence Address Details", Context.MODE_PRIVATE);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.view_edit_profile));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Tab order must match the adapter's page order, because indexes 0 to 2 are cast to
        // specific fragment classes below. Only the first tab starts tagged "Enabled";
        // setViewPagerCurrentPage tags a tab "Enabled" when the pager is moved to it.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.registration_details)).setTag("Enabled"));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.registered_address)).setTag("Disabled"));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.correspondence_address)).setTag("Disabled"));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.declarations)).setTag("Disabled"));

        fpoRegistrationAdapter = new EditFPORegistrationAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(fpoRegistrationAdapter);

        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ffffff"));
        tabLayout.setTabTextColors(Color.parseColor("#90ffffff"), Color.parseColor("#f59003"));

        // Swipes on the pager select tabs through this listener, so a swipe also passes through
        // onTabUnselected and its unsaved-change check.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // A limit of 4 keeps every other page of the four attached, so off-screen fragments and
        // the values typed into them are not torn down.
        viewPager.setOffscreenPageLimit(4);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {

                // The correspondence-address fragment is told it is becoming visible before the
                // pager moves to it.
                if (tab.getPosition() == 2) {
                    ((EditCorrespondenceAddressFPO) fpoRegistrationAdapter.getFragment(2)).setFragmentVisible();
                }

                position = tab.getPosition();
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab finalTab) {

                // TabLayout calls onTabUnselected for the old tab before onTabSelected for the new
                // one, so position still holds the index of the tab being left. The switch itself
                // is not blocked; the dialog only decides whether the left tab's edits are saved
                // or dropped. Tab 3 has no check.
                if (position == 0) {

                    if (sharedPreferences1.getBoolean("change", false)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(FPOEditProfile.this);
                        // Not cancelable, so back or an outside touch cannot close the dialog
                        // without a Yes or No answer.
                        builder.setCancelable(false);
                        builder.setTitle("Agri Portal").setMessage(getResources().getString(R.string.save_message)).
                                setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                EditRegistrationDetailsFPO fragment = (EditRegistrationDetailsFPO) fpoRegistrationAdapter.getFragment(0);
                                // finalTab is the tab being unselected, so newPageNumber is set to
                                // the index being left (0 here). It is assigned before the
                                // fragment's continue button is clicked in code.
                                EditRegistrationDetailsFPO.newPageNumber = finalTab.getPosition();
                                fragment.btnContinue.callOnClick();
                            }
                        }).setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                EditRegistrationDetailsFPO fragment = (EditRegistrationDetailsFPO) fpoRegistrationAdapter.getFragment(0);
                                // On No, the fragment's reset() runs and the flag is cleared, so
                                // the prompt does not come back on the next tab change or back
                                // press.
                                fragment.reset();
                                sharedPreferences1.edit().putBoolean("change", false).apply();
                            }
                        });
                        builder.create().show();
                    }

                } else if (position == 1) {

                    if (sharedPreferences2.getBoolean("change", false)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(FPOEditProfile.this);
                        builder.setCancelable(false);
                        builder.setTitle("Agri Portal").setMessage(getResources().getString(R.string.save_message)).
                                setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                EditRegisteredAddressFPO fragment = (EditRegisteredAddressFPO) fpoRegistrationAdapter.getFragment(1);
                                // Same save path as tab 0, but for the registered-address
                                // fragment; newPageNumber becomes 1, the tab being left.
                                EditRegisteredAddressFPO.newPageNumber = finalTab.getPosition();
                                fragment.btnContinue.callOnClick();
                            }
                        }).setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                EditRegisteredAddressFPO fragment = (EditRegisteredAddressFPO) fpoRegistrationAdapter.getFragment(1);
                                fragment.reset();
                                sharedPreferences2.edit().putBoolean("change", false).apply();
                            }
                        });
                        builder.create().show();
                    }

                } else if (position == 2) {

                    if (sharedPreferences3.getBoolean("change", false)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(FPOEditProfile.this);
                        builder.setCancelable(false);
                        builder.setTitle("Agri Portal").setMessage(getResources().getString(R.string.save_message)).
                                setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                EditCorrespondenceAddressFPO fragment = (EditCorrespondenceAddressFPO) fpoRegistrationAdapter.getFragment(2);
                                // Same save path again, for the correspondence-address fragment;
                                // newPageNumber becomes 2.
                                EditCorrespondenceAddressFPO.newPageNumber = finalTab.getPosition();
                                fragment.btnContinue.callOnClick();
                            }
                        }).setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                EditCorrespondenceAddressFPO fragment = (EditCorrespondenceAddressFPO) fpoRegistrationAdapter.getFragment(2);
                                fragment.reset();
                                sharedPreferences3.edit().putBoolean("change", false).apply();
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up arrow goes through onBackPressed, so it gets the same unsaved-change prompt
            // as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.lng_English:

                Config.setLanguageEnglish(this);
                return true;

            case R.id.lng_Marathi:

                Config.setLanguageMarathi(this);
                return true;
        }
        // Items not handled above go to the superclass.
        return (super.onOptionsItemSelected(item));
    }

    @Override
    public void setViewPagerCurrentPage(int position) {

        if (tabLayout.getTabAt(position) != null) {
            tabLayout.getTabAt(position).setTag("Enabled");
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void disableTab(int position) {

    }

    @Override
    public void onBackPressed() {

        // Back finishes the activity only when the current tab's section has no pending change, or
        // when the current tab is not 0 to 2. While changes are pending, neither dialog answer
        // finishes the activity.
        if (FPOEditProfile.position == 0) {

            if (sharedPreferences1.getBoolean("change", false)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FPOEditProfile.this);
                builder.setCancelable(false);
                builder.setTitle("Agri Portal").setMessage(getResources().getString(R.string.save_message)).
                        setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        EditRegistrationDetailsFPO fragment = (EditRegistrationDetailsFPO) fpoRegistrationAdapter
                                .getFragment(FPOEditProfile.position);
                        // On Yes, newPageNumber is set to the current tab (0) for the programmatic
                        // continue click, then set to 1, the next tab's index, right after it.
                        EditRegistrationDetailsFPO.newPageNumber = 0;
                        fragment.btnContinue.callOnClick();
                        EditRegistrationDetailsFPO.newPageNumber = 1;
                    }
                }).setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        EditRegistrationDetailsFPO fragment = (EditRegistrationDetailsFPO) fpoRegistrationAdapter.getFragment(0);
                        fragment.reset();
                        sharedPreferences1.edit().putBoolean("change", false).apply();
                    }
                });
                builder.create().show();

            } else {
                finish();
                position = 0;
            }

        } else if (FPOEditProfile.position == 1) {

            if (sharedPreferences2.getBoolean("change", false)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FPOEditProfile.this);
                builder.setCancelable(false);
                builder.setTitle("Agri Portal").setMessage(getResources().getString(R.string.save_message)).
                        setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        EditRegisteredAddressFPO fragment = (EditRegisteredAddressFPO) fpoRegistrationAdapter.getFragment(1);
                        // Same pattern for the registered address: 1 during the click, then 2.
                        EditRegisteredAddressFPO.newPageNumber = 1;
                        fragment.btnContinue.callOnClick();
                        EditRegisteredAddressFPO.newPageNumber = 2;
                    }
                }).setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        EditRegisteredAddressFPO fragment = (EditRegisteredAddressFPO) fpoRegistrationAdapter.getFragment(1);
                        fragment.reset();
                        sharedPreferences2.edit().putBoolean("change", false).apply();
                    }
                });
                builder.create().show();

            } else {
                finish();
                position = 0;
            }

        } else if (FPOEditProfile.position == 2) {

            if (sharedPreferences3.getBoolean("change", false)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FPOEditProfile.this);
                builder.setCancelable(false);
                builder.setTitle("Agri Portal").setMessage(getResources().getString(R.string.save_message)).
                        setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        EditCorrespondenceAddressFPO fragment = (EditCorrespondenceAddressFPO) fpoRegistrationAdapter.getFragment(2);
                        // Same pattern for the correspondence address: 2 during the click, then 3.
                        EditCorrespondenceAddressFPO.newPageNumber = 2;
                        fragment.btnContinue.callOnClick();
                        EditCorrespondenceAddressFPO.newPageNumber = 3;

                    }
                }).setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        EditCorrespondenceAddressFPO fragment = (EditCorrespondenceAddressFPO) fpoRegistrationAdapter.getFragment(2);
                        fragment.reset();
                        sharedPreferences3.edit().putBoolean("change", false).apply();
                    }
                });
                builder.create().show();
            } else {
                finish();
                position = 0;
            }

        } else {
            finish();
            position = 0;
        }
    }
}
