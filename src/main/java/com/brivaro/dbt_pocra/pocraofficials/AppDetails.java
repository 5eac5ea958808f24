/*
 * Shows one application's details to an official and then forwards to the desk screen chosen by
 * static flags. onCreate reads the selected application from the MySingleton instance, binds the
 * views, wires the continue button and posts a details request whose JSON response fills those
 * views. Other code must set the three desk flags before the button is pressed. The request is
 * tagged with this class so onDestroy can cancel it. Each resume also writes a timestamp under
 * "user_details".
 */
package com.brivaro.dbt_pocra.pocraofficials;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.data.Applications;
import com.brivaro.dbt_pocra.data.MySingleton;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
import com.brivaro.dbt_pocra.util.StringUTF8Request;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppDetails extends AppCompatActivity {
    /**
     * Static, so they are shared by every instance and read only in the continue handler; they are
     * checked in the order desk1, desk2, desk4, and the first true one picks the next screen, so
     * each needs a value by the time the button is pressed.
     */
    public static Boolean preSanctionDesk1;
    public static Boolean preSanctionDesk2;
    public static Boolean sanctionDesk4;

    private CustomProgressDialogOne customProgressDialogOne;
    private RequestQueue queue;
    /**
     * Set once in onCreate; supplies BeneficiaryTypesID for the land-section check and
     * ApplicationID for the request parameters.
     */
    private Applications application;

    private TextView txtRegisteredAs, txtDate, txtStatus, txtName, txtComponentName,
            txtSubComponent, txtActivityName, txtActivityCode, txtFunds,txtPastBenefit,txtKhataKramank,txtLocation,
            txtSurveyNo,txt712Hectare,txt712Are;
    private ImageView imgActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.application_detail_dialog);
        // A queue owned by this activity alone, stopped in onDestroy.
        queue=Volley.newRequestQueue(this);
        application= MySingleton.getInstance().application;

        // Only ever makes the land section visible, never hides it. This ID check is separate from
        // the "Individual Farmers" text check that later decides whether the land fields are
        // filled.
        if (application.getBeneficiaryTypesID().equalsIgnoreCase("1")){
            LinearLayout llLandDetails = findViewById(R.id.llLandDetails);
            llLandDetails.setVisibility(View.VISIBLE);
        }

        if (getSupportActionBar()!=null){
            getSupportActionBar().setTitle("Application Details");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        txtRegisteredAs = findViewById(R.id.txtRegisteredAs);
        txtDate = findViewById(R.id.txtDate);
        txtStatus = findViewById(R.id.txtStatus);
        txtName = findViewById(R.id.txtName);
        txtComponentName = findViewById(R.id.txtComponentName);
        txtSubComponent = findViewById(R.id.txtSubComponent);
        txtActivityName = findViewById(R.id.txtActivityName);
        txtActivityCode = findViewById(R.id.txtActivityCode);
        txtFunds = findViewById(R.id.txtFunds);
        txtPastBenefit = findViewById(R.id.txtPastBenefit);
        txtKhataKramank=findViewById(R.id.txtKhataKramank);
        txtLocation=findViewById(R.id.txtLocation);
        txtSurveyNo=findViewById(R.id.txtSurveyNo);
        txt712Hectare=findViewById(R.id.txt712Hectare);
        txt712Are=findViewById(R.id.txt712Are);
        imgActivity = findViewById(R.id.imgActivity);

        Button btnContinue = findViewById(R.id.btnContinue);

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: desk1 false and desk2 true opens PreSanction2. If all three are false,
                // nothing is started, but finish still closes this screen.
                if (preSanctionDesk1){
                    startActivity(new Intent(AppDetails.this,PreSanction1.class));
                }
                else if(preSanctionDesk2){
                    startActivity(new Intent(AppDetails.this,PreSanction2.class));
                }
                else if(sanctionDesk4){
                    startActivity(new Intent(AppDetails.this,Sanction4.class));
                }
                finish();
            }
        });

        // Runs after every view is bound, because the response writes straight into those fields.
        getApplicationDetails();
    }
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Store the time this screen was last shown
        SharedPreferences prefs = AppDetails.this.getSharedPreferences("user_details", Activity.MODE_PRIVATE);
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


            // The action bar's up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the progress dialog so it does not outlive the activity's window when the activity
        // is closed mid-request.
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        // Cancel this screen's pending requests
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(AppDetails.class);
            }
        });
        queue.stop();
    }

    /**
     * Shows a progress dialog, then queues a form POST whose success listener fills the views from
     * the first JSON object and whose error listener shows a toast; both paths hide the dialog.
     */
    private void getApplicationDetails() {
        this.customProgressDialogOne =new CustomProgressDialogOne(AppDetails.this);
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request mStringRequest =new StringUTF8Request(Request.Method.POST
                ,"https://api.example/app/APPData/registration.asmx/GetAPPLICATIONDetails",
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
              try {
                  // Hidden before parsing, so the dialog closes even when parsing then fails.
                  customProgressDialogOne.hideCustomDialog();
                  JSONArray jsonArray = new JSONArray(response);

                  // Only the first element is read; an empty array throws here and lands in the
                  // catch, which shows the toast.
                  JSONObject jsonObject = jsonArray.getJSONObject(0);

                  // The returned relative path is appended to the image host; the placeholder
                  // shows while loading and on the first frame, since dontAnimate skips the fade.
                  Glide.with(AppDetails.this).load("https://imagestore.example"+jsonObject.getString("ActivityImagePath")).apply(new RequestOptions().placeholder(R.drawable.place_holder).dontAnimate()).into(imgActivity);
                  txtRegisteredAs.setText(jsonObject.getString("BeneficiaryTypes"));
                  txtName.setText(jsonObject.getString("RegisterName"));
                  txtDate.setText(jsonObject.getString("Date"));
                  // Example: ApprovalStages "Desk 2" and APPStatus "Pending" display as "Desk 2
                  // (Pending)".
                  txtStatus.setText(jsonObject.getString("ApprovalStages")+" ("+jsonObject.getString("APPStatus")+")");
                  txtComponentName.setText(jsonObject.getString("Component"));
                  txtSubComponent.setText(jsonObject.getString("SubComponentName"));
                  txtActivityName.setText(jsonObject.getString("Activity"));
                  txtActivityCode.setText(jsonObject.getString("ActivityCode"));
                  txtActivityCode.setText(jsonObject.getString("ActivityCode"));
                  txtFunds.setText(jsonObject.getString("BalanceFundSource"));
                  txtPastBenefit.setText(jsonObject.getString("PastBenefitHistory"));
                  // Compares the returned type text, ignoring case; for any other type the land
                  // fields keep their layout defaults.
                  if (jsonObject.getString("BeneficiaryTypes").equalsIgnoreCase("Individual Farmers")){
                      txtKhataKramank.setText(jsonObject.getString("Hectare8A"));
                      txtSurveyNo.setText(jsonObject.getString("SURVEYNo712"));
                      txt712Hectare.setText(jsonObject.getString("Hectare712"));
                      txt712Are.setText(jsonObject.getString("Are712"));
                      // API 24 and up take the flags overload; older versions only have the
                      // single-argument form.
                      if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                          txtLocation.setText(Html.fromHtml(jsonObject.getString("LANDVILLAGE"),Html.FROM_HTML_MODE_LEGACY));
                      }else{
                          txtLocation.setText(Html.fromHtml(jsonObject.getString("LANDVILLAGE")));
                      }
                  }

              } catch (Exception e) {
                  // Catches any exception, such as a missing key; fields already set before the
                  // failure keep their new values.
                  e.printStackTrace();
                  Toast.makeText(AppDetails.this, "Unable to load registration details", Toast.LENGTH_LONG).show();
              }
            }
        },new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialogOne.hideCustomDialog();
                Toast.makeText(AppDetails.this, "Unable to load registration details", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes these for the POST body; Hashtable rejects null values, so a
                // null ApplicationID throws here.
                Map<String, String> mParams =new Hashtable<>();
                mParams.put("SecurityKey",getResources().getString(R.string.security_key));

                mParams.put("ApplicationID",application.getApplicationID());
                // Read from resources, so it follows the language chosen through the menu.
                mParams.put("Lang", getResources().getString(R.string.lang));

                return mParams ;
            }
        };

        // Allows 120 000 ms, that is two minutes, per attempt.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,  -1 , DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag that onDestroy's cancel filter matches.
        mStringRequest.setTag(AppDetails.class);
        queue.add(mStringRequest);

    }
}
