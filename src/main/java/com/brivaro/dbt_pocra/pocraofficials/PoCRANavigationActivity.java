/*
 * Acts as the signed-in officer's home screen: it shows a dashboard fragment in R.id.frameLayout,
 * starts a location-settings check, and reads the designation id from the "user_details"
 * preferences to pick which navigation-drawer entries become visible. For designations 1, 11 and
 * 12 it also starts the ConnectivityReceiver service and asks for an immediate sync. Each visible
 * drawer entry swaps a new fragment into the same container and retitles the toolbar through the
 * shared fragment and fragmentTransaction fields. Logout clears those preferences and restarts at
 * MainActivity. onPostResume writes a timestamp into the same preferences file, which is assigned
 * in onCreate before any resume.
 */
package com.brivaro.dbt_pocra.pocraofficials;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.brivaro.dbt_pocra.MainActivity;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.fragment.CommunityVerification;
import com.brivaro.dbt_pocra.fragment.FPOVerification;
import com.brivaro.dbt_pocra.fragment.FarmerVerification;
import com.brivaro.dbt_pocra.fragment.PoCRADashboard;
import com.brivaro.dbt_pocra.fragment.PreSanctionDesk1;
import com.brivaro.dbt_pocra.fragment.PreSanctionDesk2;
import com.brivaro.dbt_pocra.fragment.SanctionDesk4;
import com.brivaro.dbt_pocra.fragment.VCRMCExportFragment;
import com.brivaro.dbt_pocra.fragment.VCRMCImportFragment;
import com.brivaro.dbt_pocra.fragment.WillingnessToWork;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.ConnectivityReceiver;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;

/**
 * The two GoogleApiClient interfaces are implemented because checkGps registers this activity as
 * the client's connection-callback and connection-failure listener.
 */
