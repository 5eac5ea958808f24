/*
 * Shows an application form for one chosen activity, fills three dropdowns from web calls, checks
 * the form and posts it as a new application. onCreate wires the views and starts two loads, one
 * for khata numbers and one for fund sources. Choosing a khata number loads the survey numbers
 * that belong to it. Each dropdown keeps a list of shown text and a list of ids at the same
 * positions, and its selection listener copies the matching id into a String field that
 * submitApplication later sends. On submit, every undertaking checkbox must be ticked and then
 * rules built fresh by validation() must pass, and all requests share one Volley queue and one tag
 * so onDestroy can cancel them together.
 */
package com.brivaro.dbt_pocra.beneficiary;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.data.Activities;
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

/**
 * Fields here are read and written on the main thread only, since Volley delivers responses there
 * by default, so the lists and ids below are not locked.
 */
public class SubmitActivity extends AppCompatActivity {
    /**
     * Private queue created in onCreate and stopped in onDestroy; every request added to it
     * carries the SubmitActivity.class tag.
     */
    private RequestQueue queue;
    private SharedPreferences sharedPreferences;
    /**
     * Activity chosen before this screen opened, taken from MySingleton; it supplies the code,
     * name and image path shown, and the ActivityID that is submitted.
     */
    private Activities activities;
    private EditText etPastBenefit, etLandUsed;
    private Spinner spKhataKramank, spSurveyNo, spBalanceFunds;
    /**
     * Parallel lists: position i of a text list and of its id list describe the same option, and
     * position 0 of both holds the select_string placeholder. For example, after a khata reply of
     * one item with Value A and KeyID 10, khataKramank is [placeholder, A] and khataKramankID is
     * [placeholder, 10].
     */
    private ArrayList<String> khataKramank, khataKramankID, surveyNo,
            surveyNoID, balanceFunds, balanceFundsID;
    /**
     * Ids of the current selections, kept as empty strings while a placeholder is chosen; these
     * are the values sent to the server.
     */
    private String khataKramankId, surveyNoId, balanceFundsId;
    private RadioGroup rgPastBenefit;
    /**
     * llUndertakingError is the panel shown when any undertaking box inside llCheckboxes is left
     * unticked.
     */
    private LinearLayout llPastBenefit, llUndertakingError, llCheckboxes;
    private CustomProgressDialogOne customProgressDialogOne;
    /**
     * Rebuilt on every submit tap by validation(), so its rules follow the current radio choice
     * and land flags.
     */
    private AwesomeValidation mAwesomeValidation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submit_activity_details);
        // The user_details preferences supply registration_id, BeneficiaryTypesID and LandStatus,
        // used here and in the request bodies.
        sharedPreferences = getSharedPreferences("user_details",0);
        queue= Volley.newRequestQueue(this);
        khataKramank = new ArrayList<>();
        khataKramankID = new ArrayList<>();
        surveyNo = new ArrayList<>();
        surveyNoID = new ArrayList<>();
        balanceFunds = new ArrayList<>();
        balanceFundsID = new ArrayList<>();
        khataKramankId = "";
        surveyNoId = "";
        balanceFundsId = "";
        TextView txtActivityCode, txtActivityName;
        ImageView imgActivity,imgUndertakingError;
        Button btnSubmit, btnCancel;
        LinearLayout llLandDetails;
        txtActivityCode = findViewById(R.id.txtActivityCode);
        txtActivityName = findViewById(R.id.txtActivityName);
        etPastBenefit = findViewById(R.id.etPastBenefit);
        etLandUsed = findViewById(R.id.etLandUsed);
        imgActivity = findViewById(R.id.imgActivity);
        imgUndertakingError = findViewById(R.id.imgUndertakingError);
        spKhataKramank = findViewById(R.id.spKhataKramank);
        spSurveyNo = findViewById(R.id.spSurveyNo);
        spBalanceFunds = findViewById(R.id.spBalanceFunds);
        rgPastBenefit = findViewById(R.id.rgPastBenefit);
        llPastBenefit = findViewById(R.id.llPastBenefit);
        llLandDetails = findViewById(R.id.llLandDetails);
        llUndertakingError = findViewById(R.id.llUndertakingError);
        llCheckboxes = findViewById(R.id.llCheckboxes);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnCancel = findViewById(R.id.btnCancel);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.application_form));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // MySingleton must already hold the chosen activity, since its getters are called further
        // down in this method.
        activities = MySingleton.getInstance().activities;

        //Land Details
        if (sharedPreferences.getString("BeneficiaryTypesID","").equalsIgnoreCase("1") &&
                sharedPreferences.getString("LandStatus","NO").equalsIgnoreCase("YES")) {
            // Land fields show only when BeneficiaryTypesID is 1 and LandStatus is YES; if
            // LandStatus was never stored it defaults to NO and keeps them hidden. validation()
            // tests the same pair, so both places must change together.
            llLandDetails.setVisibility(View.VISIBLE);
        }

        //Khata Kramank
        khataKramank.add(getResources().getString(R.string.select_string));
        // The id list also starts with the placeholder so its indexes stay equal to those of the
        // text list.
        khataKramankID.add(getResources().getString(R.string.select_string));
        // Until the web replies, each dropdown holds only the placeholder, so its listener keeps
        // the id as an empty string.
        spKhataKramank.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, khataKramank));

        //Survey No
        surveyNo.add(getResources().getString(R.string.select_string));
        surveyNoID.add(getResources().getString(R.string.select_string));
        spSurveyNo.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, surveyNo));

        //Balance Funds
        balanceFunds.add(getResources().getString(R.string.select_string));
        balanceFundsID.add(getResources().getString(R.string.select_string));
        spBalanceFunds.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, balanceFunds));

        //Radio Button Select and Perform Action
        rgPastBenefit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                int id = radioGroup.getCheckedRadioButtonId();
                switch (id) {
                    case R.id.rdYes:
                        llPastBenefit.setVisibility(View.VISIBLE);
                        break;
                    // Any other state, including no button checked, hides the past-benefit box;
                    // its text is still sent on submit even while hidden.
                    default:
                        llPastBenefit.setVisibility(View.GONE);
                        break;
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rules are built first but only run once every undertaking box is ticked, so
                // field errors stay hidden until then.
                validation();
                boolean userSelect = true;
                // getTouchables walks the touchable views under llCheckboxes and the first
                // unticked CheckBox ends the scan; if no CheckBox is found, userSelect stays true.
                for (View view1 : llCheckboxes.getTouchables()) {
                    if (view1 instanceof CheckBox) {
                        if (!((CheckBox) view1).isChecked()) {
                            userSelect = false;
                            break;
                        }
                    }
                }
                if (!userSelect) {
                    llUndertakingError.setVisibility(View.VISIBLE);
                } else if (mAwesomeValidation.validate()) {
                    submitApplication();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SubmitActivity.this, MainNavigation.class);
                // CLEAR_TOP with SINGLE_TOP reuses a MainNavigation already on the back stack and
                // drops the screens above it; finish() then closes this form.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });

        imgUndertakingError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the error icon only hides the panel; the next submit shows it again if a
                // box is still unticked.
                llUndertakingError.setVisibility(View.GONE);
            }
        });

        //Data Set into View
        txtActivityCode.setText(activities.getActivityCode());
        txtActivityName.setText(activities.getActivityName());
        // The activity's image path is appended to a fixed base address; the placeholder drawable
        // shows until loading ends, and dontAnimate skips the fade-in.
        Glide.with(this).load("https://storage.example"+activities.getActivityImagePath())
                .apply(new RequestOptions().placeholder(R.drawable.place_holder).dontAnimate()).into(imgActivity);

        //Khata Kramank
        spKhataKramank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Comparing the shown text with the placeholder, not the position, decides whether
                // an id exists; position i then reads the parallel id list.
                if (!spKhataKramank.getSelectedItem().toString().
                        equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    khataKramankId = khataKramankID.get(i);
                    // Android also reports the first selection once the spinner is laid out, so
                    // this list is first requested with the placeholder chosen and an empty
                    // ParentLandID. Both branches reload survey numbers, so the survey list
                    // follows every change of khata choice.
                    get712SurveyNumber();
                } else {
                    khataKramankId = "";
                    get712SurveyNumber();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //Survey No
        spSurveyNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!spSurveyNo.getSelectedItem().toString().
                        equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    // Same placeholder test as the khata list; the id read here is sent as
                    // ServeNo712 in submitApplication.
                    surveyNoId = surveyNoID.get(i);
                } else {
                    surveyNoId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //Balance Funds
        spBalanceFunds.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!spBalanceFunds.getSelectedItem().toString().
                        equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    // This id is sent as BalanceFundSource on submit.
                    balanceFundsId = balanceFundsID.get(i);
                } else {
                    balanceFundsId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Both loads start after the listeners are attached; survey numbers load only through the
        // khata listener.
        get8A();
        getApplicantArrangeFund();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is null if no dialog was created yet; otherwise it holds the latest dialog
        // from get8A or submitApplication.
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        // Every request built in this class carries this tag, so the filter cancels all of them
        // and Volley does not deliver their responses after this point.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(SubmitActivity.class);
            }
        });
        // Stopping the queue halts its worker threads; the queue is not used again after this.
        queue.stop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    //Options Menu Click Events
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Language items call the Config helpers; home is the up arrow enabled in onCreate and
        // acts like the back key.
        switch (item.getItemId()) {
            case R.id.lng_English:
                Config.setLanguageEnglish(this);
                return true;
            case R.id.lng_Marathi:
                Config.setLanguageMarathi(this);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //Get Khata Kramank
    private void get8A() {
        // A new dialog replaces the field, so onDestroy and the listeners below hide this one.
        customProgressDialogOne = new CustomProgressDialogOne(this);
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://api.example/app/APPData/registration.asmx/Get8A",
                new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                customProgressDialogOne.hideCustomDialog();
                // Lists are cleared and the placeholder re-added first, so repeated replies never
                // duplicate entries and position 0 stays the placeholder.
                khataKramankID.clear();
                khataKramank.clear();
                try {
                    khataKramank.add(getResources().getString(R.string.select_string));
                    khataKramankID.add(getResources().getString(R.string.select_string));
                    // The reply must be a JSON array of objects with string fields Value and
                    // KeyID; on a parse error the new adapter is not set, so the spinner keeps the
                    // adapter it had.
                    JSONArray jsonArray = new JSONArray(s);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        khataKramank.add(jsonObject.getString("Value"));
                        khataKramankID.add(jsonObject.getString("KeyID"));
                    }
                    // A new adapter over the refilled list replaces the one set in onCreate.
                    spKhataKramank.setAdapter(new ArrayAdapter(SubmitActivity.this,
                            R.layout.spinner_item, khataKramank));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed load only closes the dialog; the list keeps the placeholder and no
                // message is shown.
                customProgressDialogOne.hideCustomDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // getHeaders returns the parent's headers unchanged; the form fields come from
                // getParams.
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                // Hashtable rejects null values, so each value here must be non-null; preference
                // reads use an empty-string default for that reason.
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey",getResources().getString(R.string.security_key));
                params.put("RegistrationID", sharedPreferences.getString("registration_id",""));
                params.put("Lang",getResources().getString(R.string.lang));
                return params;
            }
        };
        // Waits up to 120000 ms, that is 120 seconds, per attempt; with a retry count of -1,
        // Volley makes no second attempt after a timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets onDestroy cancel this request.
        stringRequest.setTag(SubmitActivity.class);
        queue.add(stringRequest);
    }

    //Survey No
    private void get712SurveyNumber() {
        // Loads survey numbers for khataKramankId; unlike get8A, neither this call nor the
        // fund-source call shows a progress dialog.
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://api.example/app/APPData/registration.asmx/Get712SurveyNumber",
                new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Same clear-then-placeholder order as get8A keeps surveyNo and surveyNoID aligned
                // by position.
                surveyNo.clear();
                surveyNoID.clear();
                try {
                    surveyNo.add(getResources().getString(R.string.select_string));
                    surveyNoID.add(getResources().getString(R.string.select_string));
                    JSONArray jsonArray = new JSONArray(s);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        surveyNo.add(jsonObject.getString("Value"));
                        surveyNoID.add(jsonObject.getString("KeyID"));
                    }
                    spSurveyNo.setAdapter(new ArrayAdapter(SubmitActivity.this,
                            R.layout.spinner_item, surveyNo));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey",getResources().getString(R.string.security_key));
                params.put("RegistrationID", sharedPreferences.getString("registration_id",""));
                // Volley calls getParams when it builds the body at send time, so ParentLandID
                // carries the khata id current at that moment.
                params.put("ParentLandID",khataKramankId);
                params.put("Lang",getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(SubmitActivity.class);
        queue.add(stringRequest);
    }

    //Balance Funds
    private void getApplicantArrangeFund() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://api.example/app/APPData/CommanAPI.asmx/GetApplicantArrangeFund",
                new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Fund sources do not depend on any selection, so this list is loaded once, from
                // onCreate.
                balanceFunds.clear();
                balanceFundsID.clear();
                try {
                    balanceFunds.add(getResources().getString(R.string.select_string));
                    balanceFundsID.add(getResources().getString(R.string.select_string));
                    JSONArray jsonArray = new JSONArray(s);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        balanceFunds.add(jsonObject.getString("Value"));
                        balanceFundsID.add(jsonObject.getString("KeyID"));
                    }
                    spBalanceFunds.setAdapter(new ArrayAdapter(SubmitActivity.this,
                            R.layout.spinner_item, balanceFunds));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                // Unlike the other calls, this body sends no RegistrationID.
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey",getResources().getString(R.string.security_key));
                params.put("Lang",getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(SubmitActivity.class);
        queue.add(stringRequest);
    }

    //Submit Applications
    private void submitApplication() {
        // The dialog covers the form until a reply or an error arrives; both listeners hide it.
        customProgressDialogOne = new CustomProgressDialogOne(this);
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://api.example/app/APPData/registration.asmx/SubmitApplication",
                new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                customProgressDialogOne.hideCustomDialog();
                try {
                    // Only the first object of the returned array is read.
                    final JSONObject jsonObject = new JSONArray(s).getJSONObject(0);
                    // Any other MessageType, in any letter case, shows the generic err_message
                    // alert instead of the result dialog.
                    if (jsonObject.getString("MessageType").equalsIgnoreCase("sucess")) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SubmitActivity.this);
                        View view = getLayoutInflater().inflate(R.layout.submit_sucess, null);
                        alertDialog.setView(view);
                        alertDialog.setTitle(R.string.app_name);
                        TextView txtMessage = view.findViewById(R.id.txtMessage);
                        Button txtPrint  = view.findViewById(R.id.txtPrint);
                        txtMessage.setText(getResources().getString(R.string.submit_success1)
                                + activities.getActivityName() + getResources().getString(R.string.submit_success2));
                        // setCancelable(false) forces a choice between the two buttons; both
                        // return to MainNavigation with the same flags as the Cancel button.
                        alertDialog.setCancelable(false).setPositiveButton(R.string.alert_yes,
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(SubmitActivity.this, MainNavigation.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                finish();
                            }
                        }).setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The negative choice differs from the positive one only by
                                // setting MainNavigation.flag before returning.
                                MainNavigation.flag = true;
                                Intent intent = new Intent(SubmitActivity.this, MainNavigation.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                finish();
                            }
                        });
                        // The print button lives inside the custom view, so tapping it opens the
                        // viewer while the dialog stays up.
                        txtPrint.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // An empty ApplPrint leaves the button doing nothing;
                                    // otherwise the link is the base address, then ApplPrint, then
                                    // ApplicationID, passed to Config.startViewer.
                                    if (!jsonObject.getString("ApplPrint").equalsIgnoreCase("")) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://api.example/app" + jsonObject.getString("ApplPrint") +
                                                        jsonObject.getString("ApplicationID")));
                                        Config.startViewer(SubmitActivity.this, intent);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        alertDialog.create().show();
                    } else {
                        Config.alertDialog(SubmitActivity.this,
                                getResources().getString(R.string.err_message));
                    }
                } catch (JSONException e) {
                    // A reply that is not the expected JSON gets the same err_internet1 alert as a
                    // network failure.
                    e.printStackTrace();
                    Config.alertDialog(SubmitActivity.this,
                            getResources().getString(R.string.err_internet1));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                customProgressDialogOne.hideCustomDialog();
                Config.alertDialog(SubmitActivity.this,
                        getResources().getString(R.string.err_internet1));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey",getResources().getString(R.string.security_key));
                params.put("RegistrationID", sharedPreferences.getString("registration_id",""));
                // The three ids are empty strings while their spinner shows the placeholder; the
                // land and past-benefit texts are sent even when their fields are hidden and their
                // rules skipped.
                params.put("ServeNo712",surveyNoId);
                params.put("ActivityID",activities.getActivityID());
                params.put("BalanceFundSource",balanceFundsId);
                params.put("PastBenefitHistory",etPastBenefit.getText().toString());
                params.put("AreaOfLandUsed",etLandUsed.getText().toString());
                params.put("Lang",getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(SubmitActivity.class);
        queue.add(stringRequest);
    }

    //Validation
    private void validation() {
        // Rules go into a new instance on each call, so a rule from an earlier tap is dropped once
        // the radio choice or the land flags change.
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // Past-benefit text is required only while Yes is checked.
        if (rgPastBenefit.getCheckedRadioButtonId() == R.id.rdYes) {
            // The pattern fails on empty or whitespace-only text, so at least one visible
            // character is needed.
            mAwesomeValidation.addValidation(this, R.id.etPastBenefit,
                    "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_past_benefit);
        }
        //Spinner Select Validation
        mAwesomeValidation.addValidation(this, R.id.spBalanceFunds, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                // Passes only when the selected text differs from the placeholder, compared
                // ignoring letter case.
                return !((Spinner) validationHolder.getView()).getSelectedItem().toString().
                        equalsIgnoreCase(getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                // The selected row is cast to TextView, so spinner_item must have a TextView at
                // its root; the error mark and red text go on that row, and focus moves to the
                // spinner.
                TextView errorText = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                errorText.setError(validationHolder.getErrMsg());
                errorText.setTextColor(Color.RED);
                ((Spinner)validationHolder.getView()).setFocusable(true);
                ((Spinner)validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner)validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                // Once the field passes, the mark is cleared and the row text is set back to
                // black.
                TextView errorText = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                errorText.setError(null);
                errorText.setTextColor(Color.BLACK);
            }
        }, R.string.err_sp_balance_funds);
        //Land Details
        if (sharedPreferences.getString("BeneficiaryTypesID","").equalsIgnoreCase("1") &&
                sharedPreferences.getString("LandStatus","NO").equalsIgnoreCase("YES")) {
            //Land Usage
            mAwesomeValidation.addValidation(this, R.id.etLandUsed,
                    "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_land_used);
            //Spinner Select Validation
            mAwesomeValidation.addValidation(this, R.id.spSurveyNo, new CustomValidation() {
                // These land rules are added only under the same BeneficiaryTypesID and LandStatus
                // test that shows the land block in onCreate. Survey number and khata number use
                // the same placeholder check and error display as the fund spinner.
                @Override
                public boolean compare(ValidationHolder validationHolder) {
                    return !((Spinner) validationHolder.getView()).getSelectedItem().toString().
                            equalsIgnoreCase(getResources().getString(R.string.select_string));
                }
            }, new CustomValidationCallback() {
                @Override
                public void execute(ValidationHolder validationHolder) {
                    TextView errorText = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                    errorText.setError(validationHolder.getErrMsg());
                    errorText.setTextColor(Color.RED);
                    ((Spinner)validationHolder.getView()).setFocusable(true);
                    ((Spinner)validationHolder.getView()).setFocusableInTouchMode(true);
                    ((Spinner)validationHolder.getView()).requestFocus();
                }
            }, new CustomErrorReset() {
                @Override
                public void reset(ValidationHolder validationHolder) {
                    TextView errorText = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                    errorText.setError(null);
                    errorText.setTextColor(Color.BLACK);
                }
            }, R.string.err_survey_no1);
            //Spinner Select Validation
            mAwesomeValidation.addValidation(this, R.id.spKhataKramank, new CustomValidation() {
                @Override
                public boolean compare(ValidationHolder validationHolder) {
                    return !((Spinner) validationHolder.getView()).getSelectedItem().toString().
                            equalsIgnoreCase(getResources().getString(R.string.select_string));
                }
            }, new CustomValidationCallback() {
                @Override
                public void execute(ValidationHolder validationHolder) {
                    TextView errorText = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                    errorText.setError(validationHolder.getErrMsg());
                    errorText.setTextColor(Color.RED);
                    ((Spinner)validationHolder.getView()).setFocusable(true);
                    ((Spinner)validationHolder.getView()).setFocusableInTouchMode(true);
                    ((Spinner)validationHolder.getView()).requestFocus();
                }
            }, new CustomErrorReset() {
                @Override
                public void reset(ValidationHolder validationHolder) {
                    TextView errorText = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                    errorText.setError(null);
                    errorText.setTextColor(Color.BLACK);
                }
            }, R.string.err_khata_kramank1);
        }
    }
}
