/*
 * Shows a full-screen splash for five seconds, then routes by the login state saved in the
 * "user_details" preferences. Logged-out users go to MainActivity, and a logged-in user with a
 * BeneficiaryTypesID goes to MainNavigation. One without it goes to MainActivity once eight hours
 * have passed since the saved "time" or when no token is stored; otherwise they go to
 * PoCRANavigationActivity, after a server token check when a network is available. A force-update
 * check runs alongside the delay, and if it reports an update the pending route is cancelled and a
 * dialog takes over. onDestroy tears down both the delayed runnable and the Volley request.
 */
package com.brivaro.dbt_pocra;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.brivaro.dbt_pocra.beneficiary.MainNavigation;
import com.brivaro.dbt_pocra.pocraofficials.PoCRANavigationActivity;
import com.brivaro.dbt_pocra.util.AppLogger;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
import com.brivaro.dbt_pocra.util.ForceUpdateChecker;
import com.brivaro.dbt_pocra.util.StringUTF8Request;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SplashActivity extends AppCompatActivity implements ForceUpdateChecker.OnUpdateNeededListener {

    private CustomProgressDialogOne customProgressDialogOne;
    private Handler handler;
    /**
     * Whole hours since the saved "time" preference, truncated toward zero; it is 0 when no time
     * is saved.
     */
    private long hours;
    private SharedPreferences preferences;
    private RequestQueue queue;
    /**
     * The routing step, posted with a delay and kept as a field so it can be removed when the
     * update dialog appears or the activity is destroyed.
     */
    private Runnable runnable;
    private String token;
    private SharedPreferences tokenAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_activity);
        this.queue = Volley.newRequestQueue(this);
        this.customProgressDialogOne = new CustomProgressDialogOne(this);
        this.preferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        this.token = this.preferences.getString("AuthTokenID", "");
        // Defaulting to the current time makes the elapsed time zero, so a missing timestamp
        // counts as a fresh session.
        long tim = this.preferences.getLong("time", System.currentTimeMillis());
        long timInter = System.currentTimeMillis() - tim;
        // Converts milliseconds to seconds and then to hours with integer division: 30,000,000 ms
        // gives 30,000 s and then 8 hours, which fails the under-8 check below.
        this.hours = timInter / 1000;
        this.hours /= 3600;
        this.runnable = new Runnable() {
            @Override
            public void run() {
                if (preferences.getBoolean("is_logged_in", false)) {
                    // An empty BeneficiaryTypesID keeps the user on the PoCRANavigationActivity
                    // path; any other value sends them to MainNavigation.
                    if (preferences.getString("BeneficiaryTypesID", "").equalsIgnoreCase("")) {
                        if (hours < 8) {
                            // With no stored token there is nothing to check, so the user goes to
                            // MainActivity.
                            if (token == null || token.equals("")) {
                                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                finish();
                            } else if (Config.isNetworkEnabled(SplashActivity.this)) {
                                checkTokenValid();
                            } else {
                                startActivity(new Intent(SplashActivity.this, PoCRANavigationActivity.class));
                                finish();
                            }
                        } else {
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            finish();
                        }
                    } else {
                        startActivity(new Intent(SplashActivity.this, MainNavigation.class));
                        finish();
                    }
                } else {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }
            }
        };
        this.handler = new Handler();
        // Five-second splash delay before the routing decision runs.
        this.handler.postDelayed(this.runnable, 5000);
        // Registers this activity as the listener, so onUpdateNeeded may run before the delay ends
        // and cancel the pending route.
        ForceUpdateChecker.with(this).onUpdateNeeded(this).check();
    }

    /**
     * Posts the stored user name, password and auth token with the app security key. A first array
     * element whose Message is SUCCESS opens PoCRANavigationActivity, while any other reply, an
     * unparseable body or a network error opens MainActivity. Every outcome finishes this
     * activity.
     */
    private void checkTokenValid() {
        StringUTF8Request request = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/CommanAPI.asmx/CheckUserExistanceWithAuthTokenID", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    Log.d("response", response);
                    if (jsonArray.getJSONObject(0).getString("Message").equalsIgnoreCase("SUCCESS")) {
                        Log.d("sfbvsfb", "sbsfsbf");
                        startActivity(new Intent(SplashActivity.this, PoCRANavigationActivity.class));
                        finish();
                    } else {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    }
                } catch (JSONException e) {
                    // A malformed reply is logged and shown to the user, then the flow falls back
                    // to MainActivity.
                    AppLogger.appendLog(e.getMessage());
                    Config.alertDialog(SplashActivity.this, e.getMessage());
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Config.alertDialog(SplashActivity.this, getResources().getString(R.string.err_internet1));
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("UserName", preferences.getString("user_name", ""));
                params.put("UserPassword", preferences.getString("Password", ""));
                params.put("AuthTokenID", preferences.getString("AuthTokenID", ""));
                return params;
            }
        };
        // Gives the server up to 120 seconds before a timeout reaches the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag matches the cancelAll call in onDestroy, so that call can drop this request if
        // it is still in flight.
        request.setTag(MainActivity.class);
        this.queue.add(request);
    }

    @Override
    public void onUpdateNeeded(final String updateUrl) {
        // Does nothing when the activity is already closing, for example when routing has already
        // started another screen.
        if (isFinishing()) return;
        // Stops the delayed routing so the user has to answer the dialog first.
        this.handler.removeCallbacks(this.runnable);
        // The dialog cannot be cancelled, so the user must choose one of the two buttons to
        // continue.
        new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.new_version).setMessage(R.string.update_version).setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                redirectStore(updateUrl);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining the update replays the routing decision at once instead of waiting out
                // the delay that was removed.
                dialog.dismiss();
                if (preferences.getBoolean("is_logged_in", false)) {
                    if (preferences.getString("BeneficiaryTypesID", "").equalsIgnoreCase("")) {
                        if (hours < 8) {
                            // The runnable repeats these checks and then handles the token and
                            // network cases.
                            runnable.run();
                        } else {
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            finish();
                        }
                    } else {
                        startActivity(new Intent(SplashActivity.this, MainNavigation.class));
                        finish();
                    }
                } else {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }
            }
        }).create().show();
    }

    /**
     * Opens the update URL with whatever app handles it, in a new task, and closes the splash
     * screen.
     */
    private void redirectStore(String updateUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removing the runnable keeps a route from firing after the activity is gone. Cancelling
        // by tag drops a pending token check so its callbacks do not start any activities.
        this.handler.removeCallbacks(this.runnable);
        this.queue.cancelAll(MainActivity.class);
        super.onDestroy();
    }
}
