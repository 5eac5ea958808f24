/*
 * Shows a beneficiary's dashboard: profile details read from the "user_details" preferences, open
 * and closed application lists filled from web service calls, and, for a "Back To Beneficiary"
 * status, a checklist of reasons that must all be ticked before the registration is sent back for
 * verification. onCreateView wires two ApplicationStatusAdapter instances to lists and maps held
 * in fields, then fires the requests. Each response clears and refills those same collections in
 * place and notifies its adapter. Every request is tagged with this class so that onDestroy can
 * cancel them all before stopping the queue.
 */
package com.brivaro.dbt_pocra.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.adapter.ApplicationStatusAdapter;
import com.brivaro.dbt_pocra.beneficiary.CommunityEditProfile;
import com.brivaro.dbt_pocra.beneficiary.FPOEditProfile;
import com.brivaro.dbt_pocra.beneficiary.FarmerEditProfile;
import com.brivaro.dbt_pocra.data.ApplicationStatus;
import com.brivaro.dbt_pocra.data.Payment;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
import com.brivaro.dbt_pocra.util.StringUTF8Request;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted in an Activity, because onCreateView casts the inflated view's context to
 * Activity, and the adapters, dialog and queue all use that context.
 */
public class DashBoard extends Fragment {

    private Activity activity;
    private Context context;
    private TextView txtNoRecord, txtNoRecord1;
    private ApplicationStatusAdapter openApplicationAdapter, closedApplicationAdapter;
    /**
     * Status history per application, keyed by the numeric ApplicationID. These map objects are
     * handed to the adapters once in onCreateView, so they must be changed in place; assigning a
     * new map would leave the adapter reading the old one.
     */
    public LinkedHashMap<Integer, ArrayList<ApplicationStatus>> logDetails, closedLogDetails;
    /**
     * Payment entries per ApplicationID. For open applications each list is stored empty and
     * filled later by its own getPaymentRequestDetails call; for closed ones it is filled straight
     * from the closed-application response.
     */
    private LinkedHashMap<Integer, ArrayList<Payment>> paymentLog, closedPaymentLog;
    /**
     * Rows shown by the two RecyclerViews, in server order; cleared and refilled on every list
     * response.
     */
    private ArrayList<ApplicationStatus> openApplications, closedApplications;
    private SharedPreferences sharedPreferences;
    private RequestQueue queue;
    private CustomProgressDialogOne customProgressDialogOne;
    private LinearLayout llVerification, llVerificationComplete, llCheckBox, llReasonError;
    /**
     * ReasonID values kept in the same order as the CheckBoxes added to llCheckBox, and joined
     * with "/" when sending for re-verification.
     */
    private ArrayList<String> reasonsId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dashboard, container, false);
        context = view.getContext();
        activity = (Activity) view.getContext();
        // An existing queue is kept if the view is recreated on the same fragment instance, so all
        // requests tagged with this class stay on one queue.
        if (queue == null)
            queue = Volley.newRequestQueue(context);
        sharedPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        customProgressDialogOne = new CustomProgressDialogOne(context);
        // Every collection is created here, before the adapters below receive it; the network
        // responses later mutate these exact instances.
        reasonsId = new ArrayList<>();
        openApplications = new ArrayList<>();
        closedApplications = new ArrayList<>();
        logDetails = new LinkedHashMap<>();
        closedLogDetails = new LinkedHashMap<>();
        paymentLog = new LinkedHashMap<>();
        closedPaymentLog = new LinkedHashMap<>();

        TextView txtName = view.findViewById(R.id.txtName);
        TextView txtDate = view.findViewById(R.id.txtDate);
        TextView txtMobile = view.findViewById(R.id.txtMobile);
        TextView txtStatus = view.findViewById(R.id.txtStatus);
        TextView txtLinkStatus = view.findViewById(R.id.txtLinkStatus);
        ImageView imgProfile = view.findViewById(R.id.imgProfile);
        Button btnEdit = view.findViewById(R.id.txtEdit);
        Button btnSend = view.findViewById(R.id.txtSend);
        txtNoRecord = view.findViewById(R.id.txtNoRecord);
        txtNoRecord1 = view.findViewById(R.id.txtNoRecord1);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        RecyclerView recyclerView1 = view.findViewById(R.id.recyclerView1);
        llCheckBox = view.findViewById(R.id.llCheckBox);
        llVerification = view.findViewById(R.id.llVerification);
        llReasonError = view.findViewById(R.id.llReasonError);
        llVerificationComplete = view.findViewById(R.id.llVerificationComplete);
        ImageView imgReasonError = view.findViewById(R.id.imgReasonError);
        ImageView imgVerificationComplete = view.findViewById(R.id.imgVerificationComplete);

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BeneficiaryTypesID picks the editor: "1" opens the farmer profile, "2" the
                // community profile, and any other value, including a missing key (default ""),
                // the FPO profile.
                if (sharedPreferences.getString("BeneficiaryTypesID", "").equalsIgnoreCase("1"))
                    startActivity(new Intent(context, FarmerEditProfile.class));
                else if (sharedPreferences.getString("BeneficiaryTypesID", "").equalsIgnoreCase("2"))
                    startActivity(new Intent(context, CommunityEditProfile.class));
                else
                    startActivity(new Intent(context, FPOEditProfile.class));
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // every listed reason has to be ticked before sending for re-verification
                for (int i = 0; i < llCheckBox.getTouchables().size(); i++) {
                    // getTouchables returns the touchable views inside llCheckBox, and only the
                    // CheckBoxes among them are checked. If no reasons were loaded, the loop finds
                    // no boxes and the request is sent at once.
                    View v1 = llCheckBox.getTouchables().get(i);
                    if (v1 instanceof CheckBox) {
                        if (!((CheckBox) v1).isChecked()) {
                            // The first unticked box shows the error panel and ends the click, so
                            // nothing is sent.
                            llReasonError.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                }
                sendForReVerification();
            }
        });

        imgReasonError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the error panel only hides it; the ticks stay as they are.
                llReasonError.setVisibility(View.GONE);
            }
        });

        imgVerificationComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llVerificationComplete.setVisibility(View.GONE);
            }
        });

        // Scrolling is left to the enclosing layout, and each list uses a vertical
        // LinearLayoutManager.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        openApplicationAdapter = new ApplicationStatusAdapter(activity, openApplications, logDetails, paymentLog);
        // The open flag tells the shared adapter class which list it is drawing; the closed list
        // sets it to false below.
        openApplicationAdapter.open = true;
        recyclerView.setAdapter(openApplicationAdapter);

        recyclerView1.setNestedScrollingEnabled(false);
        recyclerView1.setLayoutManager(new LinearLayoutManager(context));
        closedApplicationAdapter = new ApplicationStatusAdapter(activity, closedApplications, closedLogDetails, closedPaymentLog);
        closedApplicationAdapter.open = false;
        recyclerView1.setAdapter(closedApplicationAdapter);

        txtName.setText(sharedPreferences.getString("Name", ""));
        txtMobile.setText(sharedPreferences.getString("MobileNumber", ""));
        txtStatus.setText(sharedPreferences.getString("ApprovalStatus", ""));
        txtDate.setText(sharedPreferences.getString("RegistrationDate", ""));

        // Link status, the not-linked alert and the profile photo apply only to beneficiary type
        // "1"; other types keep whatever the layout shows.
        if (sharedPreferences.getString("BeneficiaryTypesID", "").equalsIgnoreCase("1")) {
            txtLinkStatus.setText(sharedPreferences.getString("LinkStatus", ""));
            // This is compared exactly and case-sensitively, unlike the type check above.
            if(sharedPreferences.getString("LinkStatus", "").equals("Not Linked")) {
                Config.alertDialog(context, getResources().getString(R.string.aadhar_notlinked));
            }
            // The stored image name is appended to a fixed base address. The u2 drawable is shown
            // until the image arrives, and dontAnimate swaps the image in without a transition.
            Glide.with(context)
                    .load("https://media.example/AdminTrans/" + sharedPreferences.getString("ProfilImage", ""))
                    .apply(new RequestOptions().placeholder(R.drawable.u2).dontAnimate())
                    .into(imgProfile);
        }

        // Both list requests are sent together and may finish in either order; each touches only
        // its own list, map and adapter.
        getOpenApplications();
        getClosedApplications();

        // Reasons are fetched only when the stored status matches "Back To Beneficiary", ignoring
        // case. Otherwise llCheckBox stays empty, and this code never shows the verification
        // panel.
        if (sharedPreferences.getString("ApprovalStatus", "").equalsIgnoreCase("Back To Beneficiary")) {
            getReasons();
        }

        return view;
    }

    /**
     * Posts the registration ID with every loaded reason ID. It shows the progress dialog, which
     * both the success path and the error path hide.
     */
    private void sendForReVerification() {
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://service.example/app/APPData/registration.asmx/SendForReVerification",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        customProgressDialogOne.hideCustomDialog();
                        try {
                            // Only the first element of the reply array is read. When its
                            // MessageType equals "SUCESS", ignoring case, the completion panel
                            // appears; any other message leaves the screen unchanged and shows no
                            // alert.
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            if (jsonObject.getString("MessageType").equalsIgnoreCase("SUCESS"))
                                llVerificationComplete.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Config.alertDialog(context, getResources().getString(R.string.err_internet1));
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialogOne.hideCustomDialog();
                Config.alertDialog(context, getResources().getString(R.string.err_internet1));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                // Example: reasons with IDs 4 and 9 give "4/9"; with no reasons loaded the value
                // is an empty string.
                String reasonId = TextUtils.join("/", reasonsId);
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("Lang", context.getResources().getString(R.string.lang));
                // A missing registration_id is sent as an empty string.
                params.put("RegistrationID", sharedPreferences.getString("registration_id", ""));
                params.put("ReasonID", reasonId);
                return params;
            }
        };
        // Allows 120000 ms (two minutes) per attempt. The negative retry count means Volley's
        // DefaultRetryPolicy does not resend the request after a timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // onDestroy matches this tag when cancelling pending requests.
        stringRequest.setTag(DashBoard.class);
        queue.add(stringRequest);
    }

    /**
     * Loads the open applications with their status history and starts one payment request per
     * application.
     */
    private void getOpenApplications() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://service.example/app/APPData/registration.asmx/GetDataDashboard",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        customProgressDialogOne.hideCustomDialog();
                        // Rows and payment lists are cleared before parsing. logDetails is not
                        // cleared, but put below replaces the entry for each returned
                        // ApplicationID.
                        openApplications.clear();
                        paymentLog.clear();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            txtNoRecord.setVisibility(View.GONE);
                            // The empty-state text is hidden first and shown again only for an
                            // empty array, so a refresh that returns rows removes it.
                            if (jsonArray.length() < 1)
                                txtNoRecord.setVisibility(View.VISIBLE);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ApplicationStatus applicationStatus = new ApplicationStatus();
                                applicationStatus.setActivity(jsonObject.getString("Activity"));
                                applicationStatus.setDate(jsonObject.getString("Date"));
                                applicationStatus.setApplicationID(jsonObject.getString("ApplicationID"));
                                applicationStatus.setActivityCode(jsonObject.getString("ActivityCode"));
                                applicationStatus.setComponent(jsonObject.getString("Component"));
                                applicationStatus.setApprovalStageID(jsonObject.getString("ApprovalStageID"));
                                // The server's Status value fills stages, and PreSanctionLetter
                                // fills status.
                                applicationStatus.setStages(jsonObject.getString("Status"));
                                applicationStatus.setStatus(jsonObject.getString("PreSanctionLetter"));
                                applicationStatus.setActivityImage(jsonObject.getString("ActivityImage"));
                                JSONArray jsonArrayLog = jsonObject.getJSONArray("log");
                                ArrayList<ApplicationStatus> applicationStatusArrayList = new ArrayList<>();
                                // ApplicationID must be an integer string. Integer.parseInt throws
                                // NumberFormatException for anything else, and the JSONException
                                // catch below does not handle that.
                                int applicationId = Integer.parseInt(jsonObject.getString("ApplicationID"));
                                for (int j = 0; j < jsonArrayLog.length(); j++) {
                                    JSONObject jsonObject1 = jsonArrayLog.getJSONObject(j);
                                    ApplicationStatus applicationStatus1 = new ApplicationStatus();
                                    applicationStatus1.setPreArvDate(jsonObject1.getString("PreArvDate"));
                                    applicationStatus1.setUpdatedBy(jsonObject1.getString("UpdatedBy"));
                                    applicationStatus1.setLevel(jsonObject1.getString("Level"));
                                    applicationStatus1.setPreStage(jsonObject1.getString("PreStage"));
                                    applicationStatus1.setPreStatus(jsonObject1.getString("PreStatus"));
                                    applicationStatus1.setRemark(jsonObject1.getString("Remark"));
                                    applicationStatus1.setReason(jsonObject1.getString("Reason"));
                                    applicationStatusArrayList.add(applicationStatus1);
                                }
                                logDetails.put(applicationId, applicationStatusArrayList);
                                openApplications.add(applicationStatus);
                                // The empty list goes into paymentLog before its request is sent,
                                // so the adapter can already look it up. The response appends into
                                // this same object and then notifies the open adapter.
                                ArrayList<Payment> payments = new ArrayList<>();
                                paymentLog.put(Integer.valueOf(jsonObject.getString("ApplicationID")), payments);
                                getPaymentRequestDetails(jsonObject.getString("ApplicationID"), jsonObject.getString("ActivityImage"), payments);
                            }
                            openApplicationAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialogOne.hideCustomDialog();
            }
        }) {
            // Headers come unchanged from the superclass.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // A Hashtable rejects null keys and values, so these values must be non-null; the
                // preference default "" covers a missing registration ID.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("RegistrationID", sharedPreferences.getString("registration_id", ""));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(DashBoard.class);
        queue.add(stringRequest);
    }

    /**
     * Loads the closed applications. Their payment requests come embedded under PayReq, so, unlike
     * the open list, no extra requests are made.
     */
    private void getClosedApplications() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://service.example/app/APPData/ApplicationDetailSD.asmx/GetClosedApplication",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        customProgressDialogOne.hideCustomDialog();
                        closedApplications.clear();
                        closedPaymentLog.clear();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            txtNoRecord1.setVisibility(View.GONE);
                            if (jsonArray.length() < 1)
                                txtNoRecord1.setVisibility(View.VISIBLE);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ApplicationStatus applicationStatus = new ApplicationStatus();
                                // The closed service uses different keys for the same fields
                                // (ActivityName, ComponentName, AppRep, Stage, Status), and no
                                // PreArvDate is read into the history.
                                applicationStatus.setActivity(jsonObject.getString("ActivityName"));
                                applicationStatus.setDate(jsonObject.getString("Date"));
                                applicationStatus.setApplicationID(jsonObject.getString("ApplicationID"));
                                applicationStatus.setActivityCode(jsonObject.getString("ActivityCode"));
                                applicationStatus.setComponent(jsonObject.getString("ComponentName"));

                                JSONArray jsonArrayLog = jsonObject.getJSONArray("AppRep");
                                ArrayList<ApplicationStatus> applicationStatusArrayList = new ArrayList<>();
                                int applicationId = Integer.parseInt(jsonObject.getString("ApplicationID"));
                                for (int j = 0; j < jsonArrayLog.length(); j++) {
                                    JSONObject jsonObject1 = jsonArrayLog.getJSONObject(j);
                                    ApplicationStatus applicationStatus1 = new ApplicationStatus();
                                    applicationStatus1.setUpdatedBy(jsonObject1.getString("UpdatedBy"));
                                    applicationStatus1.setLevel(jsonObject1.getString("Level"));
                                    applicationStatus1.setPreStage(jsonObject1.getString("Stage"));
                                    applicationStatus1.setPreStatus(jsonObject1.getString("Status"));
                                    applicationStatus1.setRemark(jsonObject1.getString("Remark"));
                                    applicationStatus1.setReason(jsonObject1.getString("Reason"));
                                    applicationStatusArrayList.add(applicationStatus1);
                                }
                                closedLogDetails.put(applicationId, applicationStatusArrayList);
                                closedApplications.add(applicationStatus);
                                ArrayList<Payment> payments = new ArrayList<>();
                                closedPaymentLog.put(Integer.valueOf(jsonObject.getString("ApplicationID")), payments);
                                JSONArray jsonArrayPayReq = jsonObject.getJSONArray("PayReq");
                                for(int j=0; j<jsonArrayPayReq.length(); j++){
                                    JSONObject jsonObjectPayReq =jsonArrayPayReq.getJSONObject(j);
                                    // Closed payments use the five-value Payment constructor:
                                    // request number, requested amount, final approved amount and
                                    // two approval-stage values.
                                    payments.add(new Payment(jsonObjectPayReq.getString("RequestNo"),
                                            jsonObjectPayReq.getString("RequestAmount"),
                                            jsonObjectPayReq.getString("FinalAmtApproved"),
                                            jsonObjectPayReq.getString("ApprovalStagesFarmer"),
                                            jsonObjectPayReq.getString("ApprovalStage")));
                                }
                            }
                            // Notification happens once, after all closed rows and their payments
                            // are in place.
                            closedApplicationAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialogOne.hideCustomDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("RegistrationID", sharedPreferences.getString("registration_id", ""));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(DashBoard.class);
        queue.add(stringRequest);
    }

    /**
     * Fetches the payment requests for one open application and appends them to the list passed
     * in, which is the same object stored in paymentLog under that ID. The parent application's
     * activity image is copied onto each payment.
     */
    private void getPaymentRequestDetails(final String applicationID, final String imageURL, final ArrayList<Payment> payments) {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://service.example/app/APPData/registration.asmx/GetPaymentRequestDetails",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Eight server fields feed the constructor, and applicationID is
                                // added as the ninth value.
                                Payment payment = new Payment(jsonObject.getString("RequestNumber"),
                                        jsonObject.getString("RequestDate"),
                                        jsonObject.getString("TotalAmtByBen"),
                                        jsonObject.getString("FinalAmtApproved"),
                                        jsonObject.getString("btnFarmer"),
                                        jsonObject.getString("WorkReportID"),
                                        jsonObject.getString("Activity"),
                                        jsonObject.getString("ActivityCode"),
                                        applicationID);
                                payment.setApplicationDate(jsonObject.getString("ApplicationDate"));
                                payment.setActivityImage(imageURL);
                                payments.add(payment);
                            }
                            // Each of these responses redraws the whole open list. With 3 open
                            // applications, for example, the open adapter is notified 4 times:
                            // once by the list response and once per payment reply.
                            openApplicationAdapter.notifyDataSetChanged();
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
                Map<String, String> headers = super.getHeaders();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("ApplicationID", applicationID);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(DashBoard.class);
        queue.add(stringRequest);
    }

    /**
     * Fetches the reasons the registration was sent back for and builds one CheckBox per reason
     * inside llCheckBox.
     */
    private void getReasons() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://service.example/app/APPData/registration.asmx/GetPendingReasons",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        customProgressDialogOne.hideCustomDialog();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // The verification panel appears only when at least one reason comes
                            // back.
                            if (jsonArray.length() > 0)
                                llVerification.setVisibility(View.VISIBLE);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                                        (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                // Each box fills the width of llCheckBox and wraps its height,
                                // using the login_grey text colour.
                                CheckBox checkBox = new CheckBox(context);
                                checkBox.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
                                checkBox.setLayoutParams(params);
                                Spannable spannable = new SpannableString(jsonObject.getString("Reasons"));
                                // The label size comes from a span over the whole text, using the
                                // _11sdp dimension, rather than from setTextSize.
                                spannable.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen._11sdp)), 0, spannable.length(), 0);
                                checkBox.setText(spannable);
                                // The view and its ID are appended together, keeping reasonsId
                                // aligned with the boxes. Each response only appends; nothing here
                                // clears llCheckBox or reasonsId first.
                                llCheckBox.addView(checkBox);
                                reasonsId.add(jsonObject.getString("ReasonID"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialogOne.hideCustomDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("RegistrationID", sharedPreferences.getString("registration_id", ""));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(DashBoard.class);
        queue.add(stringRequest);
    }

    /**
     * Redraws the open list each time the fragment resumes, picking up payment entries that
     * arrived meanwhile; only the open adapter is notified.
     */
    @Override
    public void onResume() {
        super.onResume();
        openApplicationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The two language items switch the app language through Config and report the event as
        // handled; any other item goes to the default handling.
        switch (item.getItemId()) {
            case R.id.lng_English:
                Config.setLanguageEnglish(activity);
                return true;
            case R.id.lng_Marathi:
                Config.setLanguageMarathi(activity);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Hides any showing progress dialog, cancels every pending request tagged with this class so
     * no callback touches these views afterwards, and then stops the queue from dispatching
     * further work.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(DashBoard.class);
            }
        });
        queue.stop();
    }
}
