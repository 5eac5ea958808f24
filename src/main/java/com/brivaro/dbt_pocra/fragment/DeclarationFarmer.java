/*
 * Shows the farmer declaration checklist and posts it to the SaveDeclretion service once every
 * checkbox is ticked. Submit checks the boxes under llDeclaration and then calls saveDeclaration,
 * which shows a progress dialog and queues a tagged Volley POST built from the "registration"
 * preferences. On success it returns RESULT_FIRST_USER with a "success" extra to the caller and
 * finishes the activity. Otherwise it shows the server's Message. Previous picks the pager page
 * from the stored land status. onDestroy hides any pending dialog, cancels tagged requests and
 * drops the stopped queue.
 */
package com.brivaro.dbt_pocra.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.util.AppLogger;
import com.brivaro.dbt_pocra.util.Callback;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
import com.brivaro.dbt_pocra.util.StringUTF8Request;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeclarationFarmer extends Fragment {

    private LinearLayout llDeclaration;
    private RequestQueue queue;
    private Context context;
    private Activity activity;
    private SharedPreferences sharedPreferences;
    /**
     * Replaced by a new dialog on each submission, so onDestroy and the listeners hide the latest
     * one.
     */
    private CustomProgressDialogOne customProgressDialogOne;
    /**
     * The host activity cast to Callback in onAttach, and null after onDetach.
     */
    private Callback mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.farmer_declaration, container, false);

        context = root.getContext();
        // The cast needs the inflater's context to be an Activity, which receives the result and
        // is finished on success.
        activity = (Activity) root.getContext();
        // The queue is built once per fragment instance, so the tag filter in onDestroy only
        // reaches this fragment's requests.
        if (queue == null)
            queue = Volley.newRequestQueue(context);

        Button btnSubmit = root.findViewById(R.id.btnSubmit);
        Button btnPrevious = root.findViewById(R.id.btnPrevious);
        llDeclaration = root.findViewById(R.id.llDeclaration);
        // The ids, Aadhaar number and name sent in getParams are read from these preferences.
        sharedPreferences = context.getSharedPreferences("registration", Context.MODE_PRIVATE);

        // The FROM_HTML_MODE_LEGACY overload exists only from Android N, and older versions use
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView) root.findViewById(R.id.txtDeclaration))
                    .setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.declarations)
                                    + "</b></font> <font color=#ed5564><sup>*</sup></font>",
                            Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((TextView) root.findViewById(R.id.txtDeclaration))
                    .setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.declarations)
                            + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
        }

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page depends on land_status. "YES" in any letter case goes to page 2. Any
                // other value, or a missing key (which defaults to "NO"), goes to page 1.
                if (sharedPreferences.getString("land_status", "NO").equalsIgnoreCase("YES"))
                    mCallback.setViewPagerCurrentPage(2);
                else
                    mCallback.setViewPagerCurrentPage(1);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getTouchables reaches checkboxes at any depth under llDeclaration, and the first
                // unchecked one stops submission with a toast.
                for (View view : llDeclaration.getTouchables()) {
                    if (view instanceof CheckBox && !((CheckBox) view).isChecked()) {
                        Toast.makeText(context, "Check all Declarations", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                saveDeclaration();
            }
        });

        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallback = (Callback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        // Cancelled requests are not delivered, so neither listener runs after the fragment is
        // destroyed.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(DeclarationFarmer.class);
            }
        });
        queue.stop();
        // After stop the queue is nulled, so a later onCreateView on this instance would build a
        // new queue instead of reusing the stopped one.
        queue = null;
    }

    private void saveDeclaration() {
        customProgressDialogOne = new CustomProgressDialogOne(context);
        customProgressDialogOne.showCustomDialog();

        // This is a form POST whose body fields come from getParams below.
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://portal.example/app/APPData/registration.asmx/SaveDeclretion", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                customProgressDialogOne.hideCustomDialog();

                JSONObject jsonObject;
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONArray(response);
                    jsonObject = jsonArray.getJSONObject(0);

                    // Success means MessageType contains "Sucess". Any other value shows the
                    // server's Message in an alert.
                    if (jsonObject.getString("MessageType").contains("Sucess")) {
                        Toast.makeText(context, "Registration Successful", Toast.LENGTH_SHORT).show();

                        // The caller receives RESULT_FIRST_USER and a boolean "success" extra set
                        // to true.
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("success", true);
                        activity.setResult(Activity.RESULT_FIRST_USER, resultIntent);
                        activity.finish();
                    } else
                        Config.alertDialog(context, jsonObject.getString("Message"));

                } catch (JSONException e) {
                    // A malformed body or an empty array is logged and shown with the same alert
                    // as a network failure.
                    AppLogger.appendLog(e.getMessage());
                    Config.alertDialog(context, getResources().getString(R.string.err_internet1));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley failure, including timeouts and HTTP error statuses, hides the
                // dialog and shows one generic alert.
                customProgressDialogOne.hideCustomDialog();
                Config.alertDialog(context, getResources().getString(R.string.err_internet1));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = super.getHeaders();
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map as the form body. Hashtable throws on null values, which
                // the empty-string defaults avoid for missing preferences.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("RegistrationID",
                        sharedPreferences.getString("registration_id", ""));
                params.put("AADHARNo", sharedPreferences.getString("aadhaar_no", ""));
                // The name is read from the lowercase "name" key of the registration preferences.
                params.put("Name", sharedPreferences.getString("name", ""));
                params.put("Lang", getResources().getString(R.string.lang));

                return params;
            }
        };

        // Each attempt may wait 120000 ms, which is two minutes, before timing out.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The class tag lets onDestroy cancel only this fragment's requests.
        stringRequest.setTag(DeclarationFarmer.class);
        queue.add(stringRequest);
    }
}
