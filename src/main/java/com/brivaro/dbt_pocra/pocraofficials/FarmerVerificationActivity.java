/*
 * Lets an official change a farmer registration's verification status and leave a remark. The
 * official picks a status from the spinner, which loads that status's reasons from the server.
 * Reasons are picked in a multi-select popup, and the Update button validates the form before
 * posting the change. The registration comes from the MySingleton instance, is updated in place on
 * success, and supplies the id for every request. The screen also loads and lists the
 * registration's earlier verification log. All three POST requests share one Volley queue and one
 * class tag, so onDestroy can cancel them together.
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

public class FarmerVerificationActivity extends AppCompatActivity {
    /**
     * Shared registration object. Its id goes into the update and log requests, and its status is
     * overwritten with the chosen label after a successful update, so later readers of the
     * singleton see the new value.
     */
    private Registration registration;
    private EditText etRemark;
    private TextView txtReason;
    private Spinner spApplicationStatus;
    private SharedPreferences sharedPreference;
    private PopupWindow pw;
    /**
     * Index-aligned lists: the label at position i in applicationStatus pairs with the server id
     * at the same position in applicationStatusID.
     */
    private ArrayList<String> applicationStatus, applicationStatusID;
    private DropDownListAdapter adapter;
    /**
     * Reasons offered for the current status. They are replaced on each successful reason load and
     * emptied when the placeholder is chosen.
     */
    private ArrayList<Data> reasons;
    private ArrayList<ApplicationStatus> logs;
    /**
     * Keys of the reasons the official has ticked. The popup adapter and select-all box change
     * this list in place, and validation and the update request read it.
     */
    private ArrayList<String> reasonsId;
    private RequestQueue queue;
    /**
     * Label and id of the spinner choice. Both are set to empty strings while the placeholder is
     * selected.
     */
    private String status, applicationStatusId;
    private LinearLayout llReason;
    private CustomProgressDialogOne customProgressDialogOne;
    /**
     * One tick flag per loaded reason, in the same order as reasons. It stays null until the first
     * reason load succeeds and is replaced with a fresh all-false array on each load.
     */
    private Boolean[] checkSelected;
    private VerificationLogAdapter verificationLogAdapter;
    /**
     * Rebuilt on every Update click by updateValidation, so it is null until the first click.
     */
    private AwesomeValidation mAwesomeValidation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verification_layout);
        // The same preferences file supplies the signed-in official's UserId for the update
        // request and receives the resume timestamp.
        sharedPreference = getSharedPreferences("user_details",
                MODE_PRIVATE);
        registration = MySingleton.getInstance().registration;
        queue = Volley.newRequestQueue(FarmerVerificationActivity.this);
        applicationStatus = new ArrayList<>();
        applicationStatusID = new ArrayList<>();
        reasons = new ArrayList<>();
        reasonsId = new ArrayList<>();
        logs = new ArrayList<>();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.farmer_verification));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Button btnUpdate = findViewById(R.id.btnUpdate);
        etRemark = findViewById(R.id.etRemark);
        TextView txtStatus = findViewById(R.id.txtStatus);
        TextView txtDate = findViewById(R.id.txtDate);
        txtReason = findViewById(R.id.txtReason);
        spApplicationStatus = findViewById(R.id.spApplicationStatus);
        llReason = findViewById(R.id.llReason);
        RecyclerView rcLog = findViewById(R.id.rcApprovalLog);
        rcLog.setLayoutManager(new LinearLayoutManager(FarmerVerificationActivity.this));
        rcLog.setNestedScrollingEnabled(false);
        verificationLogAdapter = new VerificationLogAdapter(FarmerVerificationActivity.this, logs);
        rcLog.setAdapter(verificationLogAdapter);
        txtStatus.setText(registration.getStatus());
        txtDate.setText(DateFormat.format("dd/MM/yyyy", Calendar.getInstance().getTime()));
        // Position 0 is the placeholder; the next five positions line up with the ids added below.
        applicationStatus.add(getResources().getString(R.string.select_string));
        applicationStatus.add("Pending");
        applicationStatus.add("Back To Beneficiary");
        applicationStatus.add("Hold");
        applicationStatus.add("Verified");
        applicationStatus.add("Rejection");
        // The placeholder is repeated here to keep both lists the same length, so one spinner
        // position indexes both.
        applicationStatusID.add(getResources().getString(R.string.select_string));
        applicationStatusID.add("1");
        applicationStatusID.add("4");
        applicationStatusID.add("6");
        applicationStatusID.add("7");
        applicationStatusID.add("2");
        ArrayAdapter<String> spApplicationStatusAdapter = new ArrayAdapter<>(FarmerVerificationActivity.this, R.layout.spinner_item, R.id.customSpinnerItem, applicationStatus);
        spApplicationStatus.setAdapter(spApplicationStatusAdapter);
        spApplicationStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A real choice is recognised by comparing the row text with the placeholder
                // string, not by its position.
                if (!spApplicationStatus.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    // For example, choosing "Hold" at position 3 sets status to "Hold" and
                    // applicationStatusId to "6".
                    status = applicationStatus.get(i);
                    applicationStatusId = applicationStatusID.get(i);
                    // Each real selection fetches the reason list for that status. Changing status
                    // therefore drops any reasons ticked earlier once the response arrives.
                    getReasons();
                } else {
                    status = "";
                    applicationStatusId = "";
                    // Returning to the placeholder empties both reason lists, so the reason rule
                    // in updateValidation passes with nothing ticked.
                    reasons.clear();
                    reasonsId.clear();
                    txtReason.setText(getResources().getString(R.string.select_string));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The validators are rebuilt just before validate(), so they read the reason lists
                // as they are at click time.
                updateValidation();
                if (mAwesomeValidation.validate())
                    updateRegistrationStatus();
            }
        });
        llReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands over the current flag array and the reasonsId list itself, so ticks made
                // in the popup land directly in the fields used on submit.
                initiatePopUp(reasons, txtReason, llReason, checkSelected, reasonsId);
            }
        });
        // The log is requested once per screen creation. Its response appends to logs and does not
        // clear it first.
        GetVerificationLog();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Stamps the current time under "time" every time the screen comes back to the foreground.
        getSharedPreferences("user_details", MODE_PRIVATE)
                .edit()
                .putLong("time", System.currentTimeMillis())
                .apply();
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
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        // Cancel every request this screen queued
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(FarmerVerificationActivity.class);
            }
        });
        queue.stop();
    }

    private void updateValidation() {
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // Validates the reason field: it fails only when reasons were loaded but none is ticked,
        // and it then marks the field in red and moves focus to it.
        mAwesomeValidation.addValidation(FarmerVerificationActivity.this, R.id.txtReason, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                // A reason is required only when reasons are available
                if ((reasons.size() < 1 || (reasons.size() > 0 && reasonsId.size() >= 1))) {
                    return true;
                }
                return false;
            }

        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                //Set error message here. It doesn't pass the validations.
                TextView view = (TextView) validationHolder.getView();
                view.setError(validationHolder.getErrMsg());
                view.setTextColor(Color.RED);
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
            }

        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                //Clear error states.
                TextView view = (TextView) validationHolder.getView();
                view.setError(null);
                view.setTextColor(Color.BLACK);
            }
        }, R.string.err_reason);
        // Validates the status spinner by its displayed text and fails while the placeholder row
        // is showing.
        mAwesomeValidation.addValidation(FarmerVerificationActivity.this, R.id.spApplicationStatus, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                String string = ((Spinner) validationHolder.getView()).getSelectedItem().toString();
                if (!string.equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    return true;
                }
                return false;
            }

        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                //Set error message here. It doesn't pass the validations.
                TextView textView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                textView.setError(validationHolder.getErrMsg());
                textView.setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }

        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                //Clear error states.
                TextView textView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                textView.setError(null);
                textView.setTextColor(Color.BLACK);
            }
        }, R.string.err_sp_taluka);
    }

    private void updateRegistrationStatus() {
        // A new progress dialog is made for each submission and hidden in both the success and
        // error callbacks.
        customProgressDialogOne = new CustomProgressDialogOne(FarmerVerificationActivity.this);
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.farm-portal.example/app/APPData/ApplicationDetailSD.asmx/UpdateRegistrationVerification",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        customProgressDialogOne.hideCustomDialog();
                        JSONArray jsonArray;
                        JSONObject jsonObject;
                        try {
                            jsonArray = new JSONArray(response);
                            // Only the first element of the response array is read, and its
                            // "Message" is shown to the official.
                            jsonObject = jsonArray.getJSONObject(0);
                            Toast.makeText(FarmerVerificationActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                            // Copies the spinner label into the shared registration before
                            // finishing, so the screen the official returns to can show the new
                            // status.
                            registration.setStatus(spApplicationStatus.getSelectedItem().toString());
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A response that is not a JSON array, or whose first element has no
                            // "Message", gets the same alert as a network error, and the screen
                            // stays open.
                            Config.alertDialog(FarmerVerificationActivity.this, getResources().getString(R.string.err_internet1));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialogOne.hideCustomDialog();
                Config.alertDialog(FarmerVerificationActivity.this, getResources().getString(R.string.err_internet1));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                // Ticked keys are joined with "/". For example, ["3", "5"] becomes "3/5", and an
                // empty list becomes "".
                String reasonIds = TextUtils.join("/", reasonsId);
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("RegistrationID", registration.getRegistrationId());
                // The status is sent as the spinner label text such as "Verified", not as its
                // numeric id.
                params.put("RegistrationStatus", status);
                params.put("Remark", etRemark.getText().toString());
                params.put("ReasonID", reasonIds);
                // The update date is sent empty. The updater id falls back to "" when no UserId is
                // stored.
                params.put("UpdateOnDate", "");
                params.put("UpdateByRegID", sharedPreference.getString("UserId", ""));
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        // A 120-second timeout with a negative retry count, which Volley treats as no retries, so
        // each request is tried once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The class tag lets onDestroy cancel this request along with the others.
        stringRequest.setTag(FarmerVerificationActivity.class);
        queue.add(stringRequest);
    }

    /**
     * Shows a checkable list of spArrayList under llSp. checkSelected must have one slot per item.
     * Ticks are written straight into checkSelected and selectedIds and shown in txtSelection
     * through the adapter.
     */
    private void initiatePopUp(final ArrayList<Data> spArrayList, final TextView txtSelection, LinearLayout llSp, final Boolean[] checkSelected, final ArrayList<String> selectedIds) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.pop_up_window,
                (ViewGroup) findViewById(R.id.PopUpView));

        // The last argument makes the popup focusable, so its checkboxes and button take input.
        pw = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setTouchable(true);
        pw.setOutsideTouchable(false);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        final Button btnOk = layout.findViewById(R.id.btnOk);

        final CheckBox chkSelectAll = layout.findViewById(R.id.chkSelectAll);
        final ListView lv = layout.findViewById(R.id.dropDownList);
        // The adapter gets the same flag array, id list and select-all box, so single ticks and
        // select-all change the same state.
        adapter = new DropDownListAdapter(FarmerVerificationActivity.this, spArrayList, txtSelection, checkSelected, selectedIds, chkSelectAll);
        lv.setAdapter(adapter);
        chkSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Select-all rebuilds the id list from scratch so no key appears twice. Clearing
                // it empties the list and every flag.
                if (chkSelectAll.isChecked()) {
                    selectedIds.clear();
                    for (int i = 0; i < spArrayList.size(); i++) {
                        selectedIds.add(spArrayList.get(i).getKey());
                        checkSelected[i] = true;
                    }

                } else {
                    selectedIds.clear();
                    for (int i = 0; i < spArrayList.size(); i++) {
                        checkSelected[i] = false;
                    }

                }
                // Redraws the rows so their checkboxes match the rewritten flags.
                adapter.notifyDataSetChanged();

            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw.dismiss();
            }
        });

        pw.setContentView(layout);

        // Pre-ticks select-all when every item is already chosen. With zero reasons and zero
        // ticks, 0 == 0, so the box starts ticked.
        if (selectedIds.size() == spArrayList.size()) {
            chkSelectAll.setChecked(true);
        }
        // Drops the popup down from the reason row that was tapped.
        pw.showAsDropDown(llSp);
    }

    private void getReasons() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.farm-portal.example/app/APPData/ApplicationDetailSD.asmx/GetRegistrationStatusWiseReason",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Old reasons and ticks are cleared before parsing, so a failed parse
                        // leaves the lists empty rather than holding another status's reasons.
                        reasons.clear();
                        reasonsId.clear();
                        txtReason.setText(getResources().getString(R.string.select_string));
                        JSONArray jsonArray;
                        JSONObject jsonObject;
                        Data data;
                        try {
                            jsonArray = new JSONArray(response);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                // Each reason keeps the server's "KeyID" as its key, which is the
                                // value later sent in ReasonID, and "Value" as its display text.
                                data = new Data(jsonObject.getString("KeyID"), jsonObject.getString("Value"));
                                reasons.add(data);
                            }
                            // The flag array is sized to the new reason count so the popup's index
                            // i always has a slot.
                            checkSelected = new Boolean[reasons.size()];

                            for (int k = 0; k < checkSelected.length; k++) {
                                checkSelected[k] = false;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On a malformed reply the spinner goes back to the placeholder, which
                            // takes the listener's reset branch and clears the status fields.
                            spApplicationStatus.setSelection(0);
                            Toast.makeText(FarmerVerificationActivity.this, getResources().getString(R.string.err_internet1), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure never reaches the response listener, so the reason lists keep
                // whatever they held before this request.
                Toast.makeText(FarmerVerificationActivity.this, "Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                // getParams runs when Volley sends the request, so it reads applicationStatusId as
                // it is at send time.
                params.put("ApplicationStatusID", applicationStatusId);
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(FarmerVerificationActivity.class);
        queue.add(stringRequest);
    }

    private void GetVerificationLog() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.farm-portal.example/app/APPData/ApplicationDetailSD.asmx/GetFarmarVerificationLog",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray jsonArray;
                        JSONObject jsonObject;
                        ApplicationStatus log;
                        try {
                            jsonArray = new JSONArray(response);
                            // An empty log hides the log heading. Any entry shows it again inside
                            // the loop.
                            if (jsonArray.length() == 0) {
                                ((TextView) findViewById(R.id.txtApprovalLog)).setVisibility(View.GONE);
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ((TextView) findViewById(R.id.txtApprovalLog)).setVisibility(View.VISIBLE);
                                jsonObject = jsonArray.getJSONObject(i);
                                log = new ApplicationStatus();
                                // Each server row becomes one ApplicationStatus with date, updater
                                // name, hierarchy level, status, remark and reason.
                                log.setPreArvDate(jsonObject.getString("Date"));
                                log.setUpdatedBy(jsonObject.getString("FullName"));
                                log.setLevel(jsonObject.getString("Hierarchy"));
                                log.setPreStatus(jsonObject.getString("Status"));
                                log.setRemark(jsonObject.getString("Remark"));
                                log.setReason(jsonObject.getString("Reason"));
                                logs.add(log);
                            }
                            // A single refresh after the loop shows every appended entry at once.
                            verificationLogAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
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
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("RegistrationID", registration.getRegistrationId());
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(FarmerVerificationActivity.class);
        queue.add(stringRequest);
    }
}
