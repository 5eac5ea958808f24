/*
 * Builds a version check as a chain: with wraps a Context, onUpdateNeeded stores the listener and
 * returns the same object, and check sends a form POST carrying the security key through the
 * shared Volley queue. check returns at once. The reply is handled later in the response listener,
 * which compares the two versions and calls back only when an update is needed and a listener is
 * set. Errors at any step are only logged.
 */
package com.brivaro.dbt_pocra.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivaro.dbt_pocra.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Hashtable;
import java.util.Map;

/**
 * Asks the server for the lowest app version it still accepts. When the installed versionCode is
 * below it, the listener gets the URL to fetch the new version from; otherwise nothing happens.
 */
public class ForceUpdateChecker {

    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String updateUrl);
    }

    private final Context context;
    /**
     * May stay null; check still sends its request, but no callback is made.
     */
    private OnUpdateNeededListener onUpdateNeededListener;

    private ForceUpdateChecker(Context context) {
        this.context = context;
    }

    public static ForceUpdateChecker with(Context context) {
        return new ForceUpdateChecker(context);
    }

    public ForceUpdateChecker onUpdateNeeded(OnUpdateNeededListener onUpdateNeededListener) {
        this.onUpdateNeededListener = onUpdateNeededListener;
        return this;
    }

    /**
     * The reply is [{"VersionCode": required version, "UpdateURL": where to get it}]. A failed
     * request or an unreadable reply counts as no update needed.
     */
    public void check() {
        // The reply body is decoded as UTF-8 whatever charset the server names.
        StringUTF8Request request = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/CommanAPI.asmx/GetAppVersion", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Only the first element is read; an empty array or a non-array body throws
                    // JSONException, which is logged.
                    JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                    // The version must parse as an int: "12" gives 12, while "1.2" throws
                    // NumberFormatException.
                    int requiredVersion = Integer.parseInt(jsonObject.getString("VersionCode"));
                    int installedVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    // Installed 11 and required 12 calls back; installed 12 and required 12 does
                    // nothing, so equal versions pass.
                    if (installedVersion < requiredVersion && onUpdateNeededListener != null) {
                        onUpdateNeededListener.onUpdateNeeded(jsonObject.getString("UpdateURL"));
                    }
                } catch (JSONException | NumberFormatException | PackageManager.NameNotFoundException e) {
                    // Swallowed after logging, so the caller cannot tell a failed check from an
                    // up-to-date app.
                    AppLogger.appendLog(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLogger.appendLog(error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                return params;
            }
        };
        // A 10-second timeout with 0 retries, so the POST goes out once.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The class tag lets cancelAll(ForceUpdateChecker.class) on the queue drop a pending
        // check.
        request.setTag(ForceUpdateChecker.class);
        Config.getSharedQueue(context).add(request);
    }
}
