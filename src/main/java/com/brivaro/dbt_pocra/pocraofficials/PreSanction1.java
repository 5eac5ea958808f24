/*
 * Lets an official review one application held in MySingleton and post a new pre-sanction status
 * for it, with reasons, a GP code choice and a remark. onCreate fills the detail views and queues
 * Volley requests for the status list, the GP code list and the approval log; picking a real
 * status then fetches that status's reasons, which the user ticks in a popup. The spinners, the
 * reason popup and the validation share parallel label/ID lists plus the checkSelected and
 * reasonsId state, which must stay aligned with the reasons list. The Update button rebuilds the
 * validation rules and, only if they pass, posts the update, then changes or removes the shared
 * application and closes the screen. Every request carries this class as its tag so onDestroy can
 * cancel them.
 */
package com.brivaro.dbt_pocra.pocraofficials;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.brivaro.dbt_pocra.adapter.ApplicationStageAdapter;
import com.brivaro.dbt_pocra.adapter.DropDownListAdapter;
import com.brivaro.dbt_pocra.adapter.SpinnerAdapter;
import com.brivaro.dbt_pocra.data.ApplicationStatus;
import com.brivaro.dbt_pocra.data.Applications;
import com.brivaro.dbt_pocra.data.Data;
import com.brivaro.dbt_pocra.data.MySingleton;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
import com.brivaro.dbt_pocra.util.StringUTF8Request;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreSanction1 extends AppCompatActivity {
    /**
     * One queue per activity instance; every request is tagged with PreSanction1.class so
     * onDestroy can cancel them and stop this queue.
     */
    private RequestQueue queue;
    private TextView txtReason;
    private Spinner spApplicationStatus, spGpCode;
    /**
     * Each label list is paired index-for-index with an ID list, and both begin with the
     * R.string.select_string placeholder, so a spinner position indexes the ID list directly;
     * reasonsId instead holds only the keys currently ticked in the reasons popup.
     */
    private ArrayList<String> applicationStatus, applicationStatusID, reasonsId, gpCode, gpCodeID;
    /**
     * Reasons for the chosen status as key/value Data pairs, refilled by getReasons each time a
     * real status is picked.
     */
    private ArrayList<Data> reasons;
    private LinearLayout llReason;
    /**
     * applicationStatusId and gpCodeId are set by the spinner listeners and sent as form fields;
     * they stay null until a non-placeholder item is chosen.
     */
    private String applicationStatusId, applicationId, gpCodeId;
    private AwesomeValidation mAwesomeValidation;
    private PopupWindow pw;
    private DropDownListAdapter adapter;
    /**
     * Tick state for each entry in reasons, with the same length and order, recreated with every
     * reasons reply; shared with the popup adapter and read by updateValidation.
     */
    private Boolean[] checkSelected;
    private Applications application;
    private EditText etRemark;
    private CustomProgressDialogOne customProgressDialogOne;
    private SharedPreferences sharedPreference;
    private ApplicationStageAdapter applicationStageAdapter;
    /**
     * Rows of the approval log; the same list object is handed to applicationStageAdapter, so
     * appending here and notifying refreshes the RecyclerView.
     */
    private ArrayList<ApplicationStatus> logs;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.presanction1_layout);

        // Volley delivers replies on the main thread, so no reply can run before onCreate returns;
        // the spinner listeners set further down are therefore in place before any reply calls
        // setAdapter.
        queue = Volley.newRequestQueue(this);

        /*  Array List Of Application Status   */

        applicationStatus = new ArrayList<>();
        applicationStatusID = new ArrayList<>();

        /*   Array List Of Reasons  */

        reasons = new ArrayList<>();
        reasonsId = new ArrayList<>();

        /*   Array List Of Gp Code  */

        gpCode = new ArrayList<>();
        gpCodeID = new ArrayList<>();

        /*  Array List Of Application Stage   */

        logs = new ArrayList<>();

        /* Find View */

        Button button = findViewById(R.id.btnUpdate);

        etRemark = findViewById(R.id.etRemark);
        TextView txtName = findViewById(R.id.txtName);
        TextView txtActivityName = findViewById(R.id.txtActivityName);
        TextView txtComponentName = findViewById(R.id.txtComponentName);
        TextView txtSubComponentName = findViewById(R.id.txtSubComponentName);
        TextView txtAadhaarStatus = findViewById(R.id.txtAadhaarStatus);
        txtReason = findViewById(R.id.txtReason);
        spApplicationStatus = findViewById(R.id.spApplicationStatus);
        spGpCode = findViewById(R.id.spGpCode);
        llReason = findViewById(R.id.llReason);

        /* Shared Preference */

        sharedPreference = getSharedPreferences("user_details", MODE_PRIVATE);

        /*  Get Data Of Applications   */

        application = MySingleton.getInstance().application;

        /* Set Title of Action Bar */

        if (getSupportActionBar() != null) {
            // The title is the approval stage followed by the current status in parentheses, e.g.
            // stage "A" and status "B" give "A(B)".
            getSupportActionBar().setTitle(application.getApprovalStages() + "(" + application.getAPPStatus() + ")");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Captured once here; every request body reads this field when Volley builds it.
        applicationId = application.getApplicationID();

        /*  Set Data On Text View   */

        txtName.setText(application.getRegisterName());
        txtComponentName.setText(application.getComponent());
        txtActivityName.setText(application.getActivity());
        txtSubComponentName.setText(application.getSubComponentName());
        txtAadhaarStatus.setText(application.getLinkStatus());

        RecyclerView recyclerViewApprovalLog = findViewById(R.id.rcApprovalLog);
        recyclerViewApprovalLog.setNestedScrollingEnabled(false);
        recyclerViewApprovalLog.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is created over the still-empty logs list before the log request is queued,
        // so the reply can fill that list in place.
        applicationStageAdapter = new ApplicationStageAdapter(this, logs);
        applicationStageAdapter.flag = true;
        recyclerViewApprovalLog.setAdapter(applicationStageAdapter);

        /* Get Method Call  For Get Application Status   */

        getApplicationStatus();

        /* Get Method call For Get GP Code   */

        getGPCode();

        /*Setting Listener on Application Status Spinner    */

        spApplicationStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions match applicationStatusID indexes because both lists start
                // with the placeholder. Picking a real status stores its ID and refetches its
                // reasons, while the placeholder clears the reasons and ticked IDs so no choice
                // from an earlier status survives; setAdapter in getApplicationStatus selects
                // position 0, so this branch runs once on load.
                if (!spApplicationStatus.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    applicationStatusId = applicationStatusID.get(position);
                    getReasons();
                } else {
                    reasons.clear();
                    reasonsId.clear();
                    txtReason.setText(getResources().getString(R.string.select_string));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        /*Setting Listener on GP Code Spinner    */

        spGpCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a real entry updates gpCodeId; going back to the placeholder keeps the last
                // value, but the spinner rule in updateValidation then blocks the update.
                if (!spGpCode.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string)))
                    gpCodeId = gpCodeID.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Update  Button Click Listener

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Rules are rebuilt on every click so the optional remark rule follows the reasons
                // ticked right now.
                updateValidation();

                if (mAwesomeValidation.validate())
                    updateApplicationStatus();

            }
        });

        // Reasons layout opens the multi-select reasons popup

        llReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the live fields, so ticks made in the popup land directly in reasonsId
                // and checkSelected.
                initiatePopUp(reasons, txtReason, llReason, checkSelected, reasonsId);
            }
        });

        // Get Method  For Application Approval Log

        getDataApprovalLog();

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Stores the resume time in milliseconds under "time" in the user_details preferences.
        sharedPreference.edit().putLong("time", System.currentTimeMillis()).apply();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button acts like the back button
        int id = item.getItemId();

        if (id == android.R.id.home) {

            // The Up arrow follows the same path as the hardware back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog exists only after an update has been started.
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        // Every request in this class is tagged with PreSanction1.class, so getTag is non-null
        // here and the filter drops all pending requests, whose listeners then are not called on a
        // destroyed activity.
        queue.cancelAll(new RequestQueue.RequestFilter() {

            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(PreSanction1.class);
            }
        });
        // The queue belongs to this activity alone, so stopping it also halts its dispatcher
        // threads.
        queue.stop();

    }

    // Validation Of Update Button

    private void updateValidation() {
        // A fresh instance discards the rules added on earlier clicks.
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        for (int i = 0; i < reasons.size(); i++) {
            // A remark with at least one non-whitespace character is required only when a reason
            // whose text is Other or Others, in any case, is ticked. Once reasons are loaded,
            // checkSelected has one slot per reason; with none loaded the loop does not run, so a
            // null checkSelected is never read.
            if (reasons.get(i).getValue().equalsIgnoreCase("Others") || reasons.get(i).getValue().equalsIgnoreCase("Other"))
                if (checkSelected[i])
                    mAwesomeValidation.addValidation(this, R.id.etRemark, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_remark);
        }

        mAwesomeValidation.addValidation(this, R.id.txtReason, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                // Passes when the status has no reasons or at least one is ticked; e.g. three
                // reasons loaded and none ticked gives false || false, so err_reason is shown.
                return reasons.size() < 1 || reasonsId.size() >= 1;
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                // Puts the error on the reason text, turns it red and moves focus there; the view
                // is made focusable first so requestFocus can take effect.
                TextView v = (TextView) validationHolder.getView();
                v.setError(validationHolder.getErrMsg());
                v.setTextColor(Color.RED);
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView v = (TextView) validationHolder.getView();
                v.setError(null);
                // Reset clears the error and returns the colour to black.
                v.setTextColor(Color.BLACK);

            }
        }, R.string.err_reason);

        mAwesomeValidation.addValidation(this, R.id.spGpCode, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                Spinner s = (Spinner) validationHolder.getView();
                // Fails when no adapter has been set, as after a failed list request, because the
                // selected item is then null; it also fails while the placeholder is still chosen.
                return s.getSelectedItem() != null && !s.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                // The error is drawn on the spinner's selected row view, which can be null before
                // the spinner has laid out an item, hence the early return.
                TextView v = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (v == null) return;
                v.setError(validationHolder.getErrMsg());
                v.setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();

            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView v = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (v == null) return;
                v.setError(null);
                v.setTextColor(Color.BLACK);

            }
        }, R.string.err_sp_taluka);

        mAwesomeValidation.addValidation(this, R.id.spApplicationStatus, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                Spinner s = (Spinner) validationHolder.getView();
                // The same rule as for the GP spinner: a non-null selection that is not the
                // placeholder.
                return s.getSelectedItem() != null && !s.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                TextView v = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (v == null) return;
                v.setError(validationHolder.getErrMsg());
                v.setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();


            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView v = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (v == null) return;
                v.setError(null);
                v.setTextColor(Color.BLACK);

            }
        }, R.string.err_sp_taluka);

    }

    // For Send Data On Server  For Update Pre Sanction

    private void updateApplicationStatus() {
        // The dialog stays up until either listener hides it.
        customProgressDialogOne = new CustomProgressDialogOne(this);
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.service.example/app/APPData/ApplicationDetailSD.asmx/UpdatePreDeskOne", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                customProgressDialogOne.hideCustomDialog();
                try {
                    // The reply is a JSON array whose first object carries a Message shown to the
                    // user.
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    Toast.makeText(PreSanction1.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                    // For any status ID other than "5", the shared application object takes the
                    // chosen spinner label as its new status; for "5" it is removed from the
                    // singleton's applications list instead.
                    if (!applicationStatusId.equalsIgnoreCase("5"))
                        application.setAPPStatus(spApplicationStatus.getSelectedItem().toString());
                    else
                        MySingleton.getInstance().applications.remove(application);
                    // The screen closes only after a parsed reply; on a JSON failure it stays open
                    // so the user can try again.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(PreSanction1.this, "Unable to update application status", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
             customProgressDialogOne.hideCustomDialog();
                // Network or server errors show an alert dialog rather than a toast, and the
                // screen stays open.
                Config.alertDialog(PreSanction1.this, getResources().getString(R.string.err_internet1));

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                // Hashtable rejects null values with a NullPointerException, so
                // applicationStatusId and gpCodeId must be set before this runs; the rules on both
                // spinners only pass once a real item has set each one.
                Map<String, String> params = new Hashtable<String, String>();
                // Ticked reason keys are joined by slashes, e.g. ["4","7"] becomes "4/7", and an
                // empty list gives an empty string.
                String reasonIds = TextUtils.join("/", reasonsId);
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                // Falls back to an empty string when no UserId is saved.
                params.put("UserId", sharedPreference.getString("UserId", ""));
                params.put("ApplicationID", applicationId);
                params.put("ApplicationStatusID", applicationStatusId);
                params.put("ReasonID", reasonIds);
                params.put("LogDetails", etRemark.getText().toString());
                params.put("ApplicationMeetingID", gpCodeId);
                params.put("Lang",getResources().getString(R.string.lang));
                return params;
            }
        };
        // A 120000 ms socket timeout with the default backoff multiplier; every request in this
        // class uses the same policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(PreSanction1.class);
        queue.add(stringRequest);
    }

    //Drop Down

    private void initiatePopUp(ArrayList<Data> reasons, final TextView txtReason, LinearLayout llReason, Boolean[] checkSelected,
                               final ArrayList<String> reasonsId) {

        //inflate a custom view
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.pop_up_window, (ViewGroup) findViewById(R.id.PopUpView));

        //initialize pop up window
        pw = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setBackgroundDrawable(new BitmapDrawable());

        pw.setTouchable(true);
        // Outside touches do not close the popup; btnOk dismisses it.
        pw.setOutsideTouchable(false);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //get the view button and listview from custom view
        Button btnOk = layout.findViewById(R.id.btnOk);
        final CheckBox chkSelectAll = layout.findViewById(R.id.chkSelectAll);
        ListView listView = layout.findViewById(R.id.dropDownList);

        //set list adapter for the drop down list

        adapter = new DropDownListAdapter(this, reasons, txtReason, checkSelected, reasonsId, chkSelectAll);
        // The adapter shares reasons, checkSelected and reasonsId with this activity and also gets
        // the select-all box.
        listView.setAdapter(adapter);
        chkSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Select-all rebuilds reasonsId from scratch so no key is listed twice, e.g. with
                // reasons keyed 1, 2, 3 and 2 already ticked it becomes [1, 2, 3]; unticking it
                // empties reasonsId and clears every slot.
                if (chkSelectAll.isChecked()) {
                    reasonsId.clear();
                    for (int i = 0; i < reasons.size(); i++) {
                        reasonsId.add(reasons.get(i).getKey());
                        checkSelected[i] = true;
                    }
                } else {
                    reasonsId.clear();
                    for (int i = 0; i < reasons.size(); i++)
                        checkSelected[i] = false;
                }
               // Redraws the rows so every checkbox shows the new state.
               adapter.notifyDataSetChanged();
            }
        });

        //button function
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //dismiss the pop up
                pw.dismiss();
            }
        });

        pw.setContentView(layout);

        // The box starts ticked when every reason is already ticked; with no reasons loaded both
        // sizes are 0, so it starts ticked then too.
        if (reasonsId.size() == reasons.size())
            chkSelectAll.setChecked(true);

        // The popup opens anchored below the reason row.
        pw.showAsDropDown(llReason);
    }

    // Method Call For Get Reasons Of Selected Application Status

    private void getReasons() {
         StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.service.example/app/APPData/CommanAPI.asmx/GetApplicationStatusWiseReason", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The old reasons and ticks are cleared before parsing, so choices from the
                // previous status do not carry over even when the new reply cannot be parsed.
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
                    // A new Boolean[] holds nulls, so each slot is set to false; updateValidation
                    // unboxes these values, and a null would throw.
                    checkSelected = new Boolean[reasons.size()];

                    for (int i = 0; i < checkSelected.length; i++)
                        checkSelected[i] = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Resetting the status spinner to the placeholder runs its listener's
                    // placeholder branch, and the status rule then blocks an update until a status
                    // is picked again.
                    spApplicationStatus.setSelection(0);
                    Toast.makeText(PreSanction1.this, getResources().getString(R.string.err_internet1), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure leaves the reasons lists as they were before this request.
                Toast.makeText(PreSanction1.this, "Check Your Internet Connection", Toast.LENGTH_SHORT).show();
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
                // ApprovalStageID is always sent as "3" from this screen.
                params.put("ApprovalStageID", "3");
                // Read when Volley builds the body, so it carries the status stored by the spinner
                // listener that called getReasons.
                params.put("ApplicationStatusID", applicationStatusId);
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(PreSanction1.class);
        queue.add(stringRequest);
    }

    // Method Call For Get Application Status

    private void getApplicationStatus() {
         StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.service.example/app/APPData/CommanAPI.asmx/GetPreSanctionApplicationStatus", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The lists are rebuilt with the placeholder at index 0 so spinner positions
                    // line up with applicationStatusID.
                    applicationStatus.clear();
                    applicationStatus.add(getResources().getString(R.string.select_string));
                    applicationStatusID.clear();
                    applicationStatusID.add(getResources().getString(R.string.select_string));
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        applicationStatus.add(jsonObject.getString("Value"));
                        applicationStatusID.add(jsonObject.getString("KeyID"));
                    }

                    // Setting the adapter selects position 0 and runs the listener with the
                    // placeholder; on a JSON error no adapter is set, and the status rule fails on
                    // the null selection.
                    spApplicationStatus.setAdapter(new SpinnerAdapter(PreSanction1.this, applicationStatus));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PreSanction1.this, "Check Your Internet Connection", Toast.LENGTH_SHORT).show();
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
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(PreSanction1.class);
        queue.add(stringRequest);
    }

    //Method Call For Get GP Code

    private void getGPCode() {
         StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.service.example/app/APPData/CommanAPI.asmx/GetGPCodeVCRMCMeetingDate", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The same placeholder-first layout as the status lists, so spinner positions
                    // index gpCodeID.
                    gpCode.clear();
                    gpCode.add(getResources().getString(R.string.select_string));
                    gpCodeID.clear();
                    gpCodeID.add(getResources().getString(R.string.select_string));
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        gpCode.add(jsonObject.getString("Value"));
                        gpCodeID.add(jsonObject.getString("KeyID"));
                    }

                    spGpCode.setAdapter(new SpinnerAdapter(PreSanction1.this, gpCode));

                } catch (JSONException e) {
                    // A parse failure leaves the GP spinner without an adapter, so an update
                    // cannot pass validation.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PreSanction1.this, "Check Your Internet Connection", Toast.LENGTH_SHORT).show();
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
                params.put("ApplicationID", applicationId);
                params.put("Lang",getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(PreSanction1.class);
        queue.add(stringRequest);
    }

    // Method Call For Get Application Approval Log

    private void getDataApprovalLog() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.service.example/app/APPData/ApplicationDetailSD.asmx/GetDataApprovalLog", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONArray jsonArray = new JSONArray(response);
                    // An empty log hides the approval-log heading; each row shows it again.
                    if (jsonArray.length() == 0)
                        findViewById(R.id.txtApprovalLog).setVisibility(View.GONE);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        findViewById(R.id.txtApprovalLog).setVisibility(View.VISIBLE);
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ApplicationStatus applicationStatus = new ApplicationStatus();
                        applicationStatus.setPreArvDate(jsonObject.getString("Date"));
                        applicationStatus.setUpdatedBy(jsonObject.getString("UpdatedBy"));
                        applicationStatus.setLevel(jsonObject.getString("Hierarchy"));
                        applicationStatus.setPreStage(jsonObject.getString("Stage"));
                        applicationStatus.setPreStatus(jsonObject.getString("Status"));
                        applicationStatus.setRemark(jsonObject.getString("Remark"));
                        applicationStatus.setReason(jsonObject.getString("Reason"));
                        // Rows are appended, not replaced; the log is fetched once from onCreate,
                        // so the list starts empty.
                        logs.add(applicationStatus);
                    }

                    // One notify after the loop redraws the shared logs list.
                    applicationStageAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the heading is hidden and no rows are added.
                findViewById(R.id.txtApprovalLog).setVisibility(View.GONE);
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
                params.put("ApplicationID", applicationId);
                params.put("Lang",getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(PreSanction1.class);
        queue.add(stringRequest);
    }
}
