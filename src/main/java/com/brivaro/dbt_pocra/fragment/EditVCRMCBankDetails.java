/*
 * Shows and submits the bank details step of a paged form: an account number, a holder name, and a
 * chain of bank, branch and IFSC spinners. onCreateView fetches the bank list with Volley, and
 * each bank or branch pick fetches the next level's list. bankId, branchId and IFSCCodeId are kept
 * in fields that later requests and save read. Each entry and pick is compared with the values in
 * the "Correspondence Address Details" preferences, and a difference raises a "change" flag there.
 * Continue builds the validation rules, and only when they pass does save post the details, store
 * them back and ask the host through Callback to move the pager.
 */
package com.brivaro.dbt_pocra.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.basgeekball.awesomevalidation.ValidationHolder;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.basgeekball.awesomevalidation.utility.custom.CustomErrorReset;
import com.basgeekball.awesomevalidation.utility.custom.CustomValidation;
import com.basgeekball.awesomevalidation.utility.custom.CustomValidationCallback;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.util.Callback;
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
 * The host activity must implement Callback, because onAttach casts the context to it and paging
 * is driven only through that interface.
 */
public class EditVCRMCBankDetails extends Fragment {

    /**
     * Page shown after a successful save. It is static, so every instance shares it for the life
     * of the process. It starts at 3, and save sets it to 2 after the first success.
     */
    public static int newPageNumber = 3;
    public Button btnContinue, btnPrevious;
    private View view;
    /**
     * Replaced on each validation() call. The Continue handler calls validation() before
     * validate(), so the field is set there.
     */
    private AwesomeValidation mAwesomeValidation;
    private Callback mCallback;
    private Context context;
    private Activity activity;
    private EditText etAccountNo, etHolderName;
    private Spinner spBankName, spIFSCCode, spBranchName;
    /**
     * Display lists and ID lists are kept in pairs with the placeholder string at index 0 in both,
     * so a spinner position maps straight to the ID at the same index.
     */
    private ArrayList<String> banks, banksID, branches, branchesID, IFSCCodes, IFSCCodesID;
    /**
     * IDs of the current picks. bankId and branchId go into the branch and IFSC requests, and
     * IFSCCodeId goes into the save request.
     */
    private String bankId, branchId, IFSCCodeId;

    private CustomProgressDialogOne customProgressDialogOne;

