/*
 * Runs login against a remote service and stores the session it returns. The login button picks
 * OTP or password mode from whether the OTP field is visible, and sendOTP makes that field visible
 * only after a success answer, so a farmer must request an OTP before logging in with it. login
 * posts the credentials; on success saveSession copies the answer into the "user_details"
 * preferences, saveProfile refills three profile files for other beneficiary types, and the user
 * goes to the official or beneficiary home. Both network calls share one Volley queue, one request
 * tag and one progress dialog.
 */
package com.brivaro.dbt_pocra;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.brivaro.dbt_pocra.beneficiary.FPORegistrationActivity;
import com.brivaro.dbt_pocra.beneficiary.FarmerRegistrationActivity;
import com.brivaro.dbt_pocra.beneficiary.MainNavigation;
import com.brivaro.dbt_pocra.pocraofficials.PoCRANavigationActivity;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
import com.brivaro.dbt_pocra.util.StringUTF8Request;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login screen. Officials, FPO-type groups and communities log in with a user name and a
 * password; a farmer, who sets no password, asks for an OTP on the Aadhaar or mobile number and logs
 * in with it. It also starts both registrations, whose result comes back as code 1 (farmer) or 2
 * (FPO, forwarded by FPOPasswordActivity) with the "success" extra.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * etOTP and etPassword are alternatives: whichever is visible decides which field login checks
     * and sends.
     */
    private EditText etUserName, etPassword, etOTP;
    /**
     * Shared by sendOTP and login, and every request is tagged MainActivity.class, so
     * queue.cancelAll(MainActivity.class) would drop both kinds at once.
     */
    private RequestQueue queue;
    private CustomProgressDialogOne customProgressDialogOne;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        queue = Volley.newRequestQueue(this);
        customProgressDialogOne = new CustomProgressDialogOne(this);

        etUserName = (EditText) findViewById(R.id.etUserName);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etOTP = (EditText) findViewById(R.id.etOTP);
        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        Button btnOTP = (Button) findViewById(R.id.btnOTP);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility is the only record of the mode: once an OTP is sent, the password
                // field stays hidden and every later tap logs in by OTP for the life of this
                // activity.
                boolean byOTP = etOTP.getVisibility() == View.VISIBLE;
                // Both fields are trimmed, so input of only spaces counts as empty and shows the
                // toast without sending a request.
                if (etUserName.getText().toString().trim().isEmpty()
                        || (byOTP ? etOTP : etPassword).getText().toString().trim().isEmpty()) {
                    Toast.makeText(MainActivity.this, R.string.login_empty, Toast.LENGTH_SHORT).show();
                } else {
                    login(byOTP);
                }
            }
        });
        btnOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the user name is needed to request an OTP.
                if (etUserName.getText().toString().trim().isEmpty()) {
                    Toast.makeText(MainActivity.this, R.string.login_empty, Toast.LENGTH_SHORT).show();
                } else {
                    sendOTP();
                }
            }
        });
        findViewById(R.id.btnFarmerRegistration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request codes 1 and 2 are never compared in onActivityResult; only the result
                // code and the "success" extra decide the toast.
                startActivityForResult(new Intent(MainActivity.this, FarmerRegistrationActivity.class), 1);
            }
        });
        findViewById(R.id.btnFPORegistration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, FPORegistrationActivity.class), 2);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A back press returns result code 0, usually with no intent, so nothing is shown; data is
        // checked for null before the extra is read.
        if ((resultCode == 1 || resultCode == 2) && data != null && data.getBooleanExtra("success", false)) {
            Toast.makeText(this, R.string.registration_success_login, Toast.LENGTH_LONG).show();
        }
    }

    private void sendOTP() {
        // Each listener hides the dialog as its first step, so it closes whether the answer
        // parses, fails to parse or the request errors.
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request request = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/CommanAPI.asmx/SendLoginOTP", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                customProgressDialogOne.hideCustomDialog();
                try {
                    // The answer must be a JSON array whose first object holds MessageType and
                    // Message; an empty array, other JSON or a missing key throws JSONException,
                    // which ends up in an alert.
                    JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                    // Matched with contains on the text as spelt "Sucess"; only then does the form
                    // switch from password to OTP entry, while the server's Message is toasted
                    // either way.
                    if (jsonObject.getString("MessageType").contains("Sucess")) {
                        etOTP.setVisibility(View.VISIBLE);
                        etPassword.setVisibility(View.GONE);
                    }
                    Toast.makeText(MainActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    Config.alertDialog(MainActivity.this, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialogOne.hideCustomDialog();
                // Timeouts, lost connections and HTTP error codes all get the same generic
                // message.
                Config.alertDialog(MainActivity.this, getResources().getString(R.string.err_internet1));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the user name is read
                // at that moment, not when the button was tapped.
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("UserName", etUserName.getText().toString().trim());
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        // With a maximum retry count of -1 Volley makes a single attempt and fails after 120
        // seconds without resending, so the backoff multiplier never applies.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(MainActivity.class);
        queue.add(request);
    }

    /**
     * byOTP is final so the anonymous listener and getParams can read it; it fixes the parameter
     * name and the saved password for this request.
     */
    private void login(final boolean byOTP) {
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request request = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/CommanAPI.asmx/UserLogin", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                customProgressDialogOne.hideCustomDialog();
                try {
                    JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                    // On success the first object is the user record itself and goes straight to
                    // saveSession; any other answer only toasts Message and leaves the form as it
                    // is.
                    if (jsonObject.getString("MessageType").contains("Sucess")) {
                        saveSession(jsonObject, byOTP);
                    } else {
                        Toast.makeText(MainActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Config.alertDialog(MainActivity.this, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialogOne.hideCustomDialog();
                Config.alertDialog(MainActivity.this, getResources().getString(R.string.err_internet1));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("UserName", etUserName.getText().toString().trim());
                // The name and value follow the mode chosen at tap time: OTP mode sends OTP with
                // etOTP's text and no Password entry at all.
                params.put(byOTP ? "OTP" : "Password", (byOTP ? etOTP : etPassword).getText().toString().trim());
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(MainActivity.class);
        queue.add(request);
    }

    /** Writes every field of the answer into "user_details" under its own name, then opens the home. */
    private void saveSession(JSONObject user, boolean byOTP) throws JSONException {
        SharedPreferences.Editor editor = getSharedPreferences("user_details", Context.MODE_PRIVATE).edit();
        Iterator<String> keys = user.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Desig_ID is left out here because it is written below with putInt, so readers
            // calling getInt find an int rather than a String.
            if (!key.equals("Desig_ID")) {
                // getString turns numbers and booleans into text, so every other field is stored
                // as a String; a JSON null is stored as the text "null".
                editor.putString(key, user.getString(key));
            }
        }
        // An empty type means the answer carried no beneficiary type; it then selects the
        // officials' home below and skips the profile files.
        String type = user.optString("BeneficiaryTypesID", "");
        // Falls back to 1 when Desig_ID is absent or not a number.
        editor.putInt("Desig_ID", user.optInt("Desig_ID", 1));
        editor.putString("BeneficiaryTypesID", type);
        // RegistrationID is stored a second time under "registration_id", empty when the answer
        // lacks it.
        editor.putString("registration_id", user.optString("RegistrationID", ""));
        editor.putString("user_name", etUserName.getText().toString().trim());
        // An OTP login keeps no password, storing an empty string instead.
        editor.putString("Password", byOTP ? "" : etPassword.getText().toString().trim());
        // Login time in milliseconds since the epoch.
        editor.putLong("time", System.currentTimeMillis());
        editor.putBoolean("is_logged_in", true);
        // apply updates the in-memory preferences at once and writes the file in the background,
        // so the next activity already reads these values.
        editor.apply();
        // Type "1" and an empty type skip the profile files; any other non-empty type, such as
        // "2", fills them.
        if (!type.isEmpty() && !type.equals("1")) {
            saveProfile(user);
        }
        // Empty type opens the officials' navigation, any type the beneficiary one; finish removes
        // this screen so back does not return to login.
        startActivity(new Intent(this, type.isEmpty() ? PoCRANavigationActivity.class : MainNavigation.class));
        finish();
    }

    /**
     * The files the FPO and community profile pages read (and their saves write), filled from the
     * answer's registration fields: {file, key in the file, field of the answer}.
     */
    private static final String[][] PROFILE = {
            {"Registration Details", "name", "Name"}, {"Registration Details", "registration_no", "RegistrationNo"},
            {"Registration Details", "registration_date", "PORegistrationDate"}, {"Registration Details", "register_as_id", "RegisterAs"},
            {"Registration Details", "register_through_id", "RegistrationThrough"}, {"Registration Details", "regester_under_id", "RegistrationUnder"},
            {"Registration Details", "promoter_name", "PramoterName"}, {"Registration Details", "promoter_gender", "PramoterGender"},
            {"Registration Details", "promoter_mobile", "MobileNo"}, {"Registration Details", "promoter_land_line", "LandlineNo"},
            {"Registration Details", "promoter_email", "Email"}, {"Registration Details", "ceo_name", "CeoName"},
            {"Registration Details", "ceo_gender", "CeoGender"}, {"Registration Details", "ceo_mobile", "CeoMobileNo"},
            {"Registration Details", "ceo_land_line", "CeoLandlineNo"}, {"Registration Details", "ceo_email", "CeoEmail"},
            {"Registration Details", "auth_person_name", "AuthorisedPersonName"}, {"Registration Details", "auth_designation", "Disignation"},
            {"Registration Details", "auth_gender", "AuthorizedGender"}, {"Registration Details", "auth_mobile", "AuthorisedMobileNo"},
            {"Registration Details", "auth_email", "AuthorisedEmailId"}, {"Registration Details", "registration_certificate", "RegistrationCertificate"},
            {"Registration Details", "proof_of_auth", "ProofAuthorisation"}, {"Registration Details", "gramPanchayatCode", "GramPanchayatCode"},
            {"Registration Details", "gender", "Gender"}, {"Registration Details", "GramPanchayatMobile", "GramPanchayatMobile"},
            {"Registration Details", "GramPanchayatEmail", "GramPanchayatEmail"},
            {"Registered Address Details", "office_no", "Address1HouseNo"}, {"Registered Address Details", "street_no", "Address1StreetName"},
            {"Registered Address Details", "district_id", "Address1City_ID"}, {"Registered Address Details", "taluka_id", "Address1TalukaID"},
            {"Registered Address Details", "post_id", "Address1Post_ID"}, {"Registered Address Details", "pin_code", "Address1PinCode"},
            {"Registered Address Details", "village_id", "Address1VillageID"}, {"Registered Address Details", "cluster_code", "CLUSTERCODE"},
            {"Registered Address Details", "mobile1", "MobileNumber"}, {"Registered Address Details", "mobile2", "MobileNumber2"},
            {"Registered Address Details", "land_line", "LandLineNumber"}, {"Registered Address Details", "email", "EmailId"},
            {"Registered Address Details", "pan", "PanNumber"},
            {"Correspondence Address Details", "office_no", "Address2HouseNo"}, {"Correspondence Address Details", "street_no", "Address2StreetName"},
            {"Correspondence Address Details", "district_id", "Address2City_ID"}, {"Correspondence Address Details", "taluka_id", "Address2TalukaID"},
            {"Correspondence Address Details", "post_id", "Address2Post_ID"}, {"Correspondence Address Details", "pin_code", "Address2PinCode"},
            {"Correspondence Address Details", "village_id", "Address2VillageID"}, {"Correspondence Address Details", "cluster_code", "Address2Clusters"},
            {"Correspondence Address Details", "mobile1", "Address2Mob1"}, {"Correspondence Address Details", "mobile2", "Address2Mob2"},
            {"Correspondence Address Details", "land_line", "Address2LandLine"}, {"Correspondence Address Details", "bankAccountNo", "BankAccoNo"},
            {"Correspondence Address Details", "bankAccountHolder", "AccoHolderName"}, {"Correspondence Address Details", "nameOFbank", "BankID"},
            {"Correspondence Address Details", "branchName", "RBIBankID"}, {"Correspondence Address Details", "IFSCCode", "IFSCCode"}};

    /**
     * Rebuilds each of the three files from scratch: the old keys are dropped and only answer
     * fields with a non-empty value are written, so a field that is missing or empty leaves its
     * key absent rather than blank. The same key names, such as office_no, appear in two files,
     * each filled from a different answer field.
     */
    private void saveProfile(JSONObject user) {
        for (String file : new String[]{"Registration Details", "Registered Address Details", "Correspondence Address Details"}) {
            // The Editor applies clear before the puts when apply runs, so the values added below
            // survive despite being added after it.
            SharedPreferences.Editor editor = getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear();
            for (String[] entry : PROFILE) {
                // Example: if Address2PinCode is "" the entry is skipped, and pin_code is absent
                // from the correspondence file after this call.
                if (entry[0].equals(file) && !user.optString(entry[2], "").isEmpty()) {
                    editor.putString(entry[1], user.optString(entry[2], ""));
                }
            }
            if (file.equals("Correspondence Address Details")) {
                // True only when SameAsAddress reads "true" in any letter case; a missing field or
                // any other text stores false.
                editor.putBoolean("sameAsRegistered", user.optString("SameAsAddress", "").equalsIgnoreCase("true"));
            }
            editor.apply();
        }
    }
}
