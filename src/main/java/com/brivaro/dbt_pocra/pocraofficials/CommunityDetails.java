/*
 * Shows a community registrant's profile, fetched by registration ID, and then moves on either to
 * verification or to a desk screen. onCreate reads the ID from the MySingleton instance, binds the
 * views, wires the continue button and posts a profile request whose JSON response fills the
 * views. The static flags, set by other code before launch, choose the next screen. Tagging the
 * request with this class lets onDestroy cancel it, and each resume writes a timestamp under
 * "user_details".
 */
package com.brivaro.dbt_pocra.pocraofficials;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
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
import com.brivaro.dbt_pocra.util.StringUTF8Request;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityDetails extends AppCompatActivity {
    public static Boolean preSanctionDesk1;
    public static Boolean preSanctionDesk2;
    public static Boolean sanctionDesk4;
    /**
     * Checked before the desk flags; when true the desk flags are not read at all.
     */
    public static Boolean isVerification;
    private CustomProgressDialogOne customProgressDialogOne;
    private RequestQueue queue;
    /**
     * Copied once in onCreate and sent as the RegistrationID parameter.
     */
    private String registration_id;
    private TextView txtPanchayatCode,txtAuthPerson,txtGender,txtAuthMobile,txtAuthEmail;
    private TextView txtHouseNo,txtStreet,txtDistrict,txtTaluka,txtPost,txtPinCode,txtClusterCode,txtVillage;
    private TextView txtMobile,txtMobile1,txtLandline,txtEmail,txtPan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_detail_dialog);
        queue=Volley.newRequestQueue(this);
        registration_id=MySingleton.getInstance().registration_id;
        if (getSupportActionBar()!=null){
             getSupportActionBar().setTitle(getResources().getString(R.string.registration_details));
             getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        txtPanchayatCode=findViewById(R.id.txtPanchayatCode);
        txtAuthPerson =findViewById(R.id.txtAuthPerson);
        txtGender=findViewById(R.id.txtGender);
        txtAuthMobile=findViewById(R.id.txtAuthMobile);
        txtAuthEmail =findViewById(R.id.txtAuthEmail);
        txtHouseNo=findViewById(R.id.txtHouseNo);
        txtStreet=findViewById(R.id.txtStreet);
        txtDistrict=findViewById(R.id.txtDistrict);
        txtTaluka=findViewById(R.id.txtTaluka);
        txtPost=findViewById(R.id.txtPost);
        txtPinCode=findViewById(R.id.txtPinCode);
        txtVillage=findViewById(R.id.txtVillage);
        txtClusterCode=findViewById(R.id.txtClusterCode);
        txtMobile=findViewById(R.id.txtMobile);
        txtMobile1=findViewById(R.id.txtMobile1);
        txtLandline=findViewById(R.id.txtLandline);
        txtEmail=findViewById(R.id.txtEmail);
        txtPan=findViewById(R.id.txtPan);

        Button btnContinue = findViewById(R.id.btnContinue);

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: isVerification true opens CommunityVerificationActivity even if a desk
                // flag is also true. When it is false the desk flags are checked in order, desk1,
                // desk2, desk4, and finish runs even if none is true.
                if (isVerification){
                    startActivity(new Intent(CommunityDetails.this,CommunityVerificationActivity.class));
                    finish();
                }else{
                    if (preSanctionDesk1){
                        startActivity(new Intent(CommunityDetails.this,PreSanction1.class));
                    }
                    else if(preSanctionDesk2){
                        startActivity(new Intent(CommunityDetails.this,PreSanction2.class));
                    }
                    else if(sanctionDesk4){
                        startActivity(new Intent(CommunityDetails.this,Sanction4.class));
                    }
                    finish();
                }

            }
        });

        // Runs after the views are bound, because the response fills them directly.
        getCommunityProfileDetail();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Store the time this screen was last shown
        SharedPreferences prefs = CommunityDetails.this.getSharedPreferences("user_details", Activity.MODE_PRIVATE);
        // Overwrites the single "time" key with the current epoch milliseconds on every resume.
        prefs.edit().putLong("time", System.currentTimeMillis()).apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();

        menuInflater.inflate(R.menu.main_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.lng_English:
                Config.setLanguageEnglish(this);
                return true;

            case R.id.lng_Marathi:
                Config.setLanguageMarathi(this);
                return true;


            // The up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog so it does not outlive this activity's window.
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        // Cancel this screen's pending requests
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Matches the tag set in getCommunityProfileDetail. getTag() would return null for an
                // untagged request.
                return request.getTag().equals(CommunityDetails.class);
            }
        });
        // Stops this activity's own queue after its tagged requests are cancelled.
        queue.stop();
    }

    /**
     * Shows a progress dialog, then queues a form POST; success copies fields from the first JSON
     * object into the views, and failure shows a toast. Both paths hide the dialog first.
     */
    private void getCommunityProfileDetail() {
        customProgressDialogOne =new CustomProgressDialogOne(CommunityDetails.this);
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request mStringRequest =new StringUTF8Request(Request.Method.POST
                ,"https://api.example/app/APPData/registration.asmx/CommunityProfileDetails",
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
              try {
                  // Hidden before parsing, so the dialog closes even when parsing fails.
                  customProgressDialogOne.hideCustomDialog();
                  JSONArray jsonArray = new JSONArray(response);
                  // An empty array or a missing key throws JSONException, which shows the toast;
                  // views set before the failing key keep their new text.
                  JSONObject jsonObject = jsonArray.getJSONObject(0);
                  txtPanchayatCode.setText(jsonObject.getString("GramPanchayatCode"));
                  txtAuthPerson.setText(jsonObject.getString("Name"));
                  txtGender.setText(jsonObject.getString("Gender"));
                  txtAuthMobile.setText(jsonObject.getString("GramPanchayatMobile"));
                  txtAuthEmail.setText(jsonObject.getString("GramPanchayatEmail"));
                  txtHouseNo.setText(jsonObject.getString("Address1HouseNo"));
                  txtStreet.setText(jsonObject.getString("Address1StreetName"));
                  txtDistrict.setText(jsonObject.getString("CityName"));
                  txtTaluka.setText(jsonObject.getString("Taluka"));
                  txtPost.setText(jsonObject.getString("PostName"));
                  txtPinCode.setText(jsonObject.getString("Address1PinCode"));
                  txtVillage.setText(jsonObject.getString("VillageName"));
                  txtClusterCode.setText(jsonObject.getString("CLUSTERCODE"));
                  txtMobile.setText(jsonObject.getString("MobileNumber"));
                  txtMobile1.setText(jsonObject.getString("MobileNumber2"));
                  txtLandline.setText(jsonObject.getString("LandLineNumber"));
                  txtEmail.setText(jsonObject.getString("EmailId"));
                  txtPan.setText(jsonObject.getString("PanNumber"));
              }catch (JSONException e) {
                  e.printStackTrace();
                  Toast.makeText(CommunityDetails.this, "Unable to load registration details", Toast.LENGTH_LONG).show();
              }
            }
        },new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialogOne.hideCustomDialog();
                Toast.makeText(CommunityDetails.this, "Unable to load registration details", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes these for the POST body; Hashtable rejects null values, so a
                // null registration_id throws here.
                Map<String, String> mParams =new Hashtable<>();
                mParams.put("SecurityKey",getResources().getString(R.string.security_key));
                mParams.put("Lang", getResources().getString(R.string.lang));
                mParams.put("RegistrationID",registration_id);

                return mParams ;
            }
        };

        // Allows 120 000 ms, two minutes, per attempt.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,  -1 , DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag that onDestroy's cancel filter matches.
        mStringRequest.setTag(CommunityDetails.class);
        queue.add(mStringRequest);

    }
}
