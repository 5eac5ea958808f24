/*
 * Hosts the beneficiary's main screen: a toolbar with a navigation drawer whose entries either
 * swap fragments into the frame layout or start other activities. The "user_details" preferences
 * supply the greeting name and the BeneficiaryTypesID. That ID picks the edit-profile screen and
 * hides change-password for type "1". Logout clears those preferences and opens the login activity
 * in a new task. While the static flag is true, the dashboard is rebuilt on every resume. The
 * options menu switches the app language through Config.
 */
package com.brivaro.dbt_pocra.beneficiary;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.brivaro.dbt_pocra.MainActivity;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.fragment.ActivityGroupFragment;
import com.brivaro.dbt_pocra.fragment.DashBoard;
import com.brivaro.dbt_pocra.util.Config;

public class MainNavigation extends AppCompatActivity {

    private Toolbar toolbar;
    private Fragment fragment;
    private FragmentTransaction fragmentTransaction;
    private SharedPreferences sharedPreferences;
    private DrawerLayout drawer;
    /**
     * Read only in onPostResume, where true replaces the current fragment with a fresh dashboard.
     * Nothing in this class sets it or clears it.
     */
    public static boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_navigation);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.dashboard));
        setSupportActionBar(toolbar);
        // Locks the screen to portrait for this activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);


        final TextView txtViewEditProfile = (TextView) findViewById(R.id.txtViewEditProfile);
        final TextView txtSchemeApplication = (TextView) findViewById(R.id.txtSchemeApplication);
        final TextView txtLogout = (TextView) findViewById(R.id.txtLogout);
        final TextView txtName = (TextView) findViewById(R.id.txtName);
        final TextView txtDashboard = (TextView) findViewById(R.id.txtDashboard);
        final TextView changePassword = (TextView) findViewById(R.id.txtChangePassword);


        // Ties the toolbar's drawer button to the drawer. syncState makes the icon match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle mToggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(mToggle);
        mToggle.syncState();

        sharedPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
        // Falls back to "Farmer" when no name is stored.
        txtName.setText(getResources().getString(R.string.greetings) + " " + sharedPreferences.getString("Name", "Farmer"));

        // Type "1" hides the change-password entry; its click handler below is still attached but
        // can't be reached while the entry is hidden.
        if (sharedPreferences.getString("BeneficiaryTypesID", "").equalsIgnoreCase("1")) {
            changePassword.setVisibility(View.GONE);
        }

        // The dashboard is the first content shown.
        fragment = new DashBoard();
        fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment);
        fragmentTransaction.commit();


        txtViewEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Type "1" opens the farmer profile and "2" the community profile. Any other
                // value, including a missing ID read as "", opens the FPO profile.
                if (sharedPreferences.getString("BeneficiaryTypesID", "").equalsIgnoreCase("1")) {

                    Intent editProfileIntent = new Intent(MainNavigation.this, FarmerEditProfile.class);
                    startActivity(editProfileIntent);
                    drawer.closeDrawer(GravityCompat.START);
                } else if (sharedPreferences.getString("BeneficiaryTypesID", "").equalsIgnoreCase("2")) {

                    Intent editProfileIntent = new Intent(MainNavigation.this, CommunityEditProfile.class);
                    startActivity(editProfileIntent);
                    drawer.closeDrawer(GravityCompat.START);
                } else {

                    Intent editProfileIntent = new Intent(MainNavigation.this, FPOEditProfile.class);
                    startActivity(editProfileIntent);
                    drawer.closeDrawer(GravityCompat.START);
                }
            }
        });

        txtSchemeApplication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each drawer switch builds a new fragment and replaces the frame without a back
                // stack entry, so Back does not step through earlier fragments.
                toolbar.setTitle(getResources().getString(R.string.activity_groupfragment));
                fragment = new ActivityGroupFragment();
                fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment);
                fragmentTransaction.commit();
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        txtDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.setTitle(getResources().getString(R.string.dashboard));
                fragment = new DashBoard();
                fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment);
                fragmentTransaction.commit();
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the drawer first so it is shut when the user comes back from changing the
                // password.
                drawer.closeDrawer(GravityCompat.START);
                Intent changePasswordIntent = new Intent(MainNavigation.this, ChangePasswordActivity.class);
                startActivity(changePasswordIntent);
            }
        });

        txtLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing "user_details" removes the stored name and type. CLEAR_TASK with
                // NEW_TASK drops every activity in the task, so Back from the login screen can't
                // return here.
                sharedPreferences.edit().clear().apply();
                Intent loginIntent = new Intent(MainNavigation.this, MainActivity.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(loginIntent);
                finish();
            }
        });
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();

        // The check runs on every resume, including the first one after onCreate, where it commits
        // a second dashboard over the first. Since the flag is never reset here, this repeats on
        // each later resume too.
        if (flag) {
            toolbar.setTitle(getResources().getString(R.string.dashboard));
            fragment = new DashBoard();
            fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // With the drawer already closed, Back falls through to the default behaviour and
            // leaves this screen.
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.lng_Marathi:
                // Both language items only call Config; any change to the screen's text comes from
                // what Config does.
                Config.setLanguageMarathi(MainNavigation.this);
                return true;

            case R.id.lng_English:
                Config.setLanguageEnglish(MainNavigation.this);
                return true;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the super class to handle it.
                return super.onOptionsItemSelected(item);
        }
    }
}
