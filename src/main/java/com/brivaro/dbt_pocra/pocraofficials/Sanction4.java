/*
 * Shows one application at a desk-level approval screen and sends the officer's sanction decision
 * to the server, with local database copies used when the network fails. onCreate reads the
 * application from MySingleton, fills the header fields and starts four independent POST requests
 * for the status list, the beneficiary documents, the inspection reports and the approval log.
 * Picking a status in the spinner fetches that status's reasons, which the officer ticks in a
 * popup. The update button validates the form and calls updateSanctionDesk4. If that call fails,
 * the decision is queued in DatabaseHandler4 and the ConnectivityReceiver service is started.
 * Every request carries the Sanction4.class tag, so onDestroy can cancel any still pending.
 */
package com.brivaro.dbt_pocra.pocraofficials;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.android.volley.RetryPolicy;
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
import com.brivaro.dbt_pocra.adapter.DocumentAdapter;
import com.brivaro.dbt_pocra.adapter.DropDownListAdapter;
import com.brivaro.dbt_pocra.adapter.SpinnerAdapter;
import com.brivaro.dbt_pocra.data.ApplicationStatus;
import com.brivaro.dbt_pocra.data.Applications;
import com.brivaro.dbt_pocra.data.Data;
import com.brivaro.dbt_pocra.data.Document;
import com.brivaro.dbt_pocra.data.Item;
import com.brivaro.dbt_pocra.data.MySingleton;
import com.brivaro.dbt_pocra.data.UpdateSanction;
import com.brivaro.dbt_pocra.database.DatabaseHandler3;
import com.brivaro.dbt_pocra.database.DatabaseHandler4;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.ConnectivityReceiver;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
import com.brivaro.dbt_pocra.util.StringUTF8Request;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sanction4 extends AppCompatActivity {
    private TextView txtReason, txtBenAmount, txtInspectorAmount;
    private LinearLayout llReason, llInspectionError;
    private EditText  etRemark;
    private PopupWindow pw;
    private RequestQueue queue;
    private Spinner spApplicationStatus;
    /**
     * Status labels for the spinner, parallel by position to applicationStatusID. Index 0 always
     * holds the select_string placeholder, so a spinner position can be used directly as an index
     * into both lists.
     */
    private ArrayList<String> applicationStatus = new ArrayList<>();
    private ArrayList<String> applicationStatusID = new ArrayList<>();
    /**
     * Keys of the reasons currently ticked. The popup's select-all box and the DropDownListAdapter
     * both edit this list, and it is sent to the server joined with "/".
     */
    private ArrayList<String> reasonsId = new ArrayList<>();
    private ArrayList<Data> reasons = new ArrayList<>();
    private DropDownListAdapter adapter;
    /**
     * Tick state for each entry of reasons, by the same index. getReasons replaces it with an
     * all-false array of the new length each time reasons load.
     */
    private Boolean[] checkSelected1;
    private AwesomeValidation mAwesomeValidation;
    /**
     * Id of the last non-placeholder status picked in the spinner; null until one has been picked.
     * It drives the update button's rules and is sent as ApplicationStatusID.
     */
    private String applicationStatusId;
    /**
     * Beneficiary documents shown in rcBenDocument; refilled by getWorkCompletionUpdatedData from
     * the server or the local cache.
     */
    private ArrayList<Document> documents = new ArrayList<>();

    private DocumentAdapter documentAdapter;

    /**
     * Inspection reports shown in rcInspectionReport. This same list object is handed to
     * MySingleton when WorkCompletionUpdation is opened, and its size decides which update rule
     * applies.
     */
    private ArrayList<Document> reports = new ArrayList<>();

    private DocumentAdapter reportAdapter;

    private ArrayList<ApplicationStatus> logs = new ArrayList<>();

    private ApplicationStageAdapter applicationStageAdapter;

    /**
     * Application being reviewed, taken from MySingleton; success handling in updateSanctionDesk4
     * changes it or removes it from the shared list.
     */
    private Applications application;

    /**
     * "user_details" preferences: UserId is sent as the updater's id, and onPostResume writes a
     * "time" stamp here.
     */
    private SharedPreferences sharedPreference;
    /**
     * Progress dialog for the update call; updateSanctionDesk4 replaces it on each call, and
     * onDestroy hides whichever one is current.
     */
    private CustomProgressDialogOne customProgressDialogOne;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sanction);
        customProgressDialogOne = new CustomProgressDialogOne(this);
        this.sharedPreference = this.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        // MySingleton's application must be set before this activity starts, because its getters
        // are read right away to fill the title and the fields.
        application = MySingleton.getInstance().application;
        this.queue = Volley.newRequestQueue(this);
        if (getSupportActionBar() != null) {
            // The title joins approval stage and status, so "X" and "Y" read as "X(Y)".
            getSupportActionBar().setTitle(application.getApprovalStages()+"(" + application.getAPPStatus() + ")");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        spApplicationStatus = (Spinner) findViewById(R.id.spApplicationStatus);
        Button btnUpdate = (Button) findViewById(R.id.btnUpdate);
        Button btnAddReport = (Button) findViewById(R.id.txtAddReport);
        txtReason = (TextView) findViewById(R.id.txtReason);
        txtBenAmount = (TextView) findViewById(R.id.txtBenAmount);
        txtInspectorAmount = (TextView) findViewById(R.id.txtInspectorAmount);
        TextView txtName = (TextView) findViewById(R.id.txtName);
        TextView txtActivityName = (TextView) findViewById(R.id.txtActivityName);
        TextView txtComponentName = (TextView) findViewById(R.id.txtComponentName);
        TextView txtSubComponentName = (TextView) findViewById(R.id.txtSubComponentName);
        TextView txtAadhaarStatus = (TextView) findViewById(R.id.txtAadhaarStatus);
        TextView txtDistance = (TextView) findViewById(R.id.txtDistance);
        TextView txtView = (TextView) findViewById(R.id.txtView);
        etRemark = (EditText) findViewById(R.id.etRemark);
        llReason = (LinearLayout) findViewById(R.id.llReason);
        llInspectionError = (LinearLayout) findViewById(R.id.llInspectionError);
        LinearLayout llApproval = (LinearLayout) findViewById(R.id.llApproval);
        RecyclerView rcBenDocument = (RecyclerView) findViewById(R.id.rcBenDocument);
        RecyclerView rcInspectionReport = (RecyclerView) findViewById(R.id.rcInspectionReport);
        ImageView imgInspectionError = (ImageView) findViewById(R.id.imgInspectionError);

        txtBenAmount.setText(application.getRequestAmount());
        txtInspectorAmount.setText(application.getInspectorAmount());
        txtName.setText(application.getRegisterName());
        txtActivityName.setText(application.getActivity() + " - " + application.getActivityCode());
        txtComponentName.setText(application.getComponent());
        txtSubComponentName.setText(application.getSubComponentName());
        txtAadhaarStatus.setText(application.getLinkStatus());
        txtDistance.setText(application.getCoordinatesDifference());
        rcBenDocument.setLayoutManager(new LinearLayoutManager(this));
        rcBenDocument.setNestedScrollingEnabled(false);
        documentAdapter = new DocumentAdapter(this, documents);
        documentAdapter.flag =1;
        rcBenDocument.setAdapter(documentAdapter);

        rcInspectionReport.setLayoutManager(new LinearLayoutManager(this));
        rcInspectionReport.setNestedScrollingEnabled(false);
        reportAdapter = new DocumentAdapter(this, reports);
        reportAdapter.flag = 1;
        reportAdapter.report = true;
        rcInspectionReport.setAdapter(reportAdapter);

        Config.isNetworkEnabled(this);

        RecyclerView rcApprovalLog = (RecyclerView) findViewById(R.id.rcApprovalLog);
        rcApprovalLog.setNestedScrollingEnabled(false);
        rcApprovalLog.setLayoutManager(new LinearLayoutManager(this));
        applicationStageAdapter = new ApplicationStageAdapter(this, logs);
        applicationStageAdapter.flag = true;
        rcApprovalLog.setAdapter(applicationStageAdapter);

        // Spinner positions line up with applicationStatusID because both lists are built together
        // with the placeholder at index 0.
        spApplicationStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (!spApplicationStatus.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    // Status "5" with no inspector amount shows and focuses the inspection error
                    // panel, but the id is still stored and reasons are still fetched below.
                    if (applicationStatusID.get(pos).equalsIgnoreCase("5") && txtInspectorAmount.getText().toString().equalsIgnoreCase("")) {
                        llInspectionError.setVisibility(View.VISIBLE);
                        llInspectionError.setFocusable(true);
                        llInspectionError.setFocusableInTouchMode(true);
                        llInspectionError.requestFocus();
                    }
                    applicationStatusId = applicationStatusID.get(pos);
                    // Reasons depend on the chosen status, so each new pick starts a fresh
                    // request, and its response replaces the reasons and ticks from the last pick.
                    getReasons();
                } else {
                    // Going back to the placeholder drops the reasons and ticked keys so a later
                    // update does not send reasons from an earlier status.
                    reasons.clear();
                    reasonsId.clear();
                    txtReason.setText(getResources().getString(R.string.select_string));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        llReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkSelected1 is read when the popup opens, not when the listener is set, so
                // the popup always gets the array that matches the latest reasons.
                initiatePopUp(reasons, txtReason, llReason, checkSelected1, reasonsId);
            }
        });

        btnAddReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Sanction4.this, WorkCompletionUpdation.class);
                // The singleton is given this same list object, so onPostResume refreshes
                // reportAdapter when the user comes back.
                MySingleton.getInstance().reports = reports;
                startActivity(intent);
            }
        });

        txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing happens when the application has no inspection document path; otherwise
                // the path is appended to the portal URL and opened through Config.startViewer.
                if (application.getInsPectionDoc() != null && !application.getInsPectionDoc().equalsIgnoreCase("")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/app" + application.getInsPectionDoc()));
                    Config.startViewer(Sanction4.this, browserIntent);
                }

            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The validator is rebuilt on each click because which rules apply depends on the
                // reasons and ticks at that moment.
                validation();
                if (mAwesomeValidation.validate()) {
                    if (reports.size() > 0) {
                        // With reports present, only status "5" with both the inspector amount and
                        // the trimmed requested amount empty is held back to show the error panel;
                        // any other case is submitted.
                        if (applicationStatusId.equalsIgnoreCase("5") && txtInspectorAmount.getText().toString().equalsIgnoreCase("") && txtBenAmount.getText().toString().trim().equalsIgnoreCase("")) {
                            llInspectionError.setVisibility(View.VISIBLE);
                            llInspectionError.setFocusable(true);
                            llInspectionError.setFocusableInTouchMode(true);
                            llInspectionError.requestFocus();
                        } else {
                            updateSanctionDesk4();
                        }
                    } else {
                        // Without any inspection report, only status "2" may be submitted; every
                        // other status shows an alert instead.
                        if (applicationStatusId.equalsIgnoreCase("2")){
                            updateSanctionDesk4();
                        }else {
                            Config.alertDialog(Sanction4.this,"Inspection report Required");
                        }

                    }

                }
            }
        });
        imgInspectionError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llInspectionError.setVisibility(View.GONE);
                // Resetting the spinner to the placeholder, when this changes the selection, runs
                // the placeholder branch of the listener above and clears the reasons.
                spApplicationStatus.setSelection(0);
            }
        });
        // The four requests run in parallel and their responses can arrive in any order; each one
        // fills only its own list and view.
        getApplicationStatus();
        getWorkCompletionUpdatedData();
        getDataInspectionDetails();
        getDataApprovalLog();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_navigation, menu);//Menu Resource, Menu
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                // Refresh reloads only the documents and inspection reports; the status list and
                // approval log keep what onCreate loaded.
                getWorkCompletionUpdatedData();
                getDataInspectionDetails();
                return true;
            case R.id.lng_English:
                Config.setLanguageEnglish(this);
                return true;
            case R.id.lng_Marathi:
                Config.setLanguageMarathi(this);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return (super.onOptionsItemSelected(item));
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs on every return to this screen, including the first one after onCreate, so the
        // documents are requested again at that point as well.
        reportAdapter.notifyDataSetChanged();
        getWorkCompletionUpdatedData();
        // The inspector amount is read again from the shared application because other screens
        // work on that same object.
        txtInspectorAmount.setText(application.getInspectorAmount());
        // Saves the current time in milliseconds under "time" each time the screen resumes.
        sharedPreference.edit().putLong("time", System.currentTimeMillis()).apply();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        // Only requests tagged with Sanction4.class are cancelled, which covers every request this
        // activity adds; the queue is stopped after that.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(Sanction4.class);
            }
        });
        queue.stop();
    }

    private void validation() {
        // Builds the validator from scratch: a remark rule if needed, then a reason rule and a
        // status rule.
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        for (int i = 0; i < reasons.size(); i++) {
            // The remark becomes required only when a reason whose value is "Others" or "Other"
            // (any case) is ticked; checkSelected1 is indexed in parallel with reasons.
            if ((reasons.get(i).getValue().equalsIgnoreCase("Others") || reasons.get(i).getValue().equalsIgnoreCase("Other")) && checkSelected1[i]) {
                // The pattern needs at least one non-whitespace character, so "   " fails and "
                // ok" passes.
                mAwesomeValidation.addValidation(this, R.id.etRemark, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_remark);
            }
        }
        mAwesomeValidation.addValidation(this, R.id.txtReason, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                // Passes when no reasons were loaded for the status; with, say, 3 reasons loaded
                // and none ticked, reasonsId is empty and the check fails, turning txtReason red
                // with the err_reason message.
                if (reasons.size() >= 1) {
                    if (reasonsId.size() < 1) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                ((TextView) validationHolder.getView()).setError(validationHolder.getErrMsg());
                ((TextView) validationHolder.getView()).setTextColor(Color.RED);
                ((TextView) validationHolder.getView()).setFocusable(true);
                ((TextView) validationHolder.getView()).setFocusableInTouchMode(true);
                ((TextView) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                ((TextView) validationHolder.getView()).setError(null);
                ((TextView) validationHolder.getView()).setTextColor(Color.BLACK);
            }
        }, R.string.err_reason);


        mAwesomeValidation.addValidation(this, R.id.spApplicationStatus, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                // Fails on a null selection or on the placeholder text, so a real status must be
                // picked before anything is sent.
                if (((Spinner) validationHolder.getView()).getSelectedItem() == null || ((Spinner) validationHolder.getView()).getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    return false;
                } else {
                    return true;
                }
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                // The spinner may have no selected view yet, such as before its adapter is set, so
                // marking the error is skipped in that case.
                if (((Spinner) validationHolder.getView()).getSelectedView() == null) return;
                ((TextView) ((Spinner) validationHolder.getView()).getSelectedView()).setError(validationHolder.getErrMsg());
                ((TextView) ((Spinner) validationHolder.getView()).getSelectedView()).setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                if (((Spinner) validationHolder.getView()).getSelectedView() == null) return;
                ((TextView) ((Spinner) validationHolder.getView()).getSelectedView()).setError(null);
                ((TextView) ((Spinner) validationHolder.getView()).getSelectedView()).setTextColor(Color.BLACK);
            }
        }, R.string.err_sp_taluka);
    }

    /**
     * Shows a multi-select dropdown under view. checkSelected and arrayList are shared with the
     * DropDownListAdapter, so ticks made in the popup end up in the caller's arrays with no copy
     * back.
     */
    private void initiatePopUp(ArrayList<Data> items, TextView textView, LinearLayout view, Boolean[] checkSelected, ArrayList<String> arrayList) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.pop_up_window, (ViewGroup) this.findViewById(R.id.PopUpView));
        pw = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setTouchable(true);
        pw.setOutsideTouchable(false);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        Button btnOk = (Button) layout.findViewById(R.id.btnOk);
        CheckBox chkSelectAll = (CheckBox) layout.findViewById(R.id.chkSelectAll);
        ListView dropDownList = (ListView) layout.findViewById(R.id.dropDownList);

        // The adapter is given textView and the select-all box, so it can update the shown text
        // and that box as items are ticked.
        adapter = new DropDownListAdapter(this, items, textView, checkSelected, arrayList, chkSelectAll);
        dropDownList.setAdapter(adapter);

        chkSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all rebuilds arrayList from every item's key in list order, so no key is
                // added twice; unticking it clears the list and every flag.
                if (chkSelectAll.isChecked()) {
                    arrayList.clear();
                    for (int i = 0; i < items.size(); i++) {
                        arrayList.add(items.get(i).getKey());
                        checkSelected[i] = true;
                    }
                } else {
                    arrayList.clear();
                    for (int i = 0; i < items.size(); i++) {
                        checkSelected[i] = false;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
        pw.setContentView(layout);
        // The select-all box starts checked when every item is already chosen. With no items both
        // sizes are 0, so it also starts checked.
        if (arrayList.size() == items.size()) {
            chkSelectAll.setChecked(true);
        }
        pw.showAsDropDown(view);
    }

    /**
     * Loads the reasons for applicationStatusId at approval stage "3" into reasons and resets
     * checkSelected1 to match.
     */
    private void getReasons() {
        com.brivaro.dbt_pocra.util.StringUTF8Request postRequest = new com.brivaro.dbt_pocra.util.StringUTF8Request(Request.Method.POST, "https://portal.example/app/APPData/CommanAPI.asmx/GetApplicationStatusWiseReason",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Old reasons, ticks and the label are reset before parsing, so a failed
                        // parse leaves an empty list rather than reasons from the previous status.
                        reasons.clear();
                        reasonsId.clear();
                        txtReason.setText(getResources().getString(R.string.select_string));
                        try {
                            JSONArray jsonarray = new JSONArray(response);
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                Data data = new Data(jsonobject.getString("KeyID"), jsonobject.getString("Value"));
                                reasons.add(data);
                            }
                            // A fresh array is made because the reason count can change between
                            // statuses; for 4 reasons it is {false, false, false, false}.
                            checkSelected1 = new Boolean[reasons.size()];
                            for (int i = 0; i < checkSelected1.length; i++) {
                                checkSelected1[i] = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A bad response puts the spinner back on the placeholder, which in
                            // turn clears the reasons through the selection listener.
                            spApplicationStatus.setSelection(0);
                            Toast.makeText(Sanction4.this, getResources().getString(R.string.err_internet1), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(Sanction4.this, "Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey",getResources().getString(R.string.security_key));
                params.put("ApprovalStageID", "3");
                params.put("ApplicationStatusID", applicationStatusId);
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        int socketTimeout = 120000;//120 seconds
        // Each call waits up to 120 seconds; with -1 as the retry count, Volley's
        // DefaultRetryPolicy makes no second attempt after a timeout.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        // This tag is what onDestroy matches when it cancels pending requests.
        postRequest.setTag(Sanction4.class);
        queue.add(postRequest);

    }

    /**
     * Fills the spinner with the statuses from the server and refreshes the local status cache, or
     * fills it from that cache when the request fails.
     */
    private void getApplicationStatus() {
        com.brivaro.dbt_pocra.util.StringUTF8Request postRequest = new com.brivaro.dbt_pocra.util.StringUTF8Request(Request.Method.POST, "https://portal.example/app/APPData/CommanAPI.asmx/GetPreSanctionApplicationStatus",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Both lists are rebuilt together with the placeholder first, which
                            // keeps spinner positions and ids aligned.
                            applicationStatus.clear();
                            applicationStatus.add(getResources().getString(R.string.select_string));
                            applicationStatusID.clear();
                            applicationStatusID.add(getResources().getString(R.string.select_string));
                            JSONArray jsonarray = new JSONArray(response);
                            DatabaseHandler4 localStatuses = new DatabaseHandler4(Sanction4.this);
                            // The cache is emptied and then refilled item by item, so after a full
                            // parse it holds only the statuses from this response.
                            localStatuses.deleteAllPaymentStatus();
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                applicationStatus.add(jsonobject.getString("Value"));
                                applicationStatusID.add(jsonobject.getString("KeyID"));
                                localStatuses.addPaymentStatus(new Item(jsonobject.getString("KeyID"), jsonobject.getString("Value")));
                            }
                            // An extra "Back To Beneficiary" entry with id "20" is always added
                            // last. For 3 statuses from the server, the spinner shows 5 items and
                            // "20" sits at position 4.
                            applicationStatus.add("Back To Beneficiary");
                            applicationStatusID.add("20");
                            spApplicationStatus.setAdapter(new SpinnerAdapter(Sanction4.this, applicationStatus));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(Sanction4.this, "Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                        // Offline path: the same list is built from the cached statuses, so the
                        // spinner has the same layout as online, with the placeholder first and
                        // the "20" entry last.
                        ArrayList<Item> items = new DatabaseHandler4(Sanction4.this).getAllPaymentStatus();
                        applicationStatus.clear();
                        applicationStatusID.clear();
                        applicationStatus.add(getResources().getString(R.string.select_string));
                        applicationStatusID.add(getResources().getString(R.string.select_string));
                        for (int i = 0; i < items.size(); i++) {
                            applicationStatus.add(items.get(i).getTitle());
                            applicationStatusID.add(items.get(i).getTitleId());
                            Log.d("sffgdsh","xbfxb");
                        }
                        applicationStatus.add("Back To Beneficiary");
                        applicationStatusID.add("20");
                        spApplicationStatus.setAdapter(new SpinnerAdapter(Sanction4.this, applicationStatus));

                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey",getResources().getString(R.string.security_key));
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        int socketTimeout = 120000;//120 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        postRequest.setTag(Sanction4.class);
        queue.add(postRequest);

    }

    /**
     * Loads the beneficiary's work-completion documents for this application and work report. It
     * is called from onCreate, from Refresh and from every onPostResume.
     */
    private void getWorkCompletionUpdatedData() {
        com.brivaro.dbt_pocra.util.StringUTF8Request postRequest = new com.brivaro.dbt_pocra.util.StringUTF8Request(Request.Method.POST, "https://portal.example/app/APPData/registration.asmx/GetWorkComlpetionUpdatedData",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            documents.clear();
                            JSONArray jsonarray = new JSONArray(response);
                            // Each document is also stored under the work report's id, which the
                            // offline read below selects by.
                            DatabaseHandler3 localDocuments = new DatabaseHandler3(Sanction4.this);
                            // The cached documents are wiped before this response is stored, so
                            // the cache mirrors only the latest successful load.
                            localDocuments.deleteAllBenDocuments();
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                Document document = new Document(jsonobject.getString("WorkCompletionID"), jsonobject.getString("DocTypes"), jsonobject.getString("DocLevels"), jsonobject.getString("DocumentDetails"), jsonobject.getString("CompletionDate"), jsonobject.getString("DocumentUploaded"));
                                documents.add(document);
                                localDocuments.addDocument(new Document(application.getWorkReportID(), document.getWorkCompletionID(), document.getDocTypes(), document.getDocLevels(), document.getDocumentDetails(), document.getCompletionDate(), document.getDocumentUploaded()));
                            }
                            documentAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            Toast.makeText(Sanction4.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        documents.clear();
                        Toast.makeText(Sanction4.this,"Please Check Your Internet Connection", Toast.LENGTH_SHORT  ).show();
                        // Fall back to the documents stored locally
                        DatabaseHandler3 handler = new DatabaseHandler3(Sanction4.this);
                        // The handler receives the emptied list and the work report id, and its
                        // result is assigned to documents.
                        documents = handler.getAllBenDocuments(documents, application.getWorkReportID());
                        documentAdapter.notifyDataSetChanged();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey",getResources().getString(R.string.security_key));
                params.put("ApplicationID", application.getApplicationID());
                params.put("WorkReportID", application.getWorkReportID());
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        int socketTimeout = 120000;//120 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        postRequest.setTag(Sanction4.class);
        queue.add(postRequest);
    }

    /**
     * Loads the inspection reports, including their map coordinates, into reports, which the
     * update button checks for being empty.
     */
    private void getDataInspectionDetails() {
        com.brivaro.dbt_pocra.util.StringUTF8Request postRequest = new com.brivaro.dbt_pocra.util.StringUTF8Request(Request.Method.POST, "https://portal.example/app/APPData/registration.asmx/GetDataInspectionDetails",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            reports.clear();
                            JSONArray jsonarray = new JSONArray(response);
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                // Unlike the beneficiary documents, inspection reports carry
                                // LatitudeMap and LongitudeMap and are not written to the local
                                // cache here.
                                Document document = new Document(jsonobject.getString("WorkCompletionID"), jsonobject.getString("DocTypes"), jsonobject.getString("DocLevels"), jsonobject.getString("DocumentDetails"), jsonobject.getString("CompletionDate"), jsonobject.getString("DocumentUploaded"), jsonobject.getString("LatitudeMap"), jsonobject.getString("LongitudeMap"));
                                reports.add(document);
                            }
                            reportAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            Toast.makeText(Sanction4.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        reports.clear();
                        Toast.makeText(Sanction4.this,"Please Check Your Internet Connection", Toast.LENGTH_SHORT  ).show();
                        // Fall back to the inspection documents stored locally
                        DatabaseHandler3 handler = new DatabaseHandler3(Sanction4.this);
                        // The handler fills the same reports list in place, so reportAdapter sees
                        // the rows after being notified.
                        handler.getAllInspectionDocuments(reports, application.getWorkReportID());
                        reportAdapter.notifyDataSetChanged();

                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey",getResources().getString(R.string.security_key));
                params.put("ApplicationID", application.getApplicationID());
                params.put("WorkReportID", application.getWorkReportID());
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        int socketTimeout = 120000;//120 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        postRequest.setTag(Sanction4.class);
        queue.add(postRequest);
    }

    /**
     * Sends the chosen status, ticked reasons, inspector amount and remark for this application.
     * On success the shared application data is updated and the screen closes; on a network error
     * the same data is queued locally.
     */
    private void updateSanctionDesk4() {
        // A new dialog is made for each submission, and both callbacks below hide it.
        customProgressDialogOne = new CustomProgressDialogOne(this);
        customProgressDialogOne.showCustomDialog();
        com.brivaro.dbt_pocra.util.StringUTF8Request postRequest = new com.brivaro.dbt_pocra.util.StringUTF8Request(Request.Method.POST, "https://portal.example/app/APPData/registration.asmx/UpdateSanctionDesk4",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        customProgressDialogOne.hideCustomDialog();
                        try {
                            JSONArray jsonarray = new JSONArray(response);
                            JSONObject jsonobject = jsonarray.getJSONObject(0);
                            // Success is detected by comparing MessageType case-insensitively with
                            // the text "Sucess" exactly as written; any other value shows the
                            // server's Message, or "Update failed" when there is none.
                            if (jsonobject.getString("MessageType").equalsIgnoreCase("Sucess")) {
                                // For any status except "5", the shared application keeps the
                                // chosen spinner label as its status.
                                if (!applicationStatusId.equalsIgnoreCase("5")) {
                                    application.setAPPStatus(spApplicationStatus.getSelectedItem().toString());
                                } else {
                                    // For status "5", the application is removed from the shared
                                    // applications list instead.
                                    MySingleton.getInstance().applications.remove(application);
                                }
                                Toast.makeText(Sanction4.this, jsonobject.getString("Message"), Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(Sanction4.this, jsonobject.optString("Message", "Update failed"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Sanction4.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        customProgressDialogOne.hideCustomDialog();
                        Config.alertDialog(Sanction4.this,getResources().getString(R.string.err_internet1));
                        customProgressDialogOne.hideCustomDialog();
                        // Store the update locally so it can be sent later
                        DatabaseHandler4 databaseHandler4 = new DatabaseHandler4(Sanction4.this);
                        int count = databaseHandler4.getDataUpdateCount();
                        // Ticked reason keys are joined with "/", so ["4", "7"] becomes "4/7" and
                        // an empty list becomes "".
                        String reason_id = TextUtils.join("/", reasonsId);
                        // The queued record holds the same values getParams sends, apart from the
                        // security key, language and stage id.
                        UpdateSanction sanction = new UpdateSanction(application.getApplicationID(), application.getWorkReportID(), sharedPreference.getString("UserId", ""), applicationStatusId, reason_id, txtInspectorAmount.getText().toString(), etRemark.getText().toString());
                        sanction.setApplicationid(application.getApplicationID());
                        sanction.setWorkreport_id(application.getWorkReportID());
                        sanction.setUpdatebyregid(sharedPreference.getString("UserId", ""));
                        sanction.setApplication_status_id(applicationStatusId);
                        sanction.setReasonid(reason_id);
                        sanction.setTotal_amount_by_vcrmc(txtInspectorAmount.getText().toString());
                        sanction.setLogDetails(etRemark.getText().toString());
                        databaseHandler4.addSanction4UpdateData(sanction);
                        etRemark.setText("");
                        // After queuing, the remark is cleared and the reason label is set to an
                        // empty string.
                        txtReason.setText("");
                        // The row count is taken before and after the insert, so the message and
                        // the service start happen only when a row was actually added.
                        if (databaseHandler4.getDataUpdateCount() > count) {
                            Toast.makeText(Sanction4.this, "Data was saved to local storage", Toast.LENGTH_SHORT).show();
                            // ConnectivityReceiver is started as a service only when Config
                            // reports it is not already running.
                            if (Config.isMyServiceNotRunning(ConnectivityReceiver.class, getApplicationContext())) {
                                Intent intent = new Intent(getBaseContext(), ConnectivityReceiver.class);
                                startService(intent);
                            }
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                // The reason string is built when Volley reads the parameters, so it reflects the
                // ticks at that moment.
                String reason_id = TextUtils.join("/", reasonsId);
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("ApplicationID",  application.getApplicationID());
                params.put("WorkReportID", application.getWorkReportID());
                params.put("UpdateByRegID", sharedPreference.getString("UserId", ""));
                params.put("ApplicationStatusID", applicationStatusId);

                // This call sends approval stage "6", while getReasons asks for reasons at stage
                // "3".
                params.put("ApprovalStageID", "6");

                params.put("ReasonID", reason_id);
                params.put("TotalAmtByVCRMC", txtInspectorAmount.getText().toString());
                params.put("LogDetails", etRemark.getText().toString());
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        int socketTimeout = 120000;//120 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        postRequest.setTag(Sanction4.class);
        queue.add(postRequest);
    }

    /**
     * Loads this work report's approval history into logs and shows the log header only when there
     * are entries.
     */
    private void getDataApprovalLog() {
        com.brivaro.dbt_pocra.util.StringUTF8Request postRequest = new com.brivaro.dbt_pocra.util.StringUTF8Request(Request.Method.POST, "https://portal.example/app/APPData/ApplicationDetailSD.asmx/GetDataDesk4ApprovalLog",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonarray = new JSONArray(response);
                            // An empty array hides the header; each entry in the loop below makes
                            // it visible again.
                            if (jsonarray.length() == 0) {
                                ((TextView) findViewById(R.id.txtApprovalLog)).setVisibility(View.GONE);
                            }
                            for (int i = 0; i < jsonarray.length(); i++) {
                                ((TextView) findViewById(R.id.txtApprovalLog)).setVisibility(View.VISIBLE);
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                ApplicationStatus status = new ApplicationStatus();
                                status.setPreArvDate(jsonobject.getString("Date"));
                                status.setUpdatedBy(jsonobject.getString("UpdatedBy"));
                                status.setLevel(jsonobject.getString("Hierarchy"));
                                status.setPreStage(jsonobject.getString("Stage"));
                                status.setPreStatus(jsonobject.getString("Status"));
                                status.setRemark(jsonobject.getString("Remark"));
                                status.setReason(jsonobject.getString("Reason"));
                                // Entries are appended and logs is never cleared; only onCreate
                                // calls this method, so the list is filled once per activity.
                                logs.add(status);
                            }
                            applicationStageAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ((TextView) findViewById(R.id.txtApprovalLog)).setVisibility(View.GONE);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                // The work report id is sent under the name WorkCompletionID for this call.
                params.put("WorkCompletionID", application.getWorkReportID());
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        int socketTimeout = 120000;//120 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        postRequest.setTag(Sanction4.class);
        queue.add(postRequest);

    }
}
