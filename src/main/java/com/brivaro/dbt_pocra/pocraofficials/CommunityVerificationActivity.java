/*
 * Lets an official set a new verification status for the registration held in MySingleton, with
 * reasons and a remark, and shows that registration's earlier verification log. onCreate fills a
 * status spinner from two parallel lists of labels and IDs, then loads the log. Choosing a status
 * fetches that status's reasons, which the user ticks in a popup; the ticks land in the shared
 * reasonsId list and checkSelected flags. The update button validates the spinner and reasons,
 * then posts the chosen status label, joined reason IDs and remark, and on success writes the
 * label back into the shared registration and closes. Every request is tagged with this class so
 * onDestroy can cancel them all before stopping the queue.
 */
package com.brivaro.dbt_pocra.pocraofficials;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationHolder;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.basgeekball.awesomevalidation.utility.custom.CustomErrorReset;
import com.basgeekball.awesomevalidation.utility.custom.CustomValidation;
import com.basgeekball.awesomevalidation.utility.custom.CustomValidationCallback;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.adapter.DropDownListAdapter;
import com.brivaro.dbt_pocra.adapter.VerificationLogAdapter;
import com.brivaro.dbt_pocra.data.ApplicationStatus;
import com.brivaro.dbt_pocra.data.Data;
import com.brivaro.dbt_pocra.data.MySingleton;
import com.brivaro.dbt_pocra.data.Registration;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
import com.brivaro.dbt_pocra.util.StringUTF8Request;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityVerificationActivity extends AppCompatActivity {

    private RequestQueue queue;
    private TextView txtReason;
    private LinearLayout llReason;
    /**
     * status holds the chosen spinner label and applicationStatusId the matching server ID; both
     * are "" while the placeholder entry is selected.
     */
    private String status, applicationId, applicationStatusId;
    private Spinner spApplicationStatus;
    /**
     * applicationStatus and applicationStatusID are parallel by index. reasonsId holds the KeyIDs
     * the user has ticked, filled by the popup's adapter and its select-all box, and read when the
     * update is posted.
     */
    private ArrayList<String> applicationStatus, applicationStatusID, reasonsId;
    /**
     * Reasons offered for the currently chosen status, replaced by each successful getReasons
     * response.
     */
    private ArrayList<Data> reasons;
    private DropDownListAdapter adapter;
    /**
     * One flag per entry in reasons, in the same order; null until the first reasons response
     * arrives, then recreated at that response's size.
     */
    private Boolean[] checkSelected;
    private PopupWindow pw;
    private EditText etRemark;
    private AwesomeValidation mAwesomeValidation;
    private CustomProgressDialogOne customProgressDialogOne;
    private Registration registration;
    private VerificationLogAdapter verificationLogAdapter;
    /**
     * Backing list handed to verificationLogAdapter; log rows are appended in place so the adapter
     * only needs a notify.
     */
    private ArrayList<ApplicationStatus> logs;
    private SharedPreferences sharedPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verification_layout);

        queue = Volley.newRequestQueue(CommunityVerificationActivity.this);
        sharedPreference = getSharedPreferences("user_details", MODE_PRIVATE);
        // The same Registration object is updated after a successful status change, so other
        // screens reading the singleton see the new status.
        registration = MySingleton.getInstance().registration;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.community_verification));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        applicationStatus = new ArrayList<>();
        applicationStatusID = new ArrayList<>();
        reasons = new ArrayList<>();
        reasonsId = new ArrayList<>();
        logs = new ArrayList<>();
        Button btnUpdate = findViewById(R.id.btnUpdate);
        etRemark = findViewById(R.id.etRemark);
        TextView txtStatus = findViewById(R.id.txtStatus);
        txtReason = findViewById(R.id.txtReason);
        TextView txtDate = findViewById(R.id.txtDate);
        spApplicationStatus = findViewById(R.id.spApplicationStatus);
        llReason = findViewById(R.id.llReason);
        RecyclerView rcApprovalLog = findViewById(R.id.rcApprovalLog);

        rcApprovalLog.setLayoutManager(new LinearLayoutManager(CommunityVerificationActivity.this));
        rcApprovalLog.setNestedScrollingEnabled(false);
        verificationLogAdapter = new VerificationLogAdapter(CommunityVerificationActivity.this, logs);
        rcApprovalLog.setAdapter(verificationLogAdapter);

        txtStatus.setText(registration.getStatus());
        // Shows today's date as day/month/year, e.g. 05/03/2021, not a date taken from the
        // registration.
        txtDate.setText(DateFormat.format("dd/MM/yyyy", Calendar.getInstance().getTime()));

        // Index 0 is the placeholder in both lists so positions line up: picking "Hold" at
        // position 3 yields ID "6", and "Rejection" at position 5 yields ID "2".
        applicationStatus.add(getResources().getString(R.string.select_string));
        applicationStatus.add("Pending");
        applicationStatus.add("Back To Beneficiary");
        applicationStatus.add("Hold");
        applicationStatus.add("Verified");
        applicationStatus.add("Rejection");

        applicationStatusID.add(getResources().getString(R.string.select_string));
        applicationStatusID.add("1");
        applicationStatusID.add("4");
        applicationStatusID.add("6");
        applicationStatusID.add("7");
        applicationStatusID.add("2");

        spApplicationStatus.setAdapter(new ArrayAdapter<>(CommunityVerificationActivity.this, R.layout.spinner_item, R.id.customSpinnerItem, applicationStatus));

        spApplicationStatus.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Decides by the selected text rather than the position. The spinner also reports
                // its initial position 0 here, so the else branch runs once at startup.
                if (!(spApplicationStatus.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string)))) {
                    status = applicationStatus.get(position);
                    applicationStatusId = applicationStatusID.get(position);
                    // applicationStatusId must be set before this call because the request's
                    // getParams reads it.
                    getReasons();
                } else {
                    status = "";
                    applicationStatusId = "";
                    // Drops reasons and ticks from the previous status so validation and the popup
                    // see no stale entries.
                    reasons.clear();
                    reasonsId.clear();
                    txtReason.setText(getResources().getString(R.string.select_string));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rules are rebuilt on each click, then validate() runs both; the post is sent
                // only if both pass.
                updateValidation();
                if (mAwesomeValidation.validate()) {
                    updateRegistrationStatus();
                }
            }
        });

        llReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current checkSelected array, so a popup opened after a new reasons
                // response uses that response's flags.
                initiatePopUp(reasons, txtReason, llReason, checkSelected, reasonsId);
            }
        });

        // The log is fetched once per screen; it does not reload after a status change because the
        // screen closes on success.
        GetFarmerVerificationLog();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Records the time of each resume in the user_details preferences under "time".
        sharedPreference.edit().putLong("time", System.currentTimeMillis()).apply();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the progress dialog so it does not stay attached to a destroyed activity.
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        // Every request here is tagged with this class, so the filter matches all of them;
        // cancelled requests deliver no callbacks into the destroyed screen.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(CommunityVerificationActivity.class);
            }
        });
        queue.stop();
    }

    private void updateValidation() {
        // A new instance each time keeps rules from accumulating across repeated clicks.
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);

        mAwesomeValidation.addValidation(CommunityVerificationActivity.this, R.id.txtReason, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                // Passes when the chosen status has no reasons or at least one is ticked; e.g.
                // three reasons loaded and none ticked fails, while zero reasons loaded passes.
                return reasons.size() < 1 || reasonsId.size() >= 1;
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                TextView txtReason = (TextView) validationHolder.getView();
                txtReason.setError(validationHolder.getErrMsg());
                txtReason.setTextColor(Color.RED);
                txtReason.setFocusable(true);
                txtReason.setFocusableInTouchMode(true);
                txtReason.requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView txtReason = (TextView) validationHolder.getView();
                txtReason.setError(null);
                txtReason.setTextColor(Color.BLACK);
            }
        }, R.string.err_reason);

        mAwesomeValidation.addValidation(CommunityVerificationActivity.this, R.id.spApplicationStatus, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                Spinner spApplicationStatus = (Spinner) validationHolder.getView();
                // Passes only when a real status, not the placeholder, is selected.
                return !spApplicationStatus.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                Spinner spApplicationStatus = (Spinner) validationHolder.getView();
                // The error is shown on the spinner's currently displayed row view, since a
                // Spinner itself has no error text.
                TextView textView = (TextView) spApplicationStatus.getSelectedView();
                textView.setError(validationHolder.getErrMsg());
                textView.setTextColor(Color.RED);
                spApplicationStatus.setFocusable(true);
                spApplicationStatus.setFocusableInTouchMode(true);
                spApplicationStatus.requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                Spinner spApplicationStatus = (Spinner) validationHolder.getView();
                TextView textView = (TextView) spApplicationStatus.getSelectedView();
                textView.setError(null);
                textView.setTextColor(Color.BLACK);
            }
        }, R.string.err_sp_taluka);
    }

    private void updateRegistrationStatus() {
        // The dialog is kept in the field so onDestroy and both callbacks can hide it.
        customProgressDialogOne = new CustomProgressDialogOne(CommunityVerificationActivity.this);
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/ApplicationDetailSD.asmx/UpdateRegistrationVerification", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                customProgressDialogOne.hideCustomDialog();
                try {
                    // The reply is expected to be a JSON array whose first object carries
                    // "Message"; an empty array makes getJSONObject(0) throw, which falls to the
                    // alert below.
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    Toast.makeText(CommunityVerificationActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                    // Stores the label, e.g. "Verified", on the shared registration before
                    // closing.
                    registration.setStatus(spApplicationStatus.getSelectedItem().toString());
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Config.alertDialog(CommunityVerificationActivity.this, getResources().getString(R.string.err_internet1));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialogOne.hideCustomDialog();
                Config.alertDialog(CommunityVerificationActivity.this, getResources().getString(R.string.err_internet1));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                // Joins ticked IDs with slashes, e.g. ["3", "5"] becomes "3/5"; with nothing
                // ticked it is "".
                String reasonsIds = TextUtils.join("/", reasonsId);
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("RegistrationID", registration.getRegistrationId());
                // Sends the status label text, e.g. "Hold", not its ID "6"; the ID is sent only
                // when fetching reasons.
                params.put("RegistrationStatus", status);
                params.put("Remark", etRemark.getText().toString());
                params.put("ReasonID", reasonsIds);
                params.put("UpdateOnDate", "");
                // UserId comes from the user_details preferences and falls back to "" when absent.
                params.put("UpdateByRegID", sharedPreference.getString("UserId", ""));
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };

        // Allows 120 seconds per attempt. Volley retries only while the retry count is at most the
        // maximum, and 0 is never at most -1, so the request is sent once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(CommunityVerificationActivity.class);
        queue.add(stringRequest);
    }

    private void initiatePopUp(ArrayList<Data> list, TextView textView, LinearLayout linearLayout, Boolean[] checkSelected, ArrayList<String> idsList) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // inflate the custom popup layout
        LinearLayout mPopUpView = (LinearLayout) inflater.inflate(R.layout.pop_up_window, (ViewGroup) findViewById(R.id.PopUpView));

        // The window is focusable (last argument), so it takes touch and key input while shown.
        pw = new PopupWindow(mPopUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setTouchable(true);
        pw.setOutsideTouchable(false);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        Button btnOk = mPopUpView.findViewById(R.id.btnOk);
        final CheckBox chkSelectAll = mPopUpView.findViewById(R.id.chkSelectAll);
        ListView dropDownList = mPopUpView.findViewById(R.id.dropDownList);
        // The adapter gets the same textView, flags array and ID list, so ticking rows writes
        // straight into reasonsId and checkSelected.
        adapter = new DropDownListAdapter(CommunityVerificationActivity.this, list, textView, checkSelected, idsList, chkSelectAll);
        dropDownList.setAdapter(adapter);

        chkSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first keeps duplicates out; e.g. with four reasons, idsList ends with
                // those four keys and all four flags become true.
                if (chkSelectAll.isChecked()) {
                    idsList.clear();
                    for (int i = 0; i < list.size(); i++) {
                        idsList.add(list.get(i).getKey());
                        checkSelected[i] = true;
                    }

                } else {
                    // Unticking select-all empties the ID list and resets every flag, leaving the
                    // list's size equal to reasons' size.
                    idsList.clear();
                    for (int i = 0; i < list.size(); i++) {
                        checkSelected[i] = false;
                    }
                }
                // Redraws the rows so their checkboxes follow the updated flags.
                adapter.notifyDataSetChanged();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });

        pw.setContentView(mPopUpView);
        // Starts select-all ticked when every reason is already chosen; with no reasons loaded
        // both sizes are zero, so the box also starts ticked.
        if (idsList.size() == list.size())
            chkSelectAll.setChecked(true);
        // Anchors the popup directly below the reason row that was tapped.
        pw.showAsDropDown(linearLayout);
    }

    private void getReasons() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/ApplicationDetailSD.asmx/GetRegistrationStatusWiseReason", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Clears earlier reasons and ticks before parsing so a previous status's choices
                // never carry over to the new one.
                reasons.clear();
                reasonsId.clear();
                txtReason.setText(getResources().getString(R.string.select_string));
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Data data = new Data(jsonObject.getString("KeyID"), jsonObject.getString("Value"));
                        reasons.add(data);
                    }

                    // A new Boolean array holds nulls, so each flag is set to false explicitly
                    // before the adapter reads it.
                    checkSelected = new Boolean[reasons.size()];

                    for (int i = 0; i < checkSelected.length; i++) {
                        checkSelected[i] = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Resetting to the placeholder makes the selection listener clear status, its
                    // ID and the reason lists.
                    spApplicationStatus.setSelection(0);
                    Toast.makeText(CommunityVerificationActivity.this, getResources().getString(R.string.err_internet1), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a toast is shown here; the spinner keeps the chosen status.
                Toast.makeText(CommunityVerificationActivity.this, "Check Your Internet Connection", Toast.LENGTH_SHORT).show();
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
                // The numeric ID from applicationStatusID, e.g. "7" for "Verified", selects which
                // reasons the server returns.
                params.put("ApplicationStatusID", applicationStatusId);
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(CommunityVerificationActivity.class);
        queue.add(stringRequest);
    }

    private void GetFarmerVerificationLog() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/ApplicationDetailSD.asmx/GetFarmarVerificationLog", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // An empty log hides the log heading; otherwise each row below makes it
                    // visible.
                    if (jsonArray.length() == 0) {
                        ((TextView) findViewById(R.id.txtApprovalLog)).setVisibility(View.GONE);
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ((TextView) findViewById(R.id.txtApprovalLog)).setVisibility(View.VISIBLE);
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Maps server fields onto the row model: Date to PreArvDate, FullName to
                        // UpdatedBy, Hierarchy to Level, Status to PreStatus, plus Remark and
                        // Reason.
                        ApplicationStatus applicationStatus = new ApplicationStatus();
                        applicationStatus.setPreArvDate(jsonObject.getString("Date"));
                        applicationStatus.setUpdatedBy(jsonObject.getString("FullName"));
                        applicationStatus.setLevel(jsonObject.getString("Hierarchy"));
                        applicationStatus.setPreStatus(jsonObject.getString("Status"));
                        applicationStatus.setRemark(jsonObject.getString("Remark"));
                        applicationStatus.setReason(jsonObject.getString("Reason"));
                        logs.add(applicationStatus);
                    }

                    // Rows parsed before a JSONException stay in logs, but this refresh is skipped
                    // when parsing fails.
                    verificationLogAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // On a network failure the log heading is hidden and the list stays empty.
            @Override
            public void onErrorResponse(VolleyError error) {
                ((TextView) findViewById(R.id.txtApprovalLog)).setVisibility(View.GONE);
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
                // The log is requested for the registration taken from the singleton in onCreate.
                params.put("RegistrationID", registration.getRegistrationId());
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(CommunityVerificationActivity.class);
        queue.add(stringRequest);
    }
}
