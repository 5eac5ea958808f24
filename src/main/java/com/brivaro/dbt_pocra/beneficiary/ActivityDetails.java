/*
 * Shows the details of the activity held in MySingleton, then fills a subsidy table and three text
 * lists from two POST requests. onCreate binds the views and creates the empty lists first,
 * because both response callbacks write into those fields. It then starts getSubsidyDetails and
 * getRequiredDEF one after the other without waiting, so their responses may arrive in either
 * order. Both requests carry the class as their tag so that onDestroy can cancel whichever is
 * still pending. The continue button opens SubmitActivity and passes no extras.
 */
package com.brivaro.dbt_pocra.beneficiary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.adapter.StringAdapter;
import com.brivaro.dbt_pocra.data.Activities;
import com.brivaro.dbt_pocra.data.MySingleton;
import com.brivaro.dbt_pocra.util.AppLogger;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
import com.brivaro.dbt_pocra.util.StringUTF8Request;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetails extends AppCompatActivity {
    private RequestQueue queue;
    /**
     * Backing lists for the three RecyclerViews. getRequiredDEF appends to them and hands each one
     * to a StringAdapter. They are created only in onCreate, so a second fill would add to the
     * rows already present.
     */
    private ArrayList<String> eligibilityCriteria, requiredDocuments, feasibilityReport;
    private CustomProgressDialogOne customProgressDialogOne;
    private Activities activities;
    /**
     * Container that receives one row built in code for each subsidy entry. It is hidden when the
     * server returns no entries.
     */
    private LinearLayout llSubsidy;
    private RecyclerView rvDocuments, rvEligibility, rvFeasibility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_layout);
        queue = Volley.newRequestQueue(this);
        ImageView imgActivity = findViewById(R.id.imgActivity);
        TextView txtComponentName = findViewById(R.id.txtComponentName);
        TextView txtSubComponentName = findViewById(R.id.txtSubComponentName);
        TextView txtActivityName = findViewById(R.id.txtActivityName);
        TextView txtActivityCode = findViewById(R.id.txtActivityCode);
        Button btnContinue = findViewById(R.id.btnContinue);
        llSubsidy = findViewById(R.id.llSubsidy);

        rvDocuments = findViewById(R.id.rvDocuments);
        rvEligibility = findViewById(R.id.rvEligibility);
        rvFeasibility = findViewById(R.id.rvFeasibility);
        eligibilityCriteria = new ArrayList<>();
        requiredDocuments = new ArrayList<>();
        feasibilityReport = new ArrayList<>();
        rvDocuments.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is switched off on all three lists, so none of them hands its scrolling
        // to a nested-scrolling parent.
        rvDocuments.setNestedScrollingEnabled(false);
        rvEligibility.setLayoutManager(new LinearLayoutManager(this));
        rvEligibility.setNestedScrollingEnabled(false);
        rvFeasibility.setLayoutManager(new LinearLayoutManager(this));
        rvFeasibility.setNestedScrollingEnabled(false);
        customProgressDialogOne = new CustomProgressDialogOne(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.activity_details));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The activity to show is read from the shared MySingleton, so the caller must set it
        // before starting this screen. If it is null, the first getter call throws a
        // NullPointerException.
        activities = MySingleton.getInstance().activities;
        txtComponentName.setText(activities.getComponentName());
        txtSubComponentName.setText(activities.getSubComponentName());
        txtActivityCode.setText(activities.getActivityCode());
        txtActivityName.setText(activities.getActivityName());
        // The image path is appended directly to the host string. The placeholder is shown while
        // Glide loads the image, and dontAnimate skips the transition when it arrives.
        String url = "https://images.agri-portal.example" + activities.getActivityImagePath();
        Glide.with(this)
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.place_holder)
                        .dontAnimate())
                .into(imgActivity);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityDetails.this, SubmitActivity.class));
            }
        });
        // Both requests are queued at once. Only getSubsidyDetails shows the progress dialog.
        getSubsidyDetails();
        getRequiredDEF();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back, and the two language items call Config to switch the app language.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.lng_English:
                Config.setLanguageEnglish(this);
                return true;
            case R.id.lng_Marathi:
                Config.setLanguageMarathi(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        // Cancels both requests of this screen by their shared class tag, so Volley delivers no
        // callback to the destroyed views. It then stops the queue, which onCreate created for
        // this activity alone.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(ActivityDetails.class);
            }
        });
        queue.stop();
    }

    /**
     * Posts the security key, activity ID and language, and turns each object of the returned JSON
     * array into one table row. Each object must have PaymentTermName, SubsidyPerComm,
     * SubsidyAmtComm, SubsidyPerScST and SubsidyAmtScST. A missing key raises JSONException, which
     * is shown as a toast, and any rows built before it stay in the table.
     */
    private void getSubsidyDetails() {
        //Progress Dialog.
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.agri-portal.example/app/APPData/registration.asmx/GetActivityWiseSubsidy", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                customProgressDialogOne.hideCustomDialog();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // An empty array hides the whole subsidy section, and the loop below then adds
                    // nothing.
                    if (jsonArray.length() <= 0) {
                        llSubsidy.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject subsidyAmt = jsonArray.getJSONObject(i);
                        LinearLayout linearLayout = new LinearLayout(ActivityDetails.this);
                        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        linearLayout.setLayoutParams(layoutParams1);
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        // The three cells get weights 2, 4 and 4 with zero width, which together
                        // fill the weight sum of 10. The name therefore takes a fifth of the row
                        // and each subsidy column takes two fifths.
                        linearLayout.setWeightSum(10);

                        TextView paymentTermName = new TextView(ActivityDetails.this);
                        TextView subsidyPerCommAmt = new TextView(ActivityDetails.this);
                        TextView subsidyPerScSt = new TextView(ActivityDetails.this);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                        paymentTermName.setLayoutParams(layoutParams);
                        paymentTermName.setGravity(Gravity.CENTER);
                        paymentTermName.setTextColor(ContextCompat.getColor(ActivityDetails.this, R.color.login_grey));
                        layoutParams = new LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.WRAP_CONTENT, 4);
                        subsidyPerCommAmt.setLayoutParams(layoutParams);
                        subsidyPerCommAmt.setGravity(Gravity.CENTER);
                        subsidyPerCommAmt.setTextColor(ContextCompat.getColor(ActivityDetails.this, R.color.login_grey));
                        layoutParams = new LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.WRAP_CONTENT, 4);
                        subsidyPerScSt.setLayoutParams(layoutParams);
                        subsidyPerScSt.setGravity(Gravity.CENTER);
                        subsidyPerScSt.setTextColor(ContextCompat.getColor(ActivityDetails.this, R.color.login_grey));

                        Spannable word = new SpannableString(subsidyAmt.getString("PaymentTermName"));
                        // The span covers the whole text and sets an absolute size from the _13sdp
                        // dimension, replacing the TextView's default text size.
                        word.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen._13sdp)), 0, word.length(), 0);

                        paymentTermName.setText(word);

                        StringBuilder builder = new StringBuilder();
                        // For example, SubsidyPerComm "50" and SubsidyAmtComm "10000" give "50% or
                        // 10000 INR". The values are joined as strings and never parsed as
                        // numbers.
                        builder.append(subsidyAmt.getString("SubsidyPerComm")).append("% or ")
                                .append(subsidyAmt.getString("SubsidyAmtComm"))
                                .append(" INR");
                        Spannable word1 = new SpannableString(builder);
                        word1.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen._13sdp)), 0, word1.length(), 0);

                        subsidyPerCommAmt.setText(word1);

                        StringBuilder builder2 = new StringBuilder();
                        // Same format for the third column, built from the ScST keys.
                        builder2.append(subsidyAmt.getString("SubsidyPerScST")).append("% or ")
                                .append(subsidyAmt.getString("SubsidyAmtScST"))
                                .append(" INR");
                        Spannable word2 = new SpannableString(builder2);
                        word2.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen._13sdp)), 0, word2.length(), 0);

                        subsidyPerScSt.setText(word2);

                        linearLayout.addView(paymentTermName);
                        linearLayout.addView(subsidyPerCommAmt);
                        linearLayout.addView(subsidyPerScSt);
                        // Rows are appended in response order, after whatever llSubsidy already
                        // holds from the layout.
                        llSubsidy.addView(linearLayout);
                    }
                } catch (JSONException ex) {
                    Toast.makeText(ActivityDetails.this, "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialogOne.hideCustomDialog();
                Toast.makeText(ActivityDetails.this, "Error: " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                // Hashtable throws on a null value, so a null activity ID fails here while the
                // request body is built.
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("ActivityID", activities.getActivityID());
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        // Each attempt waits up to 120000 ms. The retry count of -1 allows no second attempt, so
        // the first timeout or failure goes straight to the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag matched by the cancel filter in onDestroy.
        stringRequest.setTag(ActivityDetails.class);
        queue.add(stringRequest);
    }

    /**
     * Reads only the first object of the returned array. Each of its three keys holds an array of
     * objects whose text sits under a key of the same name, for example DocumentDetails:
     * [{DocumentDetails: "..."}]. An empty outer array makes getJSONObject(0) throw, and that
     * exception is written to AppLogger like a missing key, leaving this section and all later
     * sections unfilled.
     */
    private void getRequiredDEF() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://api.agri-portal.example/app/APPData/registration.asmx/GetActivityWiseRequirementEDF", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    JSONArray jsonArray1 = jsonObject.getJSONArray("EligibilityCriateria");
                    // An empty section hides its heading and its list, but the adapter is still
                    // set below with the empty list.
                    if (jsonArray1.length() == 0) {
                        findViewById(R.id.txtEligibilityCriteria).setVisibility(View.GONE);
                        rvEligibility.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
                        eligibilityCriteria.add(jsonObject1.getString("EligibilityCriateria"));
                    }
                    // A new StringAdapter is set only after the list is filled, so no change
                    // notification is needed.
                    rvEligibility.setAdapter(new StringAdapter(ActivityDetails.this, eligibilityCriteria));
                    jsonArray1 = jsonObject.getJSONArray("DocumentDetails");
                    if (jsonArray1.length() == 0) {
                        findViewById(R.id.txtReqDocuments).setVisibility(View.GONE);
                        rvDocuments.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
                        requiredDocuments.add(jsonObject1.getString("DocumentDetails"));
                    }
                    rvDocuments.setAdapter(new StringAdapter(ActivityDetails.this, requiredDocuments));
                    jsonArray1 = jsonObject.getJSONArray("FeasibilityDetails");
                    if (jsonArray1.length() == 0) {
                        findViewById(R.id.txtFeasibilityReport).setVisibility(View.GONE);
                        rvFeasibility.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
                        feasibilityReport.add(jsonObject1.getString("FeasibilityDetails"));
                    }
                    rvFeasibility.setAdapter(new StringAdapter(ActivityDetails.this, feasibilityReport));
                } catch (JSONException ex) {
                    // Parse failures here are only logged, while getSubsidyDetails shows them in a
                    // toast.
                    AppLogger.appendLog(ex.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialogOne.hideCustomDialog();
                Toast.makeText(ActivityDetails.this, "Error: " + error.getMessage(), Toast.LENGTH_LONG).show();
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
                params.put("ActivityID", activities.getActivityID());
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        // Same timeout, retry count and tag as the subsidy request, so onDestroy cancels this
        // request too.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(ActivityDetails.class);
        queue.add(stringRequest);
    }
}
