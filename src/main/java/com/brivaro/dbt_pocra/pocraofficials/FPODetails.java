/*
 * Displays the registration profile of one organisation, identified by the registration_id held in
 * MySingleton, in a read-only screen. onCreate binds the views and wires the click handlers, then
 * getFPOProfileDetail sends one POST through a Volley queue owned by this activity while a
 * progress dialog is shown. The response callback fills the text views from the first JSON object
 * and stores two document paths, which the two "View Certificate" links then open. The Continue
 * button reads the four static Boolean flags to choose the next screen and closes this one.
 * onDestroy cancels the tagged request and stops the queue.
 */
package com.brivaro.dbt_pocra.pocraofficials;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.data.MySingleton;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
import com.brivaro.dbt_pocra.util.ImageActivity;
import com.brivaro.dbt_pocra.util.StringUTF8Request;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FPODetails extends AppCompatActivity {

    /**
     * Decides what Continue does: true goes to verification; false falls through to the three desk
     * flags. It is static and boxed, so it must be assigned before the button is tapped, because
     * unboxing a null Boolean throws NullPointerException.
     */
    public static Boolean isVerification;

    /**
     * The desk flags are checked in order desk1, desk2, desk4, so the first true one wins. When
     * isVerification is false, each flag reached in that chain must be non-null, or unboxing it
     * throws.
     */
    public static Boolean preSanctionDesk1;
    public static Boolean preSanctionDesk2;
    public static Boolean sanctionDesk4;

    private TextView txtRegistrationNo, txtName, txtRegisteredUnder, txtDate, txtRegisteredThrough,
            txtPromoterName, txtGender, txtPromoterMobile, txtPromoterLandline, txtPromoterEmail,
            txtCEOName, txtCEOGender, txtCEOMobile, txtCEOLandline, txtCeoEmail, txtAuthPerson,
            txtAuthGender, txtAuthDesignation, txtAuthMobile, txtAuthEmail, txtHouseNo, txtStreet,
            txtDistrict, txtTaluka, txtPost, txtPinCode, txtVillage, txtClusterCode, txtMobile,
            txtMobile1, txtLandline, txtEmail, txtPan, txtCHouseNo, txtCStreet, txtCDistrict,
            txtCTaluka, txtCPost, txtCPinCode, txtCVillage, txtCClusterCode, txtCMobile, txtCMobile1,
            txtCLandline;
    /**
     * registration_id is copied once in onCreate and later sent as a request parameter. The two
     * document paths stay null until the profile response sets them, and the link handlers return
     * early while they are null.
     */
    private String registration_id, registrationCertificate, proofOfAuth;
    /**
     * A queue created per activity instead of a shared one, so onDestroy can stop it without
     * affecting other screens.
     */
    private RequestQueue queue;
    private CustomProgressDialogOne customProgressDialogOne;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fpo_detail_dialog);

        // This is read here, before getFPOProfileDetail, because getParams reads the field when
        // Volley builds the request body.
        registration_id = MySingleton.getInstance().registration_id;

        queue = Volley.newRequestQueue(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.registration_details));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        txtRegistrationNo = findViewById(R.id.txtRegistrationNo);
        txtName = findViewById(R.id.txtName);
        txtRegisteredUnder = findViewById(R.id.txtRegisteredUnder);
        txtDate = findViewById(R.id.txtDate);
        txtRegisteredThrough = findViewById(R.id.txtRegisteredThrough);
        TextView txtRegistrationCertificate = findViewById(R.id.txtRegistrationCertificate);
        txtPromoterName = findViewById(R.id.txtPromoterName);
        txtGender = findViewById(R.id.txtGender);
        txtPromoterMobile = findViewById(R.id.txtPromoterMobile);
        txtPromoterLandline = findViewById(R.id.txtPromoterLandline);
        txtPromoterEmail = findViewById(R.id.txtPromoterEmail);
        txtCEOName = findViewById(R.id.txtCEOName);
        txtCEOGender = findViewById(R.id.txtCEOGender);
        txtCEOMobile = findViewById(R.id.txtCEOMobile);
        txtCEOLandline = findViewById(R.id.txtCEOLandline);
        txtCeoEmail = findViewById(R.id.txtCeoEmail);
        txtAuthPerson = findViewById(R.id.txtAuthPerson);
        txtAuthGender = findViewById(R.id.txtAuthGender);
        txtAuthDesignation = findViewById(R.id.txtAuthDesignation);
        TextView txtProofOfAuth = findViewById(R.id.txtProofOfAuth);
        txtAuthMobile = findViewById(R.id.txtAuthMobile);
        txtAuthEmail = findViewById(R.id.txtAuthEmail);
        txtHouseNo = findViewById(R.id.txtHouseNo);
        txtStreet = findViewById(R.id.txtStreet);
        txtDistrict = findViewById(R.id.txtDistrict);
        txtTaluka = findViewById(R.id.txtTaluka);
        txtPost = findViewById(R.id.txtPost);
        txtPinCode = findViewById(R.id.txtPinCode);
        txtVillage = findViewById(R.id.txtVillage);
        txtClusterCode = findViewById(R.id.txtClusterCode);
        txtMobile = findViewById(R.id.txtMobile);
        txtMobile1 = findViewById(R.id.txtMobile1);
        txtLandline = findViewById(R.id.txtLandline);
        txtEmail = findViewById(R.id.txtEmail);
        txtPan = findViewById(R.id.txtPan);
        txtCHouseNo = findViewById(R.id.txtCHouseNo);
        txtCStreet = findViewById(R.id.txtCStreet);
        txtCDistrict = findViewById(R.id.txtCDistrict);
        txtCTaluka = findViewById(R.id.txtCTaluka);
        txtCPost = findViewById(R.id.txtCPost);
        txtCPinCode = findViewById(R.id.txtCPinCode);
        txtCVillage = findViewById(R.id.txtCVillage);
        txtCClusterCode = findViewById(R.id.txtCClusterCode);
        txtCMobile = findViewById(R.id.txtCMobile);
        txtCMobile1 = findViewById(R.id.txtCMobile1);
        txtCLandline = findViewById(R.id.txtCLandline);
        Button button = findViewById(R.id.btnContinue);

        // FROM_HTML_MODE_LEGACY needs API 24 (N). Older releases use the single-argument fromHtml.
        // Both branches give the same underlined text, so the two labels look like links.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtRegistrationCertificate.setText(Html.fromHtml("<u>View Certificate</u>",
                    Html.FROM_HTML_MODE_LEGACY));
            txtProofOfAuth.setText(Html.fromHtml("<u>View Certificate</u>",
                    Html.FROM_HTML_MODE_LEGACY));
        } else {
            txtRegistrationCertificate.setText(Html.fromHtml("<u>View Certificate</u>"));
            txtProofOfAuth.setText(Html.fromHtml("<u>View Certificate</u>"));
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // If isVerification is false and none of the desk flags is true, no activity is
                // started, but finish still runs and the user returns to the previous screen.
                if (!isVerification) {
                    if (preSanctionDesk1) {
                        startActivity(new Intent(FPODetails.this, PreSanction1.class));
                    } else if (preSanctionDesk2) {
                        startActivity(new Intent(FPODetails.this, PreSanction2.class));
                    } else if (sanctionDesk4) {
                        startActivity(new Intent(FPODetails.this, Sanction4.class));
                    }
                    finish();
                } else {
                    startActivity(new Intent(FPODetails.this, FPOVerificationActivity.class));
                    finish();
                }
            }
        });

        txtRegistrationCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path must end in ".pdf", matched case-insensitively, e.g. "/docs/reg.PDF".
                // The path is only known after the profile response has been parsed.
                if (registrationCertificate == null) {
                    return;
                }
                // A PDF is opened by an external viewer through Config.startViewer, with the
                // stored path appended to the storage host. Any other extension goes to
                // ImageActivity, which receives the stored value unchanged under the "url" extra.
                // For example, "/docs/reg.jpg" goes to ImageActivity as "/docs/reg.jpg".
                if (registrationCertificate
                        .toLowerCase().endsWith(".pdf")) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://storage.example" + registrationCertificate));
                    Config.startViewer(FPODetails.this, intent);

                } else {
                    Intent intent = new Intent(FPODetails.this,
                            ImageActivity.class).putExtra("url", registrationCertificate);
                    startActivity(intent);
                }
            }
        });

        txtProofOfAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same extension rule as the registration certificate: ends in ".pdf", compared
                // case-insensitively.
                if (proofOfAuth == null) {
                    return;
                }
                // Same routing as above. A path like "/auth/letter.pdf" becomes an ACTION_VIEW
                // intent, and anything else is passed as-is to ImageActivity.
                if (proofOfAuth.toLowerCase().endsWith(".pdf")) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://storage.example" + proofOfAuth));
                    Config.startViewer(FPODetails.this, intent);

                } else {
                    Intent intent = new Intent(FPODetails.this,
                            ImageActivity.class).putExtra("url", proofOfAuth);
                    startActivity(intent);
                }
            }
        });

        // This runs last, so every view field is bound before the asynchronous response can write
        // to it.
        getFPOProfileDetail();

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // On each resume, the current wall-clock time in milliseconds is written under "time" in
        // the private "user_details" preferences. apply() writes asynchronously and does not block
        // the UI thread.
        SharedPreferences preferences = getSharedPreferences("user_details", MODE_PRIVATE);
        preferences.edit().putLong("time", System.currentTimeMillis()).apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The two language items hand off to Config and consume the event. The toolbar home arrow
        // behaves like the back button. Any other item id falls through to the superclass.
        switch (id) {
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

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog exists only once getFPOProfileDetail has run. Hiding it here keeps it from
        // outliving the activity when the request is still pending.
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        // This matches only requests tagged with FPODetails.class, which is the tag set in
        // getFPOProfileDetail. Cancelled requests do not deliver to their listeners, so the
        // callbacks do not write to views of a destroyed activity. stop() then halts this
        // activity's own queue.
        queue.cancelAll(new RequestQueue.RequestFilter() { // cancel request of the specified tag
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(FPODetails.class);
            }
        });
        queue.stop();
    }

    private void getFPOProfileDetail() {

        // A new dialog is created on every call. The field keeps the latest one so the callbacks
        // and onDestroy can hide it.
        customProgressDialogOne = new CustomProgressDialogOne(this);
        customProgressDialogOne.showCustomDialog();

        // The request is a form-encoded POST. Its parameters come from getParams, and both
        // listeners run on the main thread.
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://api.example/app/APPData/registration.asmx/FPOFPCOtherProfileDetails",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // The dialog is hidden before parsing, so it closes even when the JSON
                            // below is malformed and the catch block runs.
                            customProgressDialogOne.hideCustomDialog();

                            // Only the first element of the array is used. An empty array makes
                            // getJSONObject(0) throw JSONException, which leads to the toast.
                            JSONArray jsonArray = new JSONArray(response);

                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            // The title is built from the server's type label. For example,
                            // "Group" gives "Group Registration Details", which replaces the
                            // generic title set in onCreate.
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().setTitle(jsonObject
                                        .getString("BeneficiaryTypes") + " Registration Details");
                            }

                            // getString throws JSONException for a missing key. Fields set before
                            // the missing key keep their values, and later fields and paths stay
                            // empty, so an absent "RegisteredThrough" leaves
                            // registrationCertificate null and its link inert.
                            txtRegistrationNo.setText(jsonObject.getString("FPORegistrationNo"));
                            txtName.setText(jsonObject.getString("RegisterName"));
                            txtDate.setText(jsonObject.getString("RegistrationDate"));
                            txtRegisteredUnder.setText(jsonObject.getString("RegisterUnder"));
                            txtRegisteredThrough.setText(jsonObject.getString("RegisteredThrough"));
                            // These are stored rather than shown. The certificate link handler
                            // reads this value, and proofOfAuth, set a few lines below, is read by
                            // the proof-of-authorisation link handler.
                            registrationCertificate = jsonObject.getString("RegistrationCertifecate");
                            txtPromoterName.setText(jsonObject.getString("PromoterName"));
                            txtGender.setText(jsonObject.getString("PromoterGender"));
                            txtPromoterMobile.setText(jsonObject.getString("Promotermobile"));
                            txtPromoterLandline.setText(jsonObject.getString("Promoterlandline"));
                            txtPromoterEmail.setText(jsonObject.getString("PromoterEmail"));
                            txtCEOName.setText(jsonObject.getString("CeoName"));
                            txtCEOGender.setText(jsonObject.getString("CeoGender"));
                            txtCEOMobile.setText(jsonObject.getString("CeoMobile"));
                            txtCEOLandline.setText(jsonObject.getString("CeoLandline"));
                            txtCeoEmail.setText(jsonObject.getString("CeoEmail"));
                            txtAuthPerson.setText(jsonObject.getString("CeoAuthorisedPerson"));
                            txtAuthDesignation.setText(jsonObject.getString("CeoDesignation"));
                            proofOfAuth = jsonObject.getString("AuthorisedCertifecate");
                            txtAuthGender.setText(jsonObject.getString("CeoAuthorisedPersonGen"));
                            txtAuthMobile.setText(jsonObject.getString("CeoAuthorisedPersonMob"));
                            txtAuthEmail.setText(jsonObject.getString("CeoAuthorisedPersonEmail"));
                            txtHouseNo.setText(jsonObject.getString("Address1HouseNo"));
                            txtStreet.setText(jsonObject.getString("Address1StreetName"));
                            txtDistrict.setText(jsonObject.getString("CityName"));
                            txtTaluka.setText(jsonObject.getString("Taluka"));
                            txtPost.setText(jsonObject.getString("PostName"));
                            txtPinCode.setText(jsonObject.getString("Address1PinCode"));
                            txtVillage.setText(jsonObject.getString("VillageName"));
                            txtClusterCode.setText(jsonObject.getString("Clusters"));
                            txtMobile.setText(jsonObject.getString("MobileNumber"));
                            txtMobile1.setText(jsonObject.getString("MobileNumber2"));
                            txtLandline.setText(jsonObject.getString("LandLineNumber"));
                            txtEmail.setText(jsonObject.getString("EmailID"));
                            txtPan.setText(jsonObject.getString("PanNumber"));
                            // The second address block uses the "Address2" keys and fills the
                            // views whose names carry the extra C. Each value is shown exactly as
                            // the server returns it.
                            txtCHouseNo.setText(jsonObject.getString("Address2HouseNo"));
                            txtCStreet.setText(jsonObject.getString("Address2StreetName"));
                            txtCDistrict.setText(jsonObject.getString("Address2City_ID"));
                            txtCTaluka.setText(jsonObject.getString("Address2TalukaID"));
                            txtCPost.setText(jsonObject.getString("Address2Post_ID"));
                            txtCPinCode.setText(jsonObject.getString("Address2PinCode"));
                            txtCVillage.setText(jsonObject.getString("Address2VillageID"));
                            txtCClusterCode.setText(jsonObject.getString("Address2Clusters"));
                            txtCMobile.setText(jsonObject.getString("Address2Mob1"));
                            txtCMobile1.setText(jsonObject.getString("Address2Mob2"));
                            txtCLandline.setText(jsonObject.getString("Address2LandLine"));

                        } catch (JSONException e) {
                            // A parse failure is logged and reported with a toast. No retry is
                            // made, so the screen keeps whatever fields were filled before the
                            // failure.
                            e.printStackTrace();
                            Toast.makeText(FPODetails.this, "Unable to load registration details", Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the dialog is closed and a message is shown. The fields stay
                // empty.
                customProgressDialogOne.hideCustomDialog();
                Toast.makeText(FPODetails.this, "Unable to load registration details", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                // A Hashtable rejects null values. registration_id must therefore be non-null when
                // Volley calls this method, or put throws NullPointerException.
                Map<String, String> params = new Hashtable<>();

                // Three form fields are sent: a key and a language code, both read from string
                // resources so they follow the app's configured resources, and the registration
                // id.
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("RegistrationID", registration_id);
                params.put("Lang", getResources().getString(R.string.lang));

                return params;
            }
        };
        // The timeout is 120000 ms, which is 120 seconds. With a maximum retry count of -1,
        // DefaultRetryPolicy allows no retry, so a timeout reaches onErrorResponse after one
        // attempt, and the backoff multiplier is never applied.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        120000,
                        -1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );

        // The tag is the key that onDestroy uses to cancel this request, so it must stay the same
        // value as the filter there.
        stringRequest.setTag(FPODetails.class);
        queue.add(stringRequest);
    }
}
