/*
 * Lets an official set a new verification status on the registration held in MySingleton, tick
 * reasons tied to that status, add a remark and post the update. On creation the screen fills the
 * status spinner from two parallel lists, shows today's date and the current status, and requests
 * the registration's verification log. Choosing any status other than the placeholder stores its
 * label and id and fetches that status's reasons, which replace the reason list and reset the tick
 * flags; tapping the reason row opens a multi-select popup over those same lists. The Update
 * button builds fresh validation rules and, only if they pass, posts the status, remark and
 * slash-joined reason ids, then closes the screen. All three requests go through one queue with a
 * shared class tag, so onDestroy can cancel them together.
 */
package com.brivaro.dbt_pocra.pocraofficials;

import android.content.Context;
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

public class FPOVerificationActivity extends AppCompatActivity {

    private EditText etRemark;
    private TextView txtReason;
    private AwesomeValidation mAwesomeValidation;
    private SharedPreferences sharedPreference;
    private Registration registration;
    private RequestQueue queue;
    private CustomProgressDialogOne customProgressDialogOne;
    /**
     * Label and server id of the chosen status; both are empty strings while the spinner shows the
     * placeholder, and status is what the update posts as RegistrationStatus.
     */
    private String status, applicationStatusId;
    /**
     * applicationStatus and applicationStatusID are index-aligned with the spinner rows; reasonsId
     * holds the keys of the reasons ticked in the popup.
     */
    private ArrayList<String> applicationStatus, applicationStatusID, reasonsId;
    private ArrayList<Data> reasons;
    private Spinner spApplicationStatus;
    private PopupWindow pw;
    private DropDownListAdapter adapter;
    /**
     * One flag per entry of reasons, rebuilt all false each time getReasons succeeds and shared
     * with the popup adapter as tick state; it stays null until the first reasons arrive.
     */
    private Boolean checkSelected[];
    private LinearLayout llReason;
    /**
     * Rows shown by verificationLogAdapter; responses append to this list rather than replace it.
     */
    private ArrayList<ApplicationStatus> logs;
    private VerificationLogAdapter verificationLogAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verification_layout);
        // The same preferences file supplies UserId for the update request and receives the resume
        // timestamp.
        sharedPreference = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        // Shared registration object; its status is overwritten after a successful update.
        registration = MySingleton.getInstance().registration;
        // Queue owned by this screen and stopped in onDestroy.
        queue = Volley.newRequestQueue(this);
        applicationStatus = new ArrayList<String>();
        applicationStatusID = new ArrayList<String>();
        reasons = new ArrayList<>();
        reasonsId = new ArrayList<>();
        logs = new ArrayList<>();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.fpo_verification));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Button btnUpdate = (Button) findViewById(R.id.btnUpdate);
        etRemark = (EditText) findViewById(R.id.etRemark);
        TextView txtStatus = (TextView) findViewById(R.id.txtStatus);
        TextView txtDate = (TextView) findViewById(R.id.txtDate);
        txtReason = (TextView) findViewById(R.id.txtReason);
        spApplicationStatus = (Spinner) findViewById(R.id.spApplicationStatus);
        llReason = (LinearLayout) findViewById(R.id.llReason);
        RecyclerView rcApprovalLog = (RecyclerView) findViewById(R.id.rcApprovalLog);
        rcApprovalLog.setLayoutManager(new LinearLayoutManager(FPOVerificationActivity.this));
        rcApprovalLog.setNestedScrollingEnabled(false);
        verificationLogAdapter = new VerificationLogAdapter(FPOVerificationActivity.this, logs);
        rcApprovalLog.setAdapter(verificationLogAdapter);

        txtStatus.setText(registration.getStatus());
        txtDate.setText(DateFormat.format("dd/MM/yyyy", Calendar.getInstance().getTime()));
        // Position 0 of both lists is the placeholder, and each later position pairs a label with
        // its id. For example, position 4 is Verified with id 7, so the two lists must stay in the
        // same order.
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

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>
                (this, R.layout.spinner_item, R.id.customSpinnerItem, applicationStatus);

        spApplicationStatus.setAdapter(dataAdapter);

        spApplicationStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // A real status stores its label and id and reloads reasons. The placeholder
                // clears the status and any reasons, so validation and the update never see a
                // stale choice.
                if (!spApplicationStatus.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    status = applicationStatus.get(position);
                    applicationStatusId = applicationStatusID.get(position);
                    getReasons();
                } else {
                    status = "";
                    applicationStatusId = "";
                    reasons.clear();
                    reasonsId.clear();
                    txtReason.setText(getResources().getString(R.string.select_string));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        // Rules are rebuilt on each tap before validating, so the reason rule reads the lists as
        // they are now.
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateValidation();
                if (mAwesomeValidation.validate()) {
                    updateRegistrationStatus();
                }
            }
        });

        llReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkSelected is read at tap time, so the popup gets the array from the latest
                // getReasons response.
                initiatePopUp(reasons, txtReason, llReason, checkSelected, reasonsId);
            }
        });
        // The log is fetched once per creation, independent of the status chosen.
        GetVerificationLog();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Records the time of each resume under the key time in user_details.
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
        // Hides a dialog left open by an update still in flight.
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        // Every request this screen adds carries the class as its tag, so this cancels all pending
        // ones. Volley then delivers no callbacks to the finished screen.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(FPOVerificationActivity.class);
            }
        });
        queue.stop();
    }

    private void updateValidation() {
        // A new instance on each call keeps rules from piling up across taps.
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);

        mAwesomeValidation.addValidation(this, R.id.txtReason, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                // Passes when the chosen status has no reasons or at least one is ticked. For
                // example, three reasons loaded and none ticked fails and shows err_reason on
                // txtReason.
                return (reasons.size() < 1) || (reasonsId.size() >= 1);
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                TextView textView = ((TextView) validationHolder.getView());
                textView.setError(validationHolder.getErrMsg());
                textView.setTextColor(Color.RED);
                // Making the text view focusable lets requestFocus move the user to the error.
                textView.setFocusable(true);
                textView.setFocusableInTouchMode(true);
                textView.requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView textView = ((TextView) validationHolder.getView());
                textView.setError(null);
                // Reset restores black text once the rule passes again.
                textView.setTextColor(Color.BLACK);
            }
        }, R.string.err_reason);

        mAwesomeValidation.addValidation(this, R.id.spApplicationStatus, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                // Fails while the placeholder row is selected.
                return !((Spinner) validationHolder.getView()).getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                // The error is drawn on the spinner's selected row view, which this cast expects
                // to be the TextView from spinner_item.
                TextView errorText = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                errorText.setError(validationHolder.getErrMsg());
                errorText.setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView errorText = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                errorText.setError(null);
                errorText.setTextColor(Color.BLACK);
            }
        }, R.string.err_sp_taluka);

    }

    private void updateRegistrationStatus() {
        // Kept in a field so the response handlers and onDestroy can hide it.
        customProgressDialogOne = new CustomProgressDialogOne(this);
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request request;
        request = new StringUTF8Request(Request.Method.POST,
                "https://api.example/app/APPData/ApplicationDetailSD.asmx/UpdateRegistrationVerification",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        customProgressDialogOne.hideCustomDialog();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // Only the first object's Message is read. An empty array or a missing
                            // key throws JSONException and shows the generic error instead.
                            JSONObject o = jsonArray.getJSONObject(0);
                            Toast.makeText(FPOVerificationActivity.this, o.getString("Message"), Toast.LENGTH_SHORT).show();
                            // Writes the chosen label into the shared registration before
                            // finishing, so other code reading MySingleton sees the new status
                            // without reloading.
                            registration.setStatus(spApplicationStatus.getSelectedItem().toString());
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Config.alertDialog(FPOVerificationActivity.this, getResources().getString(R.string.err_internet1));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialogOne.hideCustomDialog();
                Config.alertDialog(FPOVerificationActivity.this, getResources().getString(R.string.err_internet1));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers are passed through unchanged from the base request.
                Map<String, String> params = super.getHeaders();
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                // Ticked reason keys are joined with slashes, e.g. the keys 3 and 5 become 3/5;
                // with none ticked the value is empty.
                String strReasonId = TextUtils.join("/", reasonsId);
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("RegistrationID", registration.getRegistrationId());
                params.put("RegistrationStatus", status);
                params.put("Remark", etRemark.getText().toString());
                params.put("ReasonID", strReasonId);
                // Sent empty; the update date is not filled in on the device.
                params.put("UpdateOnDate", "");
                // Falls back to an empty string when no UserId is stored.
                params.put("UpdateByRegID", sharedPreference.getString("UserId", ""));
                params.put("Lang", getResources().getString(R.string.lang));

                return params;
            }
        };
        // 120000 ms timeout. With a negative retry count, Volley's attempt check fails after the
        // first try, so a timed-out request is not sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(FPOVerificationActivity.class);
        queue.add(request);

    }

    private void initiatePopUp(final ArrayList<Data> items, final TextView textView,
                               final LinearLayout llDropDown, final Boolean[] checkSelected, final ArrayList<String> selectedId) {
// initialize a pop up window type
        final LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // A fresh layout and popup are built on every tap of the reason row.
        final LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.pop_up_window, (ViewGroup) findViewById(R.id.PopUpView));
        pw = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setTouchable(true);
        pw.setOutsideTouchable(false);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        final Button button = (Button) layout.findViewById(R.id.btnOk);
        final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.chkSelectAll);
        final ListView listView = (ListView) layout.findViewById(R.id.dropDownList);
        // The adapter gets the same flag array and id list that the select-all handler edits, so
        // both work on one shared selection state.
        adapter = new DropDownListAdapter(this, items, textView, checkSelected, selectedId, checkBox);
        listView.setAdapter(adapter);

        /*SelectAllCheckboxListener Listener for select/deselect all checkbox*/
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking fills selectedId with every item's key and sets each flag; unchecking
                // empties the list and clears each flag. Both paths clear first, so no key is
                // added twice.
                if (checkBox.isChecked()) {
                    selectedId.clear();
                    for (int i = 0; i < items.size(); i++) {
                        selectedId.add(items.get(i).getKey());
                        checkSelected[i] = true;
                    }
                } else {
                    selectedId.clear();
                    for (int i = 0; i < items.size(); i++) {
                        checkSelected[i] = false;
                    }
                }
                // Redraws the rows so their boxes match the updated flags.
                adapter.notifyDataSetChanged();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK only closes the popup; ticks are already held in the shared lists.
                pw.dismiss();
            }
        });

        pw.setContentView(layout);
        // Pre-ticks select-all when every item is already selected, e.g. 4 of 4 reasons.
        if (selectedId.size() == items.size()) {
            checkBox.setChecked(true);
        }
        pw.showAsDropDown(llDropDown);
    }

    private void getReasons() {
        StringUTF8Request request = new StringUTF8Request(Request.Method.POST,
                "https://api.example/app/APPData/ApplicationDetailSD.asmx/GetRegistrationStatusWiseReason",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Earlier reasons and ticks are dropped before parsing, so switching
                        // status never carries over keys from another status.
                        reasons.clear();
                        reasonsId.clear();
                        txtReason.setText(getResources().getString(R.string.select_string));
                        try {
                            JSONArray array = new JSONArray(response);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject o = array.getJSONObject(i);
                                Data data = new Data(o.getString("KeyID"), o.getString("Value"));
                                reasons.add(data);

                            }
                            // Flags are sized to the new list and all false, so index i matches
                            // reasons.get(i).
                            checkSelected = new Boolean[reasons.size()];
                            for (int i = 0; i < checkSelected.length; i++) {
                                checkSelected[i] = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Returning to the placeholder routes through the listener's clearing
                            // branch and makes the spinner rule fail until a status is chosen
                            // again.
                            spApplicationStatus.setSelection(0);
                            Toast.makeText(FPOVerificationActivity.this, getResources().getString(R.string.err_internet1), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only shows a message; the spinner keeps its current choice.
                Toast.makeText(FPOVerificationActivity.this, "Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = super.getHeaders();
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                // The id taken from applicationStatusID at the selected spinner position.
                params.put("ApplicationStatusID", applicationStatusId);
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(FPOVerificationActivity.class);
        queue.add(request);
    }

    private void GetVerificationLog() {
        StringUTF8Request request = new StringUTF8Request(Request.Method.POST,
                "https://api.example/app/APPData/ApplicationDetailSD.asmx/GetFarmarVerificationLog",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // An empty log hides the log heading.
                            if (jsonArray.length() == 0) {
                                ((TextView) findViewById(R.id.txtApprovalLog)).setVisibility(View.GONE);
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ((TextView) findViewById(R.id.txtApprovalLog)).setVisibility(View.VISIBLE);
                                JSONObject o = jsonArray.getJSONObject(i);
                                ApplicationStatus applicationStatus = new ApplicationStatus();
                                applicationStatus.setPreArvDate(o.getString("Date"));
                                applicationStatus.setUpdatedBy(o.getString("FullName"));
                                applicationStatus.setLevel(o.getString("Hierarchy"));
                                applicationStatus.setPreStatus(o.getString("Status"));
                                applicationStatus.setRemark(o.getString("Remark"));
                                applicationStatus.setReason(o.getString("Reason"));
                                // Appended to the rows already in logs.
                                logs.add(applicationStatus);
                            }
                            // One refresh after all rows are added.
                            verificationLogAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // A parse error is only logged.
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
                Map<String, String> params = super.getHeaders();
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                // Asks for the log of the registration held in the singleton.
                params.put("RegistrationID", registration.getRegistrationId());
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        // Same timeout and no-retry policy as the other requests; the tag lets onDestroy cancel
        // this request.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(FPOVerificationActivity.class);
        queue.add(request);
    }
}
