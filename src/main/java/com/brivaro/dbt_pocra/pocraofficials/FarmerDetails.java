/*
 * Shows a farmer's registration profile and land holdings, which it fetches from two POST web
 * services, and then sends the user on to the next screen. onCreate binds the views, wires the
 * certificate links and calls getFarmerProfileDetail before getLandDetails. Both requests use this
 * activity's Volley queue, share the progress dialog that the first call creates, and post the
 * registration id read from MySingleton. The profile response fills the text views and stores
 * three certificate paths for the click listeners, while the land response rebuilds the list and
 * map that the expandable list adapter reads. onDestroy hides the dialog, cancels requests tagged
 * with this class and stops the queue.
 */
package com.brivaro.dbt_pocra.pocraofficials;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.brivaro.dbt_pocra.adapter.ExpandableListAdapter;
import com.brivaro.dbt_pocra.data.Child;
import com.brivaro.dbt_pocra.data.Header;
import com.brivaro.dbt_pocra.data.MySingleton;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
import com.brivaro.dbt_pocra.util.ImageActivity;
import com.brivaro.dbt_pocra.util.NonScrollExpandableListView;
import com.brivaro.dbt_pocra.util.StringUTF8Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to show details about farmer
 */
public class FarmerDetails extends AppCompatActivity {
    /**
     * Routing flags read only by the Continue listener. isVerification is checked first and wins;
     * otherwise the first true flag in the order desk1, desk2, desk4 picks the next screen.
     */
    public static Boolean isVerification, preSanctionDesk1, preSanctionDesk2, sanctionDesk4;
    /**
     * Land headers. The same list instance is handed to the adapter, so responses refill it in
     * place instead of replacing it.
     */
    ArrayList<Header> listDataHeader;
    /**
     * Survey-number children for each land, keyed by the header's LandID string. The adapter also
     * holds this same map instance.
     */
    HashMap<String, ArrayList<Child>> listDataChild;
    private TextView txtName, txtAadhaar, txtDate, txtCategory, txtCategoryCertificate, txtGender, txtHouseNo, txtStreet,
            txtDistrict, txtTaluka, txtPost, txtPinCode, txtVillage, txtClusterCode, txtMobile,
            txtMobile1, txtLandline, txtEmail, txtPan, txtHandicap, txtDisabilityPercent,
            txtDisabilityCertificate, txtLandStatus, txtViewCertificate;
    /**
     * Read once in onCreate and posted as RegistrationID by both requests.
     */
    private String registration_id;
    private RequestQueue queue;
    /**
     * Created in getFarmerProfileDetail and reused by getLandDetails, so the first response to
     * arrive hides it even if the other request is still pending.
     */
    private CustomProgressDialogOne customProgressDialogOne;
    private ExpandableListAdapter listAdapter;
    /**
     * Rebuilt for each land entry in the land response; after the loop it holds only the last
     * land's children.
     */
    private ArrayList<Child> childs;
    /**
     * Server-relative file paths from the profile response. A PDF path gets a host prefix and
     * opens in a viewer, and any other path is passed unchanged to ImageActivity.
     */
    private String categoryCertificate, disabilityCertificate, landlessCertificate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.farmer_detail_dialog);

        // The queue is private to this activity and is cancelled by tag and stopped in onDestroy().
        queue = Volley.newRequestQueue(this);
        registration_id = MySingleton.getInstance().registration_id;

        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        txtAadhaar = (TextView) findViewById(R.id.txtAadhaar);
        txtName = (TextView) findViewById(R.id.txtName);
        txtGender = (TextView) findViewById(R.id.txtGender);
        txtDate = (TextView) findViewById(R.id.txtDate);
        txtCategory = (TextView) findViewById(R.id.txtCategory);
        txtCategoryCertificate = (TextView) findViewById(R.id.txtCategoryCertificate);
        txtHouseNo = (TextView) findViewById(R.id.txtHouseNo);
        txtStreet = (TextView) findViewById(R.id.txtStreet);
        txtDistrict = (TextView) findViewById(R.id.txtDistrict);
        txtTaluka = (TextView) findViewById(R.id.txtTaluka);
        txtPost = (TextView) findViewById(R.id.txtPost);
        txtPinCode = (TextView) findViewById(R.id.txtPinCode);
        txtVillage = (TextView) findViewById(R.id.txtVillage);
        txtClusterCode = (TextView) findViewById(R.id.txtClusterCode);


        txtMobile = (TextView) findViewById(R.id.txtMobile);
        txtMobile1 = (TextView) findViewById(R.id.txtMobile1);
        txtLandline = (TextView) findViewById(R.id.txtLandline);
        txtEmail = (TextView) findViewById(R.id.txtEmail);
        txtPan = (TextView) findViewById(R.id.txtPan);
        txtHandicap = (TextView) findViewById(R.id.txtHandicap);
        txtDisabilityPercent = (TextView) findViewById(R.id.txtDisabilityPercent);
        txtDisabilityCertificate = (TextView) findViewById(R.id.txtDisabilityCertificate);
        txtLandStatus = (TextView) findViewById(R.id.txtLandStatus);
        txtViewCertificate = (TextView) findViewById(R.id.txtViewCertificate);

        Button btnContinue = (Button) findViewById(R.id.btnContinue);

        // The action bar can be absent depending on the theme, so title and back arrow are set
        // only when it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.farmer) + " " + getResources().getString(R.string.registration_details));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); //show back arrow on toolbar
        }

        // Example: with isVerification false, preSanctionDesk1 false and preSanctionDesk2 true,
        // PreSanction2 starts. If all three desk flags are false, no activity starts, but this
        // screen still finishes.
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isVerification) {
                    if (preSanctionDesk1) {
                        //continue from farmer details to Pre sanctioning desk1
                        startActivity(new Intent(FarmerDetails.this, PreSanction1.class));
                    } else if (preSanctionDesk2) {
                        //continue from farmer details to Pre sanctioning desk2
                        startActivity(new Intent(FarmerDetails.this, PreSanction2.class));
                    } else if (sanctionDesk4) {
                        //continue from farmer details to sanctioning desk4
                        startActivity(new Intent(FarmerDetails.this, Sanction4.class));
                    }
                    finish();
                } else {
                    //continue from farmer details to Farmer verification activity
                    startActivity(new Intent(FarmerDetails.this, FarmerVerificationActivity.class));
                    finish();
                }
            }
        });

        //view category certificate
        txtCategoryCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extension matches case-insensitively, e.g. "/docs/a.PDF" is a PDF.
                if (categoryCertificate.toLowerCase().endsWith(".pdf")) {
                    // The stored path is appended to a fixed host to form the ACTION_VIEW URI,
                    // e.g. "/docs/a.pdf" becomes host + "/docs/a.pdf", and Config.startViewer
                    // launches it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://files.example" + categoryCertificate));
                    Config.startViewer(FarmerDetails.this, intent);
                } else {
                    // Non-PDF files are treated as images, and the raw stored path is passed
                    // without the host prefix under the "url" extra.
                    Intent intent1 = new Intent(FarmerDetails.this, ImageActivity.class).putExtra("url", categoryCertificate);
                    startActivity(intent1);
                }
            }
        });

        //view disability certificate
        txtDisabilityCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (disabilityCertificate.toLowerCase().endsWith(".pdf")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://files.example" + disabilityCertificate));
                    Config.startViewer(FarmerDetails.this, intent);
                } else {
                    Intent intent1 = new Intent(FarmerDetails.this, ImageActivity.class).putExtra("url", disabilityCertificate);
                    startActivity(intent1);
                }
            }
        });

        //view landless certificate
        txtViewCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A path that is empty or only whitespace, e.g. "  ", shows the err_no_file alert
                // instead of opening anything.
                if (!landlessCertificate.trim().equalsIgnoreCase("")) {
                    if (landlessCertificate.toLowerCase().endsWith(".pdf")) {
                        Intent intent;
                        Uri docUrl = Uri.parse("https://files.example" + landlessCertificate);
                        intent = new Intent(Intent.ACTION_VIEW, docUrl);
                        Config.startViewer(FarmerDetails.this, intent);
                    } else {
                        Intent intent = new Intent(FarmerDetails.this, ImageActivity.class).putExtra("url", landlessCertificate);
                        startActivity(intent);
                    }
                } else {
                    Config.alertDialog(FarmerDetails.this, getResources().getString(R.string.err_no_file));
                }
            }
        });

        // Must run before getLandDetails, because it creates the progress dialog that
        // getLandDetails shows.
        getFarmerProfileDetail();

        //get land details from server
        NonScrollExpandableListView elv = (NonScrollExpandableListView) findViewById(R.id.lvExp);
        elv.setVisibility(View.VISIBLE);
        // Static mode value, set before the adapter is constructed and attached.
        ExpandableListAdapter.flag = 2;
        // The adapter starts with the empty list and map; getLandDetails fills them later and
        // calls notifyDataSetChanged.
        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);
        elv.setAdapter(listAdapter);
        getLandDetails();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Every resume overwrites "time" in the private "user_details" preferences with the
        // current epoch milliseconds.
        SharedPreferences pref = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        pref.edit().putLong("time", System.currentTimeMillis()).apply();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The two language items delegate to Config. The home arrow enabled in onCreate is routed
        // through onBackPressed, so it behaves like the back key.
        int id = item.getItemId();
        switch (id) {
            case R.id.lng_English:
                Config.setLanguageEnglish(FarmerDetails.this);
                return true;
            case R.id.lng_Marathi:
                Config.setLanguageMarathi(FarmerDetails.this);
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
        // Dismisses the shared dialog so it does not outlive the activity's window when a request
        // is still pending.
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        // Both requests are tagged with FarmerDetails.class, so this cancels them. Volley then
        // skips their listeners, and no callback touches views of the destroyed activity.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                if (request.getTag().equals(FarmerDetails.class)) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        // The queue was created just for this activity in onCreate, so stopping it ends its
        // dispatcher threads.
        queue.stop();
    }

    /**
     * this method is used to send request to API to get farmer profile details
     */
    private void getFarmerProfileDetail() {

        // Shown before the request is queued and hidden in both the success and the error
        // listener.
        customProgressDialogOne = new CustomProgressDialogOne(this);
        customProgressDialogOne.showCustomDialog();
        String url = "https://api.example/app/APPData/registration.asmx/FarmerProfileDetails";

        //hit FarmerProfileDetails web service
        StringUTF8Request regRequest = new StringUTF8Request(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    customProgressDialogOne.hideCustomDialog();

                    // Only the first element of the returned array is used. An empty array makes
                    // getJSONObject(0) throw JSONException, which ends in the catch block's toast.
                    JSONArray jarray = new JSONArray(response);
                    JSONObject obj = jarray.getJSONObject(0);

                    txtAadhaar.setText(obj.getString("AadharNo"));
                    txtDate.setText(obj.getString("DOB"));
                    txtName.setText(obj.getString("Name"));
                    txtGender.setText(obj.getString("Gender"));

                    txtCategory.setText(obj.getString("CategoryMaster"));

                    txtHouseNo.setText(obj.getString("Address1HouseNo"));
                    txtStreet.setText(obj.getString("Address1StreetName"));
                    txtDistrict.setText(obj.getString("CityName"));
                    txtTaluka.setText(obj.getString("Taluka"));
                    txtPost.setText(obj.getString("PostName"));
                    txtPinCode.setText(obj.getString("Address1PinCode"));
                    txtVillage.setText(obj.getString("VillageName"));
                    txtClusterCode.setText(obj.getString("CLUSTERCODE"));


                    txtMobile.setText(obj.getString("MobileNumber"));
                    txtMobile1.setText(obj.getString("MobileNumber2"));
                    txtLandline.setText(obj.getString("LandLineNumber"));
                    txtEmail.setText(obj.getString("EmailId"));
                    txtPan.setText(obj.getString("PanNumber"));

                    txtHandicap.setText(obj.getString("HANDICAP"));

                    // Compared ignoring case, so "yes" also shows the disability certificate link
                    // and the percentage; any other value leaves both as the layout defines them.
                    if (obj.getString("HANDICAP").equalsIgnoreCase("YES")) {
                        txtDisabilityCertificate.setVisibility(View.VISIBLE);
                        txtDisabilityPercent.setText(obj.getString("DISABILITYPer"));
                    }

                    // The category certificate link appears for every category except "Others",
                    // compared ignoring case.
                    if (!obj.getString("CategoryMaster").equalsIgnoreCase("Others")) {
                        txtCategoryCertificate.setVisibility(View.VISIBLE);
                    }

                    txtLandStatus.setText(obj.getString("LandStatus"));

                    // The landless certificate link appears when LandStatus is anything but "YES",
                    // e.g. "NO".
                    if (!obj.getString("LandStatus").equalsIgnoreCase("YES"))
                        txtViewCertificate.setVisibility(View.VISIBLE);

                    // Stored only after every view is filled, so a missing key earlier in the
                    // object leaves these paths unset.
                    categoryCertificate = obj.getString("FileCATEGORYCERITIFICATE");
                    disabilityCertificate = obj.getString("FileHANDICAPCERITIFICATE");
                    landlessCertificate = obj.getString("LandLessCertificate");

                } catch (JSONException e) {
                    // A missing key or malformed JSON stops parsing partway. Views filled before
                    // the failure keep their values, and the user gets a toast.
                    e.printStackTrace();
                    Toast.makeText(FarmerDetails.this, "Unable to load registration details", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers network failures and timeouts; the dialog is hidden so the screen does
                // not stay blocked.
                customProgressDialogOne.hideCustomDialog();
                Toast.makeText(FarmerDetails.this, "Unable to load registration details", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Returns the base headers unchanged.
                Map<String, String> headers = super.getHeaders();
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                // Form parameters for the POST body. Hashtable rejects null values, so a null
                // registration_id would make put throw NullPointerException.
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("RegistrationID", registration_id);
                //returning parameter
                return params;
            }
        };

        // Allows up to 120000 ms (120 s) per attempt. With a negative retry count, Volley has no
        // retry left after the first timeout, so the error listener runs.
        regRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag is what the onDestroy filter matches when it cancels pending requests.
        regRequest.setTag(FarmerDetails.class);

        queue.add(regRequest); //invoke web service
    }

    /**
     * this method is used to send request to API to get land details
     */
    private void getLandDetails() {

        // Shows the dialog created by getFarmerProfileDetail and depends on that call having run
        // first.
        customProgressDialogOne.showCustomDialog();
        String url = "https://api.example/app/APPData/registration.asmx/GetLandDetails";

        //hit GetLandDetails web service
        StringUTF8Request regRequest = new StringUTF8Request(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    customProgressDialogOne.hideCustomDialog();

                    // Cleared in place because the adapter holds these exact instances; a repeated
                    // response replaces the data instead of appending to it.
                    listDataHeader.clear();
                    listDataChild.clear();

                    JSONArray jarray = new JSONArray(response);

                    // Example: two lands, the first with three cls712 entries, give two headers
                    // and a map entry under the first LandID holding three children.
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject obj = jarray.getJSONObject(i);

                        Header header = new Header(obj.getString("SURVEYNo8A"),
                                obj.getString("Hectare8A"), obj.getString("Are8A"),
                                obj.getString("LANDDISTRICT"), obj.getString("LANDTALUKA"),
                                obj.getString("LANDVILLAGE"));
                        // The Form 8A file path and LandID are set on the header after
                        // construction. The LandID also keys the child map.
                        header.setFileFORM8A(obj.getString("FileFORM8A"));
                        header.setLandID(obj.getString("LandID"));

                        listDataHeader.add(header);

                        JSONArray jsonArray = obj.getJSONArray("cls712");
                        childs = new ArrayList<>();

                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject obj2 = jsonArray.getJSONObject(j);

                            Child child = new Child(obj2.getString("SurveyNo712"),
                                    obj2.getString("Hectare712"), obj2.getString("Are712"),
                                    obj2.getString("LandID"));

                            // Each 7/12 entry carries its own file path alongside the survey
                            // number, area and LandID passed to the constructor.
                            child.setFile712(obj2.getString("File712"));
                            childs.add(child);

                        }
                        // Keyed by the header's LandID. If two lands share a LandID, the later
                        // child list overwrites the earlier one while both headers stay in the
                        // list.
                        listDataChild.put(obj.getString("LandID"), childs);
                    }
                    // Runs only after the full rebuild. If parsing throws midway, the list and map
                    // stay partly filled and the adapter is not notified.
                    listAdapter.notifyDataSetChanged(); //refresh listview

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(FarmerDetails.this, "Unable to load registration details", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path also hides the shared dialog, which may still be in use by the
                // profile request.
                customProgressDialogOne.hideCustomDialog();
                Toast.makeText(FarmerDetails.this, "Unable to load registration details", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                // Same SecurityKey and RegistrationID parameters as the profile request.
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("RegistrationID", registration_id);
                //returning parameter
                return params;
            }
        };

        // Same 120 s timeout and no-retry policy as the profile request.
        regRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagged like the profile request so onDestroy cancels it too.
        regRequest.setTag(FarmerDetails.class);

        queue.add(regRequest); //invoke web service
    }
}
