/*
 * Shows the FPO declaration checklist and submits it to the OtherDeclaration service once every
 * checkbox is ticked. Submit checks the boxes under llDeclaration and then calls saveDeclaration,
 * which shows a progress dialog and queues a tagged Volley POST built from the "registration"
 * preferences. The response listener hides the dialog and then either opens FPOPasswordActivity or
 * shows the server's Message. Previous asks the host, through the Callback set in onAttach, to
 * change the pager page. onDestroy hides any pending dialog, cancels this fragment's tagged
 * requests and stops the queue.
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
import com.brivaro.dbt_pocra.beneficiary.FPOPasswordActivity;
import com.brivaro.dbt_pocra.util.Callback;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
import com.brivaro.dbt_pocra.util.StringUTF8Request;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeclarationFPO extends Fragment {

    private LinearLayout llDeclaration;
    private RequestQueue queue;
    private Context context;
    private Activity activity;
    private SharedPreferences sharedPreferences;
    /**
     * Replaced by a new dialog on each submission, so onDestroy and the listeners always hide the
     * most recent one.
     */
    private CustomProgressDialogOne customProgressDialogOne;
    /**
     * The host activity cast to Callback in onAttach, and null again after onDetach.
     */
    private Callback mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fpo_declaration, container, false);

        context = root.getContext();
        // The cast needs the inflater's context to be an Activity, which is later used to start
        // the next screen and finish itself.
        activity = (Activity) root.getContext();
        // One queue is built per fragment instance and reused when the view is recreated, so
        // cancelling by tag in onDestroy only affects this fragment's requests.
        if (queue == null)
            queue = Volley.newRequestQueue(context);

        Button btnSubmit = root.findViewById(R.id.btnSubmit);
        Button btnPrevious = root.findViewById(R.id.btnPrevious);
        llDeclaration = root.findViewById(R.id.llDeclaration);
        // These preferences supply the ids and name sent in getParams, and a missing key is sent
        // as an empty string.
        sharedPreferences = context.getSharedPreferences("registration", Context.MODE_PRIVATE);

        // The FROM_HTML_MODE_LEGACY overload exists only from Android N, so older versions use the
        // one-argument form. Both show the title grey and bold with a red superscript asterisk.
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
                // Asks the host to show pager page 2.
                mCallback.setViewPagerCurrentPage(2);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getTouchables returns touchable views at any depth under llDeclaration, so
                // nested checkboxes are checked too. The first unchecked one stops submission with
                // an alert. If the layout has no checkboxes, submission goes ahead at once.
                for (View view : llDeclaration.getTouchables()) {
                    if (view instanceof CheckBox && !((CheckBox) view).isChecked()) {
                        Config.alertDialog(context, "Check All Declarations");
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
        // Cancelled requests do not deliver to their listeners, so no callback runs against the
        // destroyed fragment.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(DeclarationFPO.class);
            }
        });
        queue.stop();
    }

    private void saveDeclaration() {
        // The dialog stays up until one of the two listeners hides it.
        customProgressDialogOne = new CustomProgressDialogOne(context);
        customProgressDialogOne.showCustomDialog();

        // This is a form POST whose body fields come from getParams below.
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://portal.example/app/APPData/registration.asmx/OtherDeclaration", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                customProgressDialogOne.hideCustomDialog();

                JSONObject jsonObject;
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONArray(response);
                    jsonObject = jsonArray.getJSONObject(0);

                    // Success is a substring match, so any MessageType containing "Sucess" counts.
                    // Anything else shows the server's Message text in a toast.
                    if (jsonObject.getString("MessageType").contains("Sucess")) {
                        // FLAG_ACTIVITY_FORWARD_RESULT passes whatever result FPOPasswordActivity
                        // sets back to the caller of this activity, which finishes at once.
                        activity.startActivity(new Intent(activity, FPOPasswordActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
                        activity.finish();
                    } else
                        Toast.makeText(context, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    // A malformed body or an empty array is logged and reported to the user. The
                    // dialog was already hidden above, so the screen stays usable.
                    e.printStackTrace();
                    Toast.makeText(context, "Invalid response from server", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts, connection failures and HTTP error statuses all end here with the same
                // generic alert.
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
                // Volley encodes this map as the form body. Hashtable throws on null values, and
                // the empty-string defaults keep a missing preference from being null.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("Lang", getResources().getString(R.string.lang));
                params.put("PoRegistrationID",
                        sharedPreferences.getString("registration_id", ""));
                params.put("RegisterAs", sharedPreferences.getString("registration_as", ""));
                params.put("RegistrationNo", sharedPreferences.getString("registration_no", ""));
                params.put("Name", sharedPreferences.getString("Name", ""));

                return params;
            }
        };

        // Each attempt may wait 120000 ms, which is two minutes, before Volley times it out.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The class tag lets onDestroy cancel only this fragment's requests.
        stringRequest.setTag(DeclarationFPO.class);
        queue.add(stringRequest);
    }
}
