/*
 * Shows the community registrant's authorised-person details for editing and posts them to the
 * registration web service. onCreateView fills the fields from the "Registration Details"
 * preferences through init, then attaches text watchers that set a "change" flag in those
 * preferences whenever a field differs from its stored value. Continue rebuilds the validator; if
 * the input passes, save posts the form. A success reply writes the new values back to the same
 * preferences, clears "change" and asks the host Callback to move the pager to newPageNumber. The
 * request queue, tag and progress dialog are shared with onDestroy, which hides the dialog and
 * cancels pending requests.
 */
package com.brivaro.dbt_pocra.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.util.Callback;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
import com.brivaro.dbt_pocra.util.StringUTF8Request;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditRegistrationDetailsCommunity extends Fragment {

    public Button btnContinue;
    /**
     * Pager page shown after a successful save; it is read once in the success handler and then
     * set back to 1, so a later save goes to page 1 unless it is set again first.
     */
    public static int newPageNumber = 1;
    private View view;
    private EditText etGPCode, etAuthPerson, etAuthMobile, etAuthEmail;
    private RadioButton rdAuthGender;
    private RadioGroup rgAuthGender;
    /**
     * "user_details" supplies the registration id for the request, while "Registration Details"
     * holds the values shown in the form and the "change" flag.
     */
    private SharedPreferences sharedPreferences, registrationPreferences;
    private Context context;
    private Activity activity;
    private Callback mCallback;
    private AwesomeValidation mAwesomeValidation;
    private RequestQueue queue;
    /**
     * Created fresh on every save; onDestroy checks it for null because no save may have run.
     */
    private CustomProgressDialogOne customProgressDialogOne;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.registration_details_community, container, false);
        context = view.getContext();
        activity = (Activity) view.getContext();
        // Reuses the queue if this fragment instance already has one, so a recreated view does not
        // build a second queue.
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        sharedPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        registrationPreferences = context.getSharedPreferences("Registration Details", Context.MODE_PRIVATE);

        btnContinue = (Button) view.findViewById(R.id.btnContinue);
        etGPCode = (EditText) view.findViewById(R.id.etGPCode);
        etAuthPerson = (EditText) view.findViewById(R.id.etAuthPerson);
        etAuthMobile = (EditText) view.findViewById(R.id.etAuthMobile);
        etAuthEmail = (EditText) view.findViewById(R.id.etAuthEmail);
        rgAuthGender = (RadioGroup) view.findViewById(R.id.rgAuthGender);
        // init runs before the text watchers are attached, so filling the fields from preferences
        // here never sets the "change" flag.
        init();

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new validator each time, so each click checks against the current
                // layout's views.
                validation();
                if(mAwesomeValidation.validate()) {
                    // Saved in the field because getParams and the success handler both read the
                    // chosen button. init always checks one button, so the lookup finds a view.
                    rdAuthGender = (RadioButton) view.findViewById(rgAuthGender.getCheckedRadioButtonId());
                    save();
                }
            }
        });
        // Each of the three watchers compares the current text with its stored value, ignoring
        // case, and sets "change" to true on any difference. None of them sets it back to false
        // when the text matches again; only a successful save clears it. The code field has no
        // watcher.
        etAuthPerson.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(registrationPreferences.getString("name","")
                        .equalsIgnoreCase(etAuthPerson.getText().toString())) {
                }else{
                    registrationPreferences.edit().putBoolean("change",true).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etAuthMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(registrationPreferences.getString("GramPanchayatMobile","")
                        .equalsIgnoreCase(etAuthMobile.getText().toString())) {
                }else{
                    registrationPreferences.edit().putBoolean("change",true).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etAuthEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(registrationPreferences.getString("GramPanchayatEmail","")
                        .equalsIgnoreCase(etAuthEmail.getText().toString())) {
                }else{
                    registrationPreferences.edit().putBoolean("change",true).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Callback, or this cast throws ClassCastException on
        // attach.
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
        // The dialog is only created once save has run.
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        // Cancel the requests this fragment started
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Only requests tagged with this class are cancelled, so their listeners do not
                // run after the fragment is gone.
                return request.getTag().equals(EditRegistrationDetailsCommunity.class);
            }
        });
        // Stops the queue's dispatchers after cancelling.
        queue.stop();
    }

    private void save(){
        // Hidden again in the success, parse-failure and network-error paths.
        customProgressDialogOne = new CustomProgressDialogOne(context);
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request postRequest = new StringUTF8Request(Request.Method.POST,
                "https://api.farmer-portal.example/app/APPData/registration.asmx/CommunityRegistrationDetails",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            customProgressDialogOne.hideCustomDialog();
                            // Expects a JSON array and reads only its first object. An empty array
                            // or a non-array body throws JSONException and ends in the alert
                            // below.
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject object = jsonArray.getJSONObject(0);
                            // Success is detected by a substring match on MessageType, spelled
                            // "Sucess" exactly as the check requires.
                            if(object.getString("MessageType").contains("Sucess")){
                                // Clearing the flag before the new values are stored marks the
                                // form as matching what the server accepted.
                                registrationPreferences.edit().putBoolean("change",false).apply();
                                registrationPreferences.edit().putString("gramPanchayatCode",
                                        etGPCode.getText().toString()).apply();
                                registrationPreferences.edit().putString("name",
                                        etAuthPerson.getText().toString()).apply();
                                registrationPreferences.edit().putString("GramPanchayatMobile",
                                        etAuthMobile.getText().toString()).apply();
                                registrationPreferences.edit().putString("GramPanchayatEmail",
                                        etAuthEmail.getText().toString()).apply();
                                // This stores the same fixed English value in every language.
                                registrationPreferences.edit().putString("gender",
                                        rdAuthGender.getId() == R.id.rdAuthMale ? "Male" : rdAuthGender.getId() == R.id.rdAuthFemale ? "Female" : "Other").apply();
                                // The pager moves only after every preference write has been
                                // queued. mCallback is null after onDetach.
                                mCallback.setViewPagerCurrentPage(newPageNumber);
                                newPageNumber = 1;
                            }else {
                                // A reply that is not a success shows the server's Message text,
                                // and the form stays on this page.
                                Toast.makeText(context, object.getString("Message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Also covers a reply that lacks MessageType or Message, because
                            // getString throws for missing keys.
                            Config.alertDialog(context, getResources().getString(R.string.err_internet1));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley failure, including a timeout, gets the same generic alert as
                        // a bad reply.
                        customProgressDialogOne.hideCustomDialog();
                        Config.alertDialog(context,getResources().getString(R.string.err_internet1));
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                // Returns the base class headers unchanged.
                Map<String, String> headers = super.getHeaders();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                // Empty string when no registration id has been stored.
                params.put("ComRegistrationID", sharedPreferences.getString("registration_id",""));
                params.put("GramPanchayatCode", etGPCode.getText().toString());
                params.put("AuthorisedPersonName", etAuthPerson.getText().toString());
                // Defaults to "Other" and overrides it only when the checked button's text matches
                // the localized male or female string, ignoring case. For example, with Female
                // checked the button text equals getString(R.string.female), so "Female" is sent.
                params.put("Gender","Other");
                if(rdAuthGender.getText().toString().equalsIgnoreCase(getString(R.string.male))){
                    params.put("Gender","Male");
                }else if(rdAuthGender.getText().toString().equalsIgnoreCase(getString(R.string.female))){
                    params.put("Gender","Female");
                }
                params.put("AuthorisedMobileNo", etAuthMobile.getText().toString());
                params.put("AuthorisedEmailId", etAuthEmail.getText().toString());
                // Tells the server which language the user works in, taken from the current
                // locale's resources.
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        // 120000 ms timeout; a maximum retry count below zero leaves no attempt remaining after
        // the first failure, so the request is never resent.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag onDestroy filters on when cancelling.
        postRequest.setTag(EditRegistrationDetailsCommunity.class);
        queue.add(postRequest);
    }

    /**
     * Restores the form to the stored values. The watchers are attached by now, but each new text
     * equals its stored value, so "change" is not set.
     */
    public void reset(){
        registrationPreferences = context.getSharedPreferences("Registration Details", Context.MODE_PRIVATE);
        etGPCode.setText(registrationPreferences.getString("gramPanchayatCode",""));
        etAuthPerson.setText(registrationPreferences.getString("name",""));
        etAuthMobile.setText(registrationPreferences.getString("GramPanchayatMobile",""));
        etAuthEmail.setText(registrationPreferences.getString("GramPanchayatEmail",""));

        ((RadioButton)view.findViewById(R.id.rdAuthOther)).setChecked(true);
        // Compared ignoring case against the "Male"/"Female" values the success handler stores.
        // Anything else, including an empty string, keeps Other checked.
        if(registrationPreferences.getString("gender", "").equalsIgnoreCase("male")){
            ((RadioButton)view.findViewById(R.id.rdAuthMale)).setChecked(true);
        }else if(registrationPreferences.getString("gender", "").equalsIgnoreCase("female")){
            ((RadioButton)view.findViewById(R.id.rdAuthFemale)).setChecked(true);
        }
        // Rebuilds the validator so a following validate() call uses fresh rules.
        validation();
    }

    private void init(){
        // The code field cannot be edited and has no validation rule, so it is sent exactly as
        // loaded from preferences.
        etGPCode.setEnabled(false);
        etGPCode.setText(registrationPreferences.getString("gramPanchayatCode",""));
        etAuthPerson.setText(registrationPreferences.getString("name",""));
        etAuthMobile.setText(registrationPreferences.getString("GramPanchayatMobile",""));
        etAuthEmail.setText(registrationPreferences.getString("GramPanchayatEmail",""));

        ((RadioButton)view.findViewById(R.id.rdAuthOther)).setChecked(true);
        // Other is checked first, then replaced by Male or Female when stored, so exactly one
        // button is always checked.
        if(registrationPreferences.getString("gender", "").equalsIgnoreCase("Male")){
            ((RadioButton)view.findViewById(R.id.rdAuthMale)).setChecked(true);
        }else if(registrationPreferences.getString("gender", "").equalsIgnoreCase("Female")){
            ((RadioButton)view.findViewById(R.id.rdAuthFemale)).setChecked(true);
        }

        // Each label is a gray bold caption followed by a red superscript asterisk. API 24 and
        // above needs the overload that takes a flags argument; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView)view.findViewById(R.id.txtName)).setText(Html.fromHtml("<font color=#808080><b>" +
                            getResources().getString(R.string.gram_panchayat_code) + "</b></font>" +
                            " <font color=#ed5564><sup>*</sup></font>",
                    Html.FROM_HTML_MODE_LEGACY));
            ((TextView)view.findViewById(R.id.txtAuthPerson)).setText(Html.fromHtml("<font color=#808080><b>" +
                            getResources().getString(R.string.auth_person) + " " +
                            getResources().getString(R.string.name) + "</b></font>" +
                            " <font color=#ed5564><sup>*</sup></font>",
                    Html.FROM_HTML_MODE_LEGACY));
            ((TextView)view.findViewById(R.id.txtAuthGender)).setText(Html.fromHtml("<font color=#808080><b>" +
                            getResources().getString(R.string.auth_person) + " " +
                            getResources().getString(R.string.gender) + "</b></font>" +
                            " <font color=#ed5564><sup>*</sup></font>",
                    Html.FROM_HTML_MODE_LEGACY));
            ((TextView)view.findViewById(R.id.txtAuthMobile)).setText(Html.fromHtml("<font color=#808080><b>" +
                            getResources().getString(R.string.auth_person) + " " +
                            getResources().getString(R.string.mobile) + "</b></font>" +
                            " <font color=#ed5564><sup>*</sup></font>",
                    Html.FROM_HTML_MODE_LEGACY));
            ((TextView)view.findViewById(R.id.txtAuthEmail)).setText(Html.fromHtml("<font color=#808080><b>" +
                            getResources().getString(R.string.auth_person) + " " +
                            getResources().getString(R.string.email_id) + "</b></font>" +
                            " <font color=#ed5564><sup>*</sup></font>",
                    Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((TextView)view.findViewById(R.id.txtName)).setText(Html.fromHtml("<font color=#808080><b>" +
                            getResources().getString(R.string.gram_panchayat_code) + "</b></font>" +
                            " <font color=#ed5564><sup>*</sup></font>"));
            ((TextView)view.findViewById(R.id.txtAuthPerson)).setText(Html.fromHtml("<font color=#808080><b>" +
                            getResources().getString(R.string.auth_person) + " " +
                            getResources().getString(R.string.name) + "</b></font>" +
                            " <font color=#ed5564><sup>*</sup></font>"));
            ((TextView)view.findViewById(R.id.txtAuthGender)).setText(Html.fromHtml("<font color=#808080><b>" +
                            getResources().getString(R.string.auth_person) + " " +
                            getResources().getString(R.string.gender) + "</b></font>" +
                            " <font color=#ed5564><sup>*</sup></font>"));
            ((TextView)view.findViewById(R.id.txtAuthMobile)).setText(Html.fromHtml("<font color=#808080><b>" +
                            getResources().getString(R.string.auth_person) + " " +
                            getResources().getString(R.string.mobile) + "</b></font>" +
                            " <font color=#ed5564><sup>*</sup></font>"));
            ((TextView)view.findViewById(R.id.txtAuthEmail)).setText(Html.fromHtml("<font color=#808080><b>" +
                            getResources().getString(R.string.auth_person) + " " +
                            getResources().getString(R.string.email_id) + "</b></font>" +
                            " <font color=#ed5564><sup>*</sup></font>"));
        }
    }

    /**
     * All rules target views in the host activity by id, so those ids must exist in the current
     * layout.
     */
    private void validation(){
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // The email must match Android's standard address pattern; an empty field fails.
        mAwesomeValidation.addValidation(activity, R.id.etAuthEmail, Patterns.EMAIL_ADDRESS, R.string.err_email);
        // Requires at least one non-whitespace character, so "   " fails with the first mobile
        // error.
        mAwesomeValidation.addValidation(activity, R.id.etAuthMobile, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_mobile_no);
        // Requires ten digits, such as 9876543210; "98765" fails with the second mobile error.
        mAwesomeValidation.addValidation(activity, R.id.etAuthMobile, "[0-9]{10}", R.string.err_mobile_no1);
        // Same non-blank rule for the name: "A" passes, while an empty or all-space name fails.
        mAwesomeValidation.addValidation(activity, R.id.etAuthPerson, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_name);
    }
}