public class PoCRANavigationActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * A FragmentTransaction can be committed only once, so each drawer handler begins a new one
     * and overwrites this field, along with fragment, with the latest screen.
     */
    private FragmentTransaction fragmentTransaction;
    private Fragment fragment;
    private DrawerLayout drawer;
    private Toolbar toolbar;
    private SharedPreferences sharedPreferences;
    /**
     * Boxed flag for whether location is usable: seeded from the GPS provider state in checkGps
     * and later overwritten by the settings-check listener.
     */
    Boolean check;
    /**
     * Built and connected in checkGps and disconnected in onDestroy.
     */
    private GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view id looked up below must exist in this layout; a missing id makes findViewById
        // return null and the first setText or setVisibility call throws.
        setContentView(R.layout.activity_main_navigation1);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.dashboard));

        setSupportActionBar(toolbar);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        TextView txtApplication = (TextView) findViewById(R.id.txtApplication);
        TextView txtLogout = (TextView) findViewById(R.id.txtLogout);
        TextView txtName = (TextView) findViewById(R.id.txtName);

        TextView txtDashboard = (TextView) findViewById(R.id.txtDashboard);
        TextView txtSanction4 = (TextView) findViewById(R.id.txtSanction4);
        TextView txtPreSanction1 = (TextView) findViewById(R.id.txtPreSanction1);
        TextView txtVCRMCMeeting = (TextView) findViewById(R.id.txtVCRMCMeeting);
        TextView txtVCRMCMeetingImport = (TextView) findViewById(R.id.txtVCRMCMeetingImport);
        TextView txtFarmerVerification = (TextView) findViewById(R.id.txtFarmerVerification);
        TextView txtCommunityVerification = (TextView) findViewById(R.id.txtCommunityVerification);
        TextView txtFPOVerification = (TextView) findViewById(R.id.txtFPOVerification);
        TextView txtWillingness = (TextView) findViewById(R.id.txtWillingness);

        // The same private file is cleared on logout and stamped with "time" in onPostResume.
        sharedPreferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);

        // With no stored "Name" the header reads the greeting resource, a space, then "Admin".
        txtName.setText(getResources().getString(R.string.greetings) + " " + sharedPreferences.getString("Name", "Admin"));
        // The dashboard is the first screen; replace drops whatever fragment the container held.
        fragment = new PoCRADashboard();
        fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment);
        fragmentTransaction.commit();

        // 1000 is only the request code handed to the settings prompt; the boolean result is
        // ignored here.
        checkGps(1000);

        // A missing "Desig_ID" defaults to 1, so an absent id produces the widest menu below.
        int desig_id = sharedPreferences.getInt("Desig_ID", 1);
        // Entries not set VISIBLE here keep the visibility from the layout. Id 1 shows nine
        // entries, 11 shows only Sanction Desk 4, 12 shows Application and Sanction Desk 4, and 13
        // or 14 show the case-1 set minus Sanction Desk 4. Any other id changes nothing.
        switch (desig_id) {
            case 1:
                // The Config helper decides whether the service is already running, so a repeated
                // onCreate does not issue a second start.
                if(Config.isMyServiceNotRunning(ConnectivityReceiver.class,this.getApplicationContext())) {
                    startService(new Intent(this.getBaseContext(), ConnectivityReceiver.class));
                }

                Bundle arguments1 = new Bundle();
                // The manual and expedited extras ask the sync framework to run this request
                // immediately rather than waiting for its own schedule or auto-sync setting. The
                // authority string must match the sync provider declared for the app.
                arguments1.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                arguments1.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                ContentResolver.requestSync(Config.CreateSyncAccount(this), "com.brivaro.dbt_pocra.datasync.provider", arguments1);

                txtFarmerVerification.setVisibility(View.VISIBLE);
                txtFPOVerification.setVisibility(View.VISIBLE);
                txtCommunityVerification.setVisibility(View.VISIBLE);
                txtCommunityVerification.setVisibility(View.VISIBLE);
                txtVCRMCMeeting.setVisibility(View.VISIBLE);
                txtVCRMCMeetingImport.setVisibility(View.VISIBLE);
                txtPreSanction1.setVisibility(View.VISIBLE);
                txtApplication.setVisibility(View.VISIBLE);
                txtSanction4.setVisibility(View.VISIBLE);
                txtWillingness.setVisibility(View.VISIBLE);
                break;

            // Same service start and sync request as case 1, but only the Sanction Desk 4 entry is
            // revealed.
            case 11:
                if(Config.isMyServiceNotRunning(ConnectivityReceiver.class,this.getApplicationContext())) {
                    startService(new Intent(this.getBaseContext(), ConnectivityReceiver.class));
                }

                Bundle arguments2 = new Bundle();
                arguments2.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                arguments2.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                ContentResolver.requestSync(Config.CreateSyncAccount(this), "com.brivaro.dbt_pocra.datasync.provider", arguments2);

                txtSanction4.setVisibility(View.VISIBLE);
                break;

            // Same service start and sync request as case 1, revealing the Application and
            // Sanction Desk 4 entries.
            case 12:
                if(Config.isMyServiceNotRunning(ConnectivityReceiver.class,this.getApplicationContext())) {
                    startService(new Intent(this.getBaseContext(), ConnectivityReceiver.class));
                }

                Bundle arguments3 = new Bundle();
                arguments3.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                arguments3.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                ContentResolver.requestSync(Config.CreateSyncAccount(this), "com.brivaro.dbt_pocra.datasync.provider", arguments3);

                txtApplication.setVisibility(View.VISIBLE);
                txtSanction4.setVisibility(View.VISIBLE);
                break;

            // No break, so 13 runs the case-14 body. Neither id starts the service or requests a
            // sync.
            case 13:

            case 14:
                txtFarmerVerification.setVisibility(View.VISIBLE);
                txtFPOVerification.setVisibility(View.VISIBLE);
                txtCommunityVerification.setVisibility(View.VISIBLE);
                txtCommunityVerification.setVisibility(View.VISIBLE);
                txtVCRMCMeeting.setVisibility(View.VISIBLE);
                txtVCRMCMeetingImport.setVisibility(View.VISIBLE);
                txtPreSanction1.setVisibility(View.VISIBLE);
                txtWillingness.setVisibility(View.VISIBLE);
                txtApplication.setVisibility(View.VISIBLE);

                break;

            default:
                 break;
        }

        // The toggle ties the toolbar's navigation icon to the drawer; syncState makes the icon
        // match the drawer's current open or closed state.
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        txtDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dashboard entry restarts this activity with its own launching intent:
                // finish, then startActivity. The paired overridePendingTransition(0, 0) calls and
                // FLAG_ACTIVITY_NO_ANIMATION suppress the exit and enter animations. The new
                // instance builds its dashboard and menu again in onCreate.
                Intent intent = getIntent();
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();

                overridePendingTransition(0, 0);
                startActivity(intent);
                toolbar.setTitle(getResources().getString(R.string.dashboard));
                fragment = new PoCRADashboard();
                fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment);
                fragmentTransaction.commit();
                drawer.closeDrawer(Gravity.START);
            }
        });

        // The content entries below all follow this pattern. They set the toolbar title, create a
        // new fragment instance, replace the container and close the drawer. No transaction is
        // added to the back stack, so Back from any screen goes to onBackPressed and leaves the
        // activity rather than returning to the previous fragment.
        txtFarmerVerification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbar.setTitle(getResources().getString(R.string.farmer_verification));
                fragment = new FarmerVerification();
                fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment);
                fragmentTransaction.commit();
                drawer.closeDrawer(Gravity.START);
            }
        });

        txtCommunityVerification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbar.setTitle(getResources().getString(R.string.community_verification));
                fragment = new CommunityVerification();
                fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment);
                fragmentTransaction.commit();
                drawer.closeDrawer(Gravity.START);
            }
        });

        txtFPOVerification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbar.setTitle(getResources().getString(R.string.fpo_verification));
                fragment = new FPOVerification();
                fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment);
                fragmentTransaction.commit();
                drawer.closeDrawer(Gravity.START);
            }
        });


        txtVCRMCMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbar.setTitle(getResources().getString(R.string.vcrmc_export_data));
                fragment = new VCRMCExportFragment();
                fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment);
                fragmentTransaction.commit();
                drawer.closeDrawer(Gravity.START);
            }
        });

        txtVCRMCMeetingImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbar.setTitle(getResources().getString(R.string.vcrmc_import_data));
                fragment = new VCRMCImportFragment();
                fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment);
                fragmentTransaction.commit();
                drawer.closeDrawer(Gravity.START);
            }
        });

        txtPreSanction1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbar.setTitle(getResources().getString(R.string.pre_sanction_desk_1));
                fragment = new PreSanctionDesk1();
                fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment);
                fragmentTransaction.commit();
                drawer.closeDrawer(Gravity.START);
            }
        });

        txtApplication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbar.setTitle(getResources().getString(R.string.pre_sanction_desk_2));
                fragment = new PreSanctionDesk2();
                fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment);
                fragmentTransaction.commit();
                drawer.closeDrawer(Gravity.START);
            }
        });

        txtSanction4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbar.setTitle(getResources().getString(R.string.sanction_desk_4));
                fragment = new SanctionDesk4();
                fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment);
                fragmentTransaction.commit();
                drawer.closeDrawer(Gravity.START);
            }
        });

        txtWillingness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbar.setTitle(getResources().getString(R.string.willingness_to_work));
                fragment = new WillingnessToWork();
                fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment);
                fragmentTransaction.commit();
                drawer.closeDrawer(Gravity.START);
            }
        });

        txtLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clear() removes every key in "user_details", including Name and Desig_ID.
                // apply() writes asynchronously, so the next screen may start before the disk
                // write finishes.
                sharedPreferences.edit().clear().apply();
                Intent intent = new Intent(PoCRANavigationActivity.this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK empties the task, so Back from MainActivity cannot
                // return to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    // Asks the location settings service for high-accuracy location and prompts the user to turn it on if needed.
    private boolean checkGps(final int requestCode){
        // connect() is asynchronous, and the settings check below goes through the settings client
        // rather than this GoogleApiClient instance.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        googleApiClient.connect();
        // High accuracy with a 30 000 ms interval and a 5 000 ms fastest interval. This request
        // only describes the need to the settings check; no location updates are requested with
        // it.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000L);
        locationRequest.setFastestInterval(5 * 1000L);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        check = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Asks the platform to show the enable-location dialog whenever settings are not met.
        builder.setAlwaysShow(true);
        // The check runs asynchronously and its outcome reaches only the onComplete listener.
        Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
        result.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    // getResult throws ApiException when the current settings do not meet the
                    // request. Reaching the next line means they are satisfied.
                    task.getResult(ApiException.class);
                    check = true;
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        // Only a resolution failure starts the settings prompt. Any other status
                        // leaves `check` at the provider state read before the request.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // The cast throws if a RESOLUTION_REQUIRED status comes in a plain
                                // ApiException, which is why ClassCastException is caught below.
                                ResolvableApiException resolvableApiException = (ResolvableApiException) exception;
                                // requestCode, 1000 from onCreate, comes back with the user's
                                // answer to the prompt.
                                resolvableApiException.startResolutionForResult(PoCRANavigationActivity.this, requestCode);
                            } catch (IntentSender.SendIntentException e) {
                                // The prompt could not be launched, so location is treated as
                                // unavailable.
                                check = false;
                            } catch (ClassCastException e) {
                                check = false;
                            }
                            // Returning here leaves check as set by the try block; for a launched
                            // prompt that is still the earlier provider state.
                            return;

                        // The device cannot change its settings to satisfy the request, so no
                        // prompt is offered.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            check = false;
                            break;
                    }
                }
            }
        });
        return check;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Each time the activity finishes resuming, the current epoch time in milliseconds is
        // stored under "time", replacing the previous value.
        sharedPreferences.edit().putLong("time", System.currentTimeMillis()).apply();
    }

    @Override
    protected void onDestroy() {
        // Guards against a client that was never built.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the two language items are handled here and consumed by returning true; any other
        // id goes to the superclass. The Config helpers carry out the switch.
        switch (item.getItemId()){
            case R.id.lng_English:
                Config.setLanguageEnglish(this);
                return true;

            case R.id.lng_Marathi:
                Config.setLanguageMarathi(this);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Looks up the same drawer view the field already holds.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer is closed first, so Back needs a second press to leave the activity.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The three connection callbacks below take no action, so connecting, suspension and failure
     * of googleApiClient do not affect check or the user interface.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