    /**
     * Created once per fragment instance and stopped in onDestroy.
     */
    private RequestQueue queue;
    /**
     * sharedPreferences only supplies the registration ID for save. sharedPreferences1 holds the
     * saved bank fields and the "change" flag.
     */
    private SharedPreferences sharedPreferences, sharedPreferences1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.vcrmc_bank_details, container, false);

        context = view.getContext();
        // The cast is needed because AwesomeValidation registers its rules against an Activity. It
        // throws if the inflated view's context is not an Activity.
        activity = (Activity) view.getContext();
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }

        sharedPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        sharedPreferences1 = context.getSharedPreferences("Correspondence Address Details", Context.MODE_PRIVATE);

        banks = new ArrayList<>();
        banksID = new ArrayList<>();

        branches = new ArrayList<>();
        branchesID = new ArrayList<>();

        IFSCCodes = new ArrayList<>();
        IFSCCodesID = new ArrayList<>();

        btnContinue = view.findViewById(R.id.btnContinue);
        btnPrevious = view.findViewById(R.id.btnPrevious);

        etAccountNo = view.findViewById(R.id.etAccountNo);
        etHolderName = view.findViewById(R.id.etHolderName);

        spBankName = view.findViewById(R.id.spBankName);
        spBranchName = view.findViewById(R.id.spBranchName);
        spIFSCCode = view.findViewById(R.id.spIFSCCode);

        // Seeds each list with the placeholder before any adapter exists. The response handlers
        // below read index 0 to keep it.
        banks.add(getResources().getString(R.string.select_string));
        banksID.add(getResources().getString(R.string.select_string));

        branches.add(getResources().getString(R.string.select_string));
        branchesID.add(getResources().getString(R.string.select_string));

        IFSCCodes.add(getResources().getString(R.string.select_string));
        IFSCCodesID.add(getResources().getString(R.string.select_string));

        // Fills the text fields before the text watchers are attached further down, so this first
        // fill never sets the change flag.
        init();

        // Bank list request. It posts the key and language, and every outcome sets an adapter on
        // spBankName, so the spinner always shows at least the placeholder.
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://api.example/app/APPData/CommanAPI.asmx/GetBank",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Keep the placeholder entry at index 0 before adding the fetched items
                            bankId = banksID.get(0);
                            banks.clear();
                            banksID.clear();
                            banks.add(bankId);
                            banksID.add(bankId);

                            // The response is read as a JSON array of objects with a shown "Value"
                            // and an ID "KeyID". For example, two objects give lists of size 3,
                            // with their IDs at positions 1 and 2.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                banks.add(jsonObject.getString("Value"));
                                banksID.add(jsonObject.getString("KeyID"));
                            }

                            // Each response makes a new adapter over the list itself.
                            spBankName.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, banks));
                            // Restores the saved bank by matching its ID in banksID, not its name.
                            // The resulting selection reaches the bank listener below, which then
                            // requests branches.
                            spBankName.setSelection(Config.getIndex(sharedPreferences1.getString("nameOFbank", getResources().getString(R.string.select_string)), banksID));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            spBankName.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, banks));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure the spinner still gets the list, which at this
                        // point holds only the placeholder.
                        spBankName.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, banks));
                    }
                }
        ) {
            // This override only defers to Volley's default headers. getParams supplies the POST
            // form fields.
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        // Each attempt times out after 120000 ms. The class tag lets onDestroy cancel every
        // request this fragment queued.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(EditVCRMCBankDetails.class);
        queue.add(stringRequest);

        // The same listener handles both the change check and the cascade. A real bank starts the
        // branch request, and the placeholder resets the branches to just the placeholder.
        spBankName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Raises the flag when the picked bank ID differs from the saved one, ignoring
                // case.
                if (!sharedPreferences1.getString("nameOFbank", getResources().getString(R.string.select_string)).equalsIgnoreCase(banksID.get(position))) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
                if (!spBankName.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    // Set before the request is queued because getParams reads bankId when Volley
                    // sends the request.
                    bankId = banksID.get(position);

                    StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                            "https://api.example/app/APPData/CommanAPI.asmx/GetBankWiseBrach",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        // branchesID.get(0) is the placeholder. It is kept at the
                                        // front while the branches of a previously picked bank are
                                        // dropped.
                                        branchId = branchesID.get(0);
                                        branches.clear();
                                        branchesID.clear();
                                        branchesID.add(branchId);
                                        branches.add(branchId);

                                        JSONArray jsonArray = new JSONArray(response);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            branches.add(jsonObject.getString("Value"));
                                            branchesID.add(jsonObject.getString("KeyID"));
                                        }

                                        spBranchName.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, branches));
                                        // Restores the saved branch by looking up its ID in
                                        // branchesID.
                                        spBranchName.setSelection(Config.getIndex(sharedPreferences1.getString("branchName", getResources().getString(R.string.select_string)), branchesID));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        spBranchName.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, branches));
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    spBranchName.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, branches));
                                }
                            }
                    ) {
                        @Override
                        public Map<String, String> getHeaders() {
                            return super.getHeaders();
                        }

                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new Hashtable<>();
                            params.put("SecurityKey", getResources().getString(R.string.security_key));
                            params.put("NameOFbank", bankId);
                            params.put("Lang", getResources().getString(R.string.lang));
                            return params;
                        }
                    };
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    stringRequest.setTag(EditVCRMCBankDetails.class);
                    queue.add(stringRequest);
                } else {
                    // Picking the placeholder bank empties the branch choices, so a branch from an
                    // earlier bank cannot stay on screen.
                    branches.clear();
                    branchesID.clear();

                    branchesID.add(getResources().getString(R.string.select_string));
                    branches.add(getResources().getString(R.string.select_string));
                    spBranchName.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, branches));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spBranchName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Same change check, applied to the branch ID.
                if (!sharedPreferences1.getString("branchName", getResources().getString(R.string.select_string)).equalsIgnoreCase(branchesID.get(position))) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
                if (!spBranchName.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    // Read by the IFSC request's getParams together with bankId.
                    branchId = branchesID.get(position);

                    StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                            "https://api.example/app/APPData/CommanAPI.asmx/GetBankBranchWiseIFSC",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        // Keeps the placeholder at index 0, as the other handlers
                                        // do.
                                        IFSCCodeId = IFSCCodesID.get(0);
                                        IFSCCodes.clear();
                                        IFSCCodesID.clear();
                                        IFSCCodesID.add(IFSCCodeId);
                                        IFSCCodes.add(IFSCCodeId);

                                        JSONArray jsonArray = new JSONArray(response);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            IFSCCodes.add(jsonObject.getString("Value"));
                                            IFSCCodesID.add(jsonObject.getString("KeyID"));
                                        }

                                        spIFSCCode.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, IFSCCodes));
                                        // The IFSC spinner is restored by matching the saved
                                        // display text in IFSCCodes. This is the same text that
                                        // save stores under "IFSCCode" and that the listener below
                                        // compares. Bank and branch, by contrast, are matched by
                                        // ID.
                                        spIFSCCode.setSelection(Config.getIndex(sharedPreferences1.getString("IFSCCode", getResources().getString(R.string.select_string)), IFSCCodes));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        spIFSCCode.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, IFSCCodes));
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    spIFSCCode.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, IFSCCodes));
                                }
                            }
                    ) {
                        @Override
                        public Map<String, String> getHeaders() {
                            return super.getHeaders();
                        }

                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new Hashtable<>();
                            params.put("SecurityKey", getResources().getString(R.string.security_key));
                            params.put("NameOFbank", bankId);
                            params.put("BranchNamek", branchId);
                            params.put("Lang", getResources().getString(R.string.lang));
                            return params;
                        }
                    };
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    stringRequest.setTag(EditVCRMCBankDetails.class);
                    queue.add(stringRequest);
                } else {
                    IFSCCodes.clear();
                    IFSCCodes.add(getResources().getString(R.string.select_string));
                    spIFSCCode.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, IFSCCodes));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spIFSCCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Compares display text rather than an ID, matching how save stores this field.
                if (!sharedPreferences1.getString("IFSCCode", getResources().getString(R.string.select_string)).equalsIgnoreCase(IFSCCodes.get(position))) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
                if (!spIFSCCode.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    // Only a real code updates IFSCCodeId. If the placeholder is picked,
                    // validation still blocks save, because that spinner then shows the
                    // placeholder.
                    IFSCCodeId = IFSCCodesID.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rules are rebuilt and then run. validate marks each failing view, and save runs
                // only if every rule passes.
                validation();

                if (mAwesomeValidation.validate()) {
                    save();
                }
            }
        });

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the host, through Callback, to show pager page 1.
                mCallback.setViewPagerCurrentPage(1);
            }
        });

        etAccountNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke compares the whole text with the saved account number, ignoring
                // case, and raises the flag on a difference. Nothing here lowers the flag; only a
                // successful save does.
                if (!sharedPreferences1.getString("bankAccountNo", "").equalsIgnoreCase(etAccountNo.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etHolderName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same check for the holder name against "bankAccountHolder".
                if (!sharedPreferences1.getString("bankAccountHolder", "").equalsIgnoreCase(etHolderName.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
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
        // Throws ClassCastException if the host does not implement Callback.
        mCallback = (Callback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released so the fragment holds no reference to the activity after it is detached.
        mCallback = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is null until save has run once, since only save creates it.
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }

        // Cancels every queued request tagged with this class, so Volley delivers none of their
        // responses to the destroyed views. It then stops the queue's dispatchers.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(EditVCRMCBankDetails.class);
            }
        });
        queue.stop();
    }

    private void save() {
        // A new dialog is created for each save and kept in the field so onDestroy can hide it.
        customProgressDialogOne = new CustomProgressDialogOne(context);
        customProgressDialogOne.showCustomDialog();

        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://api.example/app/APPData/registration.asmx/CommunityVCRMCBankDetails",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Hidden before parsing, so the dialog closes even when the JSON is
                            // malformed.
                            customProgressDialogOne.hideCustomDialog();
                            JSONArray array = new JSONArray(response);
                            // Only the first object of the response array decides the outcome.
                            JSONObject object = array.getJSONObject(0);
                            if (object.getString("MessageType").contains("Sucess")) {
                                // On success the change flag is lowered and the sent values are
                                // stored, so the listeners compare against what was just saved.
                                // Bank and branch are stored as IDs and the IFSC as its shown
                                // text.
                                sharedPreferences1.edit().putBoolean("change", false).apply();

                                sharedPreferences1.edit().putString("bankAccountNo", etAccountNo.getText().toString()).apply();
                                sharedPreferences1.edit().putString("bankAccountHolder", etHolderName.getText().toString()).apply();
                                sharedPreferences1.edit().putString("nameOFbank", bankId).apply();
                                sharedPreferences1.edit().putString("branchName", branchId).apply();
                                sharedPreferences1.edit().putString("IFSCCode", spIFSCCode.getSelectedItem().toString()).apply();

                                mCallback.setViewPagerCurrentPage(newPageNumber);
                                // Changed after the pager call, so this save still moved to the
                                // old page. For example, the first success in a process goes to
                                // page 3 and every later one goes to page 2.
                                newPageNumber = 2;
                            } else {
                                // Any other MessageType shows the server's Message and leaves the
                                // fields, the stored values and the flag unchanged.
                                Toast.makeText(context, object.getString("Message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparsable response gets the same alert as a network error.
                            Config.alertDialog(context, getResources().getString(R.string.err_internet1));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        customProgressDialogOne.hideCustomDialog();
                        Config.alertDialog(context, getResources().getString(R.string.err_internet1));
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                // The registration ID comes from the "user_details" preferences, or an empty
                // string when it is absent.
                params.put("ComRegistrationID", sharedPreferences.getString("registration_id", ""));
                params.put("BankAccoNo", etAccountNo.getText().toString());
                params.put("AccoHolderName", etHolderName.getText().toString());
                // Only the IFSC entry's ID is sent. bankId and branchId serve only to fetch the
                // lists.
                params.put("RBIBankID", IFSCCodeId);
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(EditVCRMCBankDetails.class);
        queue.add(stringRequest);
    }

    /**
     * Restores every field and spinner from the saved preferences, which discards unsaved edits,
     * then rebuilds the validation rules without running them. It uses the context and views set
     * in onCreateView, so it must not be called before the view exists. The text set here matches
     * the saved values, so the watchers find no difference.
     */
    public void reset() {
        sharedPreferences1 = context.getSharedPreferences("Correspondence Address Details", Context.MODE_PRIVATE);

        etAccountNo.setText(sharedPreferences1.getString("bankAccountNo", ""));
        etHolderName.setText(sharedPreferences1.getString("bankAccountHolder", ""));
        // Positions are looked up in the lists as they are now. A list still waiting for its
        // response holds only the placeholder.
        spBankName.setSelection(Config.getIndex(sharedPreferences1.getString("nameOFbank", getResources().getString(R.string.select_string)), banksID));
        spBranchName.setSelection(Config.getIndex(sharedPreferences1.getString("branchName", getResources().getString(R.string.select_string)), branchesID));
        spIFSCCode.setSelection(Config.getIndex(sharedPreferences1.getString("IFSCCode", getResources().getString(R.string.select_string)), IFSCCodes));

        validation();
    }

    /**
     * Fills the two text fields from preferences and builds each field label as HTML: a bold grey
     * label, followed by a red superscript asterisk on required fields. The account number label
     * has an empty red span, which matches that validation has no rule for that field.
     */
    private void init() {
        etAccountNo.setText(sharedPreferences1.getString("bankAccountNo", ""));
        etHolderName.setText(sharedPreferences1.getString("bankAccountHolder", ""));

        // The Html.fromHtml overload with a mode flag exists from API 24 (N). Older versions use
        // the one-argument form, which produces the same labels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView) view.findViewById(R.id.txtAccountNo)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.account_no) + "</b></font> <font color=#ed5564></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtHolderName)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.holder_name) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtBankName)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.bank_name) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtBranchName)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.branch_name) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtIFSCCode)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.ifsc_code) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((TextView) view.findViewById(R.id.txtAccountNo)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.account_no) + "</b></font> <font color=#ed5564></font>"));
            ((TextView) view.findViewById(R.id.txtHolderName)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.holder_name) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtBankName)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.bank_name) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtBranchName)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.branch_name) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtIFSCCode)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.ifsc_code) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
        }
    }

    /**
     * Each call builds a fresh AwesomeValidation and replaces the earlier rules, so repeated calls
     * never stack duplicate checks.
     */
    private void validation() {
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // The holder name passes when it contains at least one non-whitespace character. For
        // example, "  " fails and " A" passes.
        mAwesomeValidation.addValidation(activity, R.id.etHolderName, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_name);
        // The spinner rule fails when nothing is selected, or when the selection equals the
        // placeholder, ignoring case.
        mAwesomeValidation.addValidation(activity, R.id.spIFSCCode, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                return ((Spinner) validationHolder.getView()).getSelectedItem() != null && !((Spinner) validationHolder.getView()).getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                // getSelectedView can be null before the spinner has laid out an item. The marking
                // is then skipped, but the rule still fails.
                TextView textView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (textView == null) return;
                // Shows the error on the selected item in red, then makes the spinner focusable so
                // that requestFocus can move to it.
                textView.setError(validationHolder.getErrMsg());
                textView.setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView textView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (textView == null) return;
                // Clears the error and sets the text back to black once the rule passes.
                textView.setError(null);
                textView.setTextColor(Color.BLACK);
            }
        }, R.string.err_sp_village);
        // Same rule and callbacks, applied to the branch spinner.
        mAwesomeValidation.addValidation(activity, R.id.spBranchName, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                return ((Spinner) validationHolder.getView()).getSelectedItem() != null && !((Spinner) validationHolder.getView()).getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                TextView textView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (textView == null) return;
                textView.setError(validationHolder.getErrMsg());
                textView.setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView textView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (textView == null) return;
                textView.setError(null);
                textView.setTextColor(Color.BLACK);
            }
        }, R.string.err_sp_taluka);
        // Same rule and callbacks, applied to the bank spinner.
        mAwesomeValidation.addValidation(activity, R.id.spBankName, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                return ((Spinner) validationHolder.getView()).getSelectedItem() != null && !((Spinner) validationHolder.getView()).getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                TextView textView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (textView == null) return;
                textView.setError(validationHolder.getErrMsg());
                textView.setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView textView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (textView == null) return;
                textView.setError(null);
                textView.setTextColor(Color.BLACK);
            }
        }, R.string.err_sp_district);
    }
}
