/*
 * Lets the user review and edit saved registration details and post them to a registration web
 * service. The details cover the registration itself, promoter, CEO and authorised-person
 * contacts, and two supporting documents. onCreateView fills the form from the "Registration
 * Details" preferences through init, then loads the registered-through and registered-under choice
 * lists with two Volley requests. It also attaches listeners that set a shared "change" flag in
 * those preferences whenever a field, spinner or document differs from its saved value. Picked
 * files and camera images come back through onActivityResult, which turns them into Base64 strings
 * held in fields until save sends them. The continue button rebuilds the rules in validation,
 * validates, reads the checked gender buttons and calls save. On a success reply, save writes
 * every value back to preferences, clears the flag and moves the host's pager through the
 * Callback.
 */
package com.brivaro.dbt_pocra.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.util.Callback;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
import com.brivaro.dbt_pocra.util.DelayAutoCompleteTextView;
import com.brivaro.dbt_pocra.util.ImageActivity;
import com.brivaro.dbt_pocra.util.StringUTF8Request;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request this class makes is tagged with this class object, so onDestroy can cancel all of
 * them with one filter.
 */
public class EditRegistrationDetailsFPO extends Fragment {

    private View view;
    private Context context;
    /**
     * sharedPreferences is the "user_details" file, which holds registration_id; save sends it as
     * PoRegistrationID and overwrites it with the server's reply. sharedPreferences1 is the
     * "Registration Details" file, which holds the last saved form values and the "change" flag
     * that every listener here sets.
     */
    private SharedPreferences sharedPreferences, sharedPreferences1;
    /**
     * etCertificate and etProofOfAuth show either a chosen file name or the "no file chosen" text,
     * and the custom rules in validation treat that text as an empty choice. etViewCertificate and
     * etViewProofOfAuth open the documents stored in preferences.
     */
    private TextView etProofOfAuth, etCertificate, etViewCertificate, etViewProofOfAuth, etDate;
    private DelayAutoCompleteTextView etName, etPromoterName, etCEOName, etAuthPerson, etAuthDesignation;
    private EditText etRegistrationNo, etPromoterMobile, etPromoterLandline, etPromoterEmail, etCEOMobile, etCEOLandline, etCEOEmail, etAuthEmail, etAuthMobile;

    private Spinner spRegisterAs, spRegisteredUnder, spRegisteredThrough;
    /**
     * Each label list and its id list are index-matched. For example, position 2 of the
     * register-as lists is the label "FPC" with the id "4". Position 0 of every pair holds the
     * select_string placeholder as both label and id, so a missing saved id, which defaults to the
     * placeholder, selects position 0.
     */
    private ArrayList<String> registerAsID, registerUnder, registerUnderID, registerThrough, registerThroughID;
    /**
     * init checks the "Other" button of each group before any saved Male or Female value, so every
     * group always has one checked button. The continue handler relies on this when it resolves
     * the checked ids into the rd* fields.
     */
    private RadioGroup rgPromoterGender, rgCEOGender, rgAuthGender;
    private RadioButton rdPromoterGender, rdCEOGender, rdAuthGender;
    private Calendar newCalendar;
    public Button btnContinue;
    private RequestQueue queue;
    /**
     * Scratch values shared by the file branches of onActivityResult: filename is the picked
     * file's name and count is the number of "." characters in it.
     */
    int count = 0;
    String filename;
    /**
     * Paths of the compressed images for the certificate (imageurl1) and the proof (imageurl2).
     * They stay null until an image branch of onActivityResult sets them, and save writes a path
     * to preferences only when it is non-null.
     */
    private String imageurl1, imageurl2;
    public static boolean permission = true;
    private Activity activity;
    private Callback mCallback;
    /**
     * Base64 contents of the certificate (documentFile) and the proof (documentFile1).
     * onCreateView starts both as "" so getParams never puts a null into its Hashtable. They are
     * replaced only when a pick is accepted.
     */
    private String documentFile, documentFile1;
    /**
     * Created anew by each save; onDestroy hides the last one if it exists.
     */
    private CustomProgressDialogOne customProgressDialogOne;

    /**
     * Replaced by a fresh instance on every call to validation, so it only ever holds the rules
     * built from the form's current text.
     */
    private AwesomeValidation mAwesomeValidation;
    private String value;
    /**
     * The ids currently chosen in the three spinners; getParams sends them as RegisterAs,
     * RegistrationUnder and RegistrationThrough.
     */
    private String registerAsId, registerUnderId, registerThroughId;
    /**
     * Page index handed to the host's setViewPagerCurrentPage after a successful save; save sets
     * it back to 1 straight afterwards, so any other value set from outside lasts for one save.
     */
    public static int newPageNumber = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.registration_details_fpo, container, false);
        context = view.getContext();
        // The inflated view's context is cast to an Activity because every addValidation call in
        // validation takes an Activity to look up views by id.
        activity = (Activity) view.getContext();
        // This queue belongs to this fragment alone and is kept for each new view. onDestroy
        // cancels its requests by tag and stops it.
        if (queue == null)
            queue = Volley.newRequestQueue(context);
        // Preferences are read again on each new view, so the form always starts from the last
        // saved values.
        sharedPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        sharedPreferences1 = context.getSharedPreferences("Registration Details", Context.MODE_PRIVATE);

        // A fixed local list: the register-as labels never come from the server, unlike the other
        // two spinners.
        final ArrayList<String> registerAsName = new ArrayList<>();
        registerAsID = new ArrayList<>();
        registerThrough = new ArrayList<>();
        registerThroughID = new ArrayList<>();
        registerUnder = new ArrayList<>();
        registerUnderID = new ArrayList<>();
        // These strings must be non-null, not just empty, before getParams can run, because
        // Hashtable.put rejects null values.
        documentFile = "";
        documentFile1 = "";
        btnContinue = view.findViewById(R.id.btnContinue);
        LinearLayout llDate = view.findViewById(R.id.llDate);
        Button btnRegistrationCertificate = view.findViewById(R.id.btnRegistrationCertificate);
        Button btnProofOfAuth = view.findViewById(R.id.btnProofOfAuth);
        etProofOfAuth = view.findViewById(R.id.etProofOfAuth);
        etCertificate = view.findViewById(R.id.etCertificate);
        etViewCertificate = view.findViewById(R.id.etViewCertificate);
        etViewProofOfAuth = view.findViewById(R.id.etViewProofOfAuth);
        etName = view.findViewById(R.id.etName);
        etRegistrationNo = view.findViewById(R.id.etRegistrationNo);
        etDate = view.findViewById(R.id.etDate);
        etPromoterName = view.findViewById(R.id.etPromoterName);
        etPromoterMobile = view.findViewById(R.id.etPromoterMobile);
        etPromoterLandline = view.findViewById(R.id.etPromoterLandline);
        etPromoterEmail = view.findViewById(R.id.etPromoterEmail);
        etCEOName = view.findViewById(R.id.etCEOName);
        etCEOMobile = view.findViewById(R.id.etCEOMobile);
        etCEOLandline = view.findViewById(R.id.etCEOLandline);
        etCEOEmail = view.findViewById(R.id.etCEOEmail);
        etAuthPerson = view.findViewById(R.id.etAuthPerson);
        etAuthDesignation = view.findViewById(R.id.etAuthDesignation);
        etAuthMobile = view.findViewById(R.id.etAuthMobile);
        etAuthEmail = view.findViewById(R.id.etAuthEmail);
        spRegisteredThrough = view.findViewById(R.id.spRegisteredThrough);
        spRegisteredUnder = view.findViewById(R.id.spRegisteredUnder);
        spRegisterAs = view.findViewById(R.id.spRegisterAs);
        rgAuthGender = view.findViewById(R.id.rgAuthGender);
        rgCEOGender = view.findViewById(R.id.rgCEOGender);
        rgPromoterGender = view.findViewById(R.id.rgPromoterGender);

        // Sets the placeholder first; init then replaces it with the name of any stored document.
        etProofOfAuth.setText(context.getResources().getString(R.string.no_file_chosen));
        etCertificate.setText(context.getResources().getString(R.string.no_file_chosen));

        // Labels for the register-as spinner, index-matched with the ids added just below.
        // Config.getIndex looks up the saved id in registerAsID, and the result is used as a
        // position in this label list.
        registerAsName.add(context.getResources().getString(R.string.select_string));
        registerAsName.add("FPO");
        registerAsName.add("FPC");
        registerAsName.add("FIG");
        registerAsName.add("SHGs");
        registerAsName.add("Other types of groups");

        registerAsID.add(context.getResources().getString(R.string.select_string));
        registerAsID.add("3");
        registerAsID.add("4");
        registerAsID.add("5");
        registerAsID.add("6");
        registerAsID.add("7");

        // The registered-through and registered-under lists start with only the placeholder. The
        // request callbacks below fill them, so until a reply arrives these spinners have no
        // adapter.
        registerThrough.add(context.getResources().getString(R.string.select_string));
        registerThroughID.add(context.getResources().getString(R.string.select_string));
        registerUnder.add(context.getResources().getString(R.string.select_string));
        registerUnderID.add(context.getResources().getString(R.string.select_string));

        spRegisterAs.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, registerAsName));
        // Selection is restored from the saved "register_as_id". With nothing saved, the default
        // is the placeholder, whose id sits at position 0.
        spRegisterAs.setSelection(Config.getIndex(sharedPreferences1.getString("register_as_id", context.getResources().getString(R.string.select_string)), registerAsID));

        // init must run before the TextWatchers below are attached. Otherwise its setText calls
        // would reach the watchers while the form is only being loaded.
        init();

        // Fetches the registered-through choices. The POST body carries only SecurityKey and Lang.
        // The reply is a JSON array of objects with "Value" (the label) and "KeyID" (the id).
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://backend.example/app/APPData/CommanAPI.asmx/GetRegisteredThrough", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    // Keeps the placeholder, empties both lists and re-adds it at position 0, then
                    // appends the reply. For example, a reply of [{"Value":"A","KeyID":"9"}]
                    // leaves labels [placeholder, "A"] and ids [placeholder, "9"]. The lists are
                    // cleared in place because the spinner listener reads these same objects.
                    registerThroughId = registerThroughID.get(0);
                    registerThrough.clear();
                    registerThroughID.clear();
                    registerThrough.add(registerThroughId);
                    registerThroughID.add(registerThroughId);
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        registerThrough.add(jsonObject.getString("Value"));
                        registerThroughID.add(jsonObject.getString("KeyID"));
                    }
                    // The adapter is built only after both lists are complete. Setting the
                    // selection straight afterwards makes the spinner report the restored item to
                    // its listener.
                    spRegisteredThrough.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, registerThrough));
                    // Looks the saved "register_through_id" up in the fresh id list to restore the
                    // user's earlier choice.
                    spRegisteredThrough.setSelection(Config.getIndex(sharedPreferences1.getString("register_through_id", context.getResources().getString(R.string.select_string)), registerThroughID));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the spinner gets the list as it stands, which holds only the
                // placeholder, so validation keeps rejecting it.
                spRegisteredThrough.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, registerThrough));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Passes the base request's headers through unchanged.
                Map<String, String> headers = super.getHeaders();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Hashtable throws on a null value, so both resources must resolve to strings.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };

        // The first attempt waits up to 120000 ms (two minutes). With -1 as the retry count,
        // Volley's check that the retries so far do not exceed the maximum fails at once, so a
        // timeout goes to the error listener and is not retried.
        int socketTimeoutMillis = 120000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeoutMillis,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // This tag is what onDestroy's cancel filter compares against.
        stringRequest.setTag(EditRegistrationDetailsFPO.class);
        queue.add(stringRequest);

        // Fetches the registered-under choices in the same shape and with the same handling as the
        // list above. Its saved id lives under the key "regester_under_id", spelled that way in
        // every read and write of this file, so a new use must spell it the same way.
        StringUTF8Request stringUTF8Request1 = new StringUTF8Request(Request.Method.POST,
                "https://backend.example/app/APPData/CommanAPI.asmx/GetRegisteredUnder", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Same placeholder handling as above: for example, a reply of
                    // [{"Value":"B","KeyID":"2"}] leaves labels [placeholder, "B"] and ids
                    // [placeholder, "2"].
                    registerUnderId = registerUnderID.get(0);
                    registerUnder.clear();
                    registerUnderID.clear();
                    registerUnder.add(registerUnderId);
                    registerUnderID.add(registerUnderId);
                    JSONArray jsonArray1 = new JSONArray(response);
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonObject = jsonArray1.getJSONObject(i);
                        registerUnder.add(jsonObject.getString("Value"));
                        registerUnderID.add(jsonObject.getString("KeyID"));
                    }
                    spRegisteredUnder.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, registerUnder));
                    spRegisteredUnder.setSelection(Config.getIndex(sharedPreferences1.getString("regester_under_id", context.getResources().getString(R.string.select_string)), registerUnderID));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                spRegisteredUnder.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, registerUnder));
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
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };

        int socketTimeoutMillis1 = 120000;
        DefaultRetryPolicy policy1 = new DefaultRetryPolicy(socketTimeoutMillis1,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringUTF8Request1.setRetryPolicy(policy1);
        stringUTF8Request1.setTag(EditRegistrationDetailsFPO.class);
        queue.add(stringUTF8Request1);


        // registerAsId is assigned only here, from the id at the selected position. getParams and
        // the success branch of save both read it.
        spRegisterAs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                registerAsId = registerAsID.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spRegisteredThrough.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Marks the form changed when the chosen id differs from the saved one. For
                // example, saved "9" and picked "12" set the flag. Picking "9" again does not
                // clear it, because only a successful save writes false. When nothing is saved,
                // the placeholder is compared with the placeholder, so the first automatic
                // selection leaves the flag alone.
                if (!sharedPreferences1.getString("register_through_id", context.getResources().getString(R.string.select_string)).equalsIgnoreCase(registerThroughID.get(position)))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                registerThroughId = registerThroughID.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spRegisteredUnder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same change check for the registered-under spinner, against the
                // "regester_under_id" key.
                if (!sharedPreferences1.getString("regester_under_id", context.getResources().getString(R.string.select_string)).equalsIgnoreCase(registerUnderID.get(position)))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                registerUnderId = registerUnderID.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // validation runs before validate on each click because the optional email and landline
        // rules are added only for fields that are non-empty at that moment.
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validation();
                if (mAwesomeValidation.validate()) {
                    // `view` here is the fragment's root view (the click parameter is v). The
                    // checked ids always point to real buttons because init left one button
                    // checked in each group.
                    rdAuthGender = view.findViewById(rgAuthGender.getCheckedRadioButtonId());
                    rdCEOGender = view.findViewById(rgCEOGender.getCheckedRadioButtonId());
                    rdPromoterGender = view.findViewById(rgPromoterGender.getCheckedRadioButtonId());
                    save();
                }
            }
        });

        btnProofOfAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below Android M, permissions are granted at install time, so the document dialog
                // opens straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        // Passes this fragment so that the picker's results return to
                        // onActivityResult. There, 102 is handled as a camera image for the proof
                        // of authorisation.
                        Config.documentDialog(EditRegistrationDetailsFPO.this, 2, 102);
                    }
                    // If we do not have permission, ask for it
                    else {
                        // Request code 2 routes the answer to the branch of
                        // onRequestPermissionsResult that reopens the proof dialog once all three
                        // permissions are granted.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA}, 2);
                    }
                } else
                    Config.documentDialog(EditRegistrationDetailsFPO.this, 2, 102);

            }
        });

        btnRegistrationCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        // Certificate slot: request code 101 comes back to onActivityResult as a
                        // camera image for the registration certificate.
                        Config.documentDialog(EditRegistrationDetailsFPO.this, 1, 101);
                    }
                    // If we do not have permission, ask for it
                    else {
                        // Request code 1 routes the answer to the certificate branch of
                        // onRequestPermissionsResult.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA}, 1);
                    }
                } else
                    Config.documentDialog(EditRegistrationDetailsFPO.this, 1, 101);
            }
        });

        llDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh calendar each time, so the picker opens on today's date.
                newCalendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog1 = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // DatePicker and Calendar both count months from 0, so monthOfYear is
                        // passed through unchanged. For example, monthOfYear 2 with dayOfMonth 5
                        // is formatted as "05/03/" followed by the year.
                        newDate.set(year, monthOfYear, dayOfMonth);
                        etDate.setText(DateFormat.format("dd/MM/yyyy",newDate.getTime()));
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                // The maximum is the current time in milliseconds, so days after today cannot be
                // picked.
                datePickerDialog1.getDatePicker().setMaxDate(newCalendar.getTime().getTime());
                datePickerDialog1.show();
            }
        });

        etViewCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes everything from the last "." of the stored path. For "/docs/cert.PDF" this
                // gives ".PDF", which matches case-insensitively. A path with no "." gives
                // lastIndexOf -1, which Math.max turns into 0, so the whole string is used and is
                // treated as an image.
                String fileextension = sharedPreferences1.getString("registration_certificate", "").substring(Math.max(0, sharedPreferences1.getString("registration_certificate", "").lastIndexOf(".")));
                if (fileextension.equalsIgnoreCase(".pdf")) {
                    // PDFs are opened with ACTION_VIEW on a full URL built by prefixing the file
                    // host to the stored path, and Config.startViewer launches it. Anything else
                    // goes to ImageActivity with the raw stored path as its "url" extra.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://files.example" + sharedPreferences1.getString("registration_certificate", "")));
                    Config.startViewer(context, intent);
                } else {
                    Intent i = new Intent(context, ImageActivity.class).putExtra("url", sharedPreferences1.getString("registration_certificate", ""));
                    context.startActivity(i);
                }
            }
        });

        etViewProofOfAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same extension test and viewer choice for the stored proof of authorisation.
                String fileextension1 = sharedPreferences1.getString("proof_of_auth", "").substring(Math.max(0, sharedPreferences1.getString("proof_of_auth", "").lastIndexOf(".")));
                if (fileextension1.equalsIgnoreCase(".pdf")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://files.example" + sharedPreferences1.getString("proof_of_auth", "")));
                    Config.startViewer(context, intent);
                } else {
                    Intent i = new Intent(context, ImageActivity.class).putExtra("url", sharedPreferences1.getString("proof_of_auth", ""));
                    context.startActivity(i);
                }
            }
        });


        // Each watcher below compares the live text with the value saved under its key, ignoring
        // case, and only ever sets "change" to true. For example, saved "AB12" and typed "ab12"
        // count as unchanged, while "AB123" sets the flag.
        etRegistrationNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Registration number is disabled by init, so this fires mainly when reset writes
                // the saved value, which matches and leaves the flag alone.
                if (!sharedPreferences1.getString("registration_no", "").equalsIgnoreCase(etRegistrationNo.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The date field is written only by the date picker and by init or reset, so this
                // fires when the user picks a date different from the saved "registration_date".
                if (!sharedPreferences1.getString("registration_date", "").equalsIgnoreCase(etDate.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Promoter mobile against "promoter_mobile"; each keystroke reruns the comparison.
        etPromoterMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!sharedPreferences1.getString("promoter_mobile", "").equalsIgnoreCase(etPromoterMobile.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etPromoterEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!sharedPreferences1.getString("promoter_email", "").equalsIgnoreCase(etPromoterEmail.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etPromoterLandline.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!sharedPreferences1.getString("promoter_land_line", "").equalsIgnoreCase(etPromoterLandline.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // CEO name against "ceo_name".
        etCEOName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!sharedPreferences1.getString("ceo_name", "").equalsIgnoreCase(etCEOName.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etCEOMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!sharedPreferences1.getString("ceo_mobile", "").equalsIgnoreCase(etCEOMobile.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etCEOEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!sharedPreferences1.getString("ceo_email", "").equalsIgnoreCase(etCEOEmail.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etCEOLandline.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!sharedPreferences1.getString("ceo_land_line", "").equalsIgnoreCase(etCEOLandline.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Authorised person name against "auth_person_name".
        etAuthPerson.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!sharedPreferences1.getString("auth_person_name", "").equalsIgnoreCase(etAuthPerson.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etAuthDesignation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!sharedPreferences1.getString("auth_designation", "").equalsIgnoreCase(etAuthDesignation.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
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
                if (!sharedPreferences1.getString("auth_mobile", "").equalsIgnoreCase(etAuthMobile.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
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
                if (!sharedPreferences1.getString("auth_email", "").equalsIgnoreCase(etAuthEmail.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The returned root view is also kept in the view field, which init and the click handlers
        // use for lookups.
        return view;
    }

    /**
     * The host activity must implement Callback, or the cast below throws ClassCastException when
     * the fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallback = (Callback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer refers to its former host.
        mCallback = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        // Cancel this fragment's pending requests and stop its queue
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Every request added to this private queue is tagged with this class, so the
                // filter matches all of them.
                return request.getTag().equals(EditRegistrationDetailsFPO.class);
            }
        });
        // After stop, the queue dispatches nothing more; the request callbacks for this screen are
        // never invoked once cancelled.
        queue.stop();
    }

    /**
     * Shows a progress dialog and posts the whole form. On success it stores every value in
     * preferences, clears the "change" flag and advances the pager; otherwise it shows an alert.
     * It relies on the continue handler having already set rdPromoterGender, rdCEOGender and
     * rdAuthGender.
     */
    private void save() {

        customProgressDialogOne = new CustomProgressDialogOne(context);
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://backend.example/app/APPData/registration.asmx/OtherRegistrationDetails", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The dialog is hidden before parsing, so both the success and the
                    // parse-failure paths close it.
                    customProgressDialogOne.hideCustomDialog();
                    JSONArray jsonArray = new JSONArray(response);
                    // Only the first object of the reply array is read. Success is recognised by
                    // its "MessageType" containing "Sucess", spelled as in the code.
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    if (jsonObject.getString("MessageType").contains("Sucess")) {
                        // The server's RegistrationID replaces the stored one and is sent as
                        // PoRegistrationID by the next save.
                        sharedPreferences.edit().putString("registration_id", jsonObject.getString("RegistrationID")).apply();
                        sharedPreferences.edit().putString("registration_as", registerAsId).apply();
                        sharedPreferences.edit().putString("registration_no", etRegistrationNo.getText().toString()).apply();
                        sharedPreferences.edit().putString("Name", etName.getText().toString()).apply();
                        // A successful save is the only place the flag returns to false.
                        // Everything stored below becomes the new baseline that the watchers and
                        // spinner listeners compare against.
                        sharedPreferences1.edit().putBoolean("change", false).apply();
                        sharedPreferences1.edit().putString("name", etName.getText().toString()).apply();
                        sharedPreferences1.edit().putString("registration_no", etRegistrationNo.getText().toString()).apply();
                        sharedPreferences1.edit().putString("registration_date", etDate.getText().toString()).apply();
                        sharedPreferences1.edit().putString("promoter_name", etPromoterName.getText().toString()).apply();
                        sharedPreferences1.edit().putString("promoter_mobile", etPromoterMobile.getText().toString()).apply();
                        sharedPreferences1.edit().putString("promoter_land_line", etPromoterLandline.getText().toString()).apply();
                        sharedPreferences1.edit().putString("promoter_email", etPromoterEmail.getText().toString()).apply();
                        // Writes "Other" first and then overwrites it when the checked label
                        // matches the localised male or female string. For example, a checked
                        // button whose text equals getString(R.string.male) stores "Male", and any
                        // other text keeps "Other". The same pattern follows for the CEO and the
                        // authorised person.
                        sharedPreferences1.edit().putString("promoter_gender", "Other").apply();
                        if (rdPromoterGender.getText().toString().equalsIgnoreCase(getString(R.string.male)))
                            sharedPreferences1.edit().putString("promoter_gender", "Male").apply();
                        else if (rdPromoterGender.getText().toString().equalsIgnoreCase(getString(R.string.female)))
                            sharedPreferences1.edit().putString("promoter_gender", "Female").apply();
                        sharedPreferences1.edit().putString("ceo_name", etCEOName.getText().toString()).apply();
                        sharedPreferences1.edit().putString("ceo_mobile", etCEOMobile.getText().toString()).apply();
                        sharedPreferences1.edit().putString("ceo_land_line", etCEOLandline.getText().toString()).apply();
                        sharedPreferences1.edit().putString("ceo_email", etCEOEmail.getText().toString()).apply();

                        sharedPreferences1.edit().putString("ceo_gender", "Other").apply();
                        if (rdCEOGender.getText().toString().equalsIgnoreCase(getString(R.string.male)))
                            sharedPreferences1.edit().putString("ceo_gender", "Male").apply();
                        else if (rdCEOGender.getText().toString().equalsIgnoreCase(getString(R.string.female)))
                            sharedPreferences1.edit().putString("ceo_gender", "Female").apply();
                        sharedPreferences1.edit().putString("auth_person_name", etAuthPerson.getText().toString()).apply();
                        sharedPreferences1.edit().putString("auth_designation", etAuthDesignation.getText().toString()).apply();
                        sharedPreferences1.edit().putString("auth_mobile", etAuthMobile.getText().toString()).apply();
                        sharedPreferences1.edit().putString("auth_email", etAuthEmail.getText().toString()).apply();

                        sharedPreferences1.edit().putString("auth_gender", "Other").apply();
                        if (rdAuthGender.getText().toString().equalsIgnoreCase(getString(R.string.male)))
                            sharedPreferences1.edit().putString("auth_gender", "Male").apply();
                        else if (rdAuthGender.getText().toString().equalsIgnoreCase(getString(R.string.female)))
                            sharedPreferences1.edit().putString("auth_gender", "Female").apply();

                        // Both the visible label and the id of each spinner are kept, so later
                        // screens can show the label and reset or init can reselect by id.
                        sharedPreferences1.edit().putString("register_as", spRegisterAs.getSelectedItem().toString()).apply();
                        sharedPreferences1.edit().putString("register_as_id", registerAsId).apply();
                        sharedPreferences1.edit().putString("register_through", spRegisteredThrough.getSelectedItem().toString()).apply();
                        sharedPreferences1.edit().putString("register_through_id", registerThroughId).apply();
                        sharedPreferences1.edit().putString("register_under", spRegisteredUnder.getSelectedItem().toString()).apply();
                        sharedPreferences1.edit().putString("regester_under_id", registerUnderId).apply();
                        // Only the image branches of onActivityResult set these paths. A PDF pick
                        // therefore leaves the previously stored document path in place.
                        if (imageurl1 != null)
                            sharedPreferences1.edit().putString("registration_certificate", imageurl1).apply();
                        if (imageurl2 != null)
                            sharedPreferences1.edit().putString("proof_of_auth", imageurl2).apply();
                        // Register-as, name and registration number become read-only once the
                        // record is saved.
                        spRegisterAs.setEnabled(false);
                        etName.setEnabled(false);
                        etRegistrationNo.setEnabled(false);

                        // The host switches pages, and the static page number goes back to 1 for
                        // the next save.
                        mCallback.setViewPagerCurrentPage(newPageNumber);
                        newPageNumber = 1;
                    } else {
                        // Any other MessageType shows the server's "Message" text and leaves the
                        // form and preferences as they were.
                        Config.alertDialog(context, jsonObject.getString("Message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not a JSON array with an object at index 0 ends here with
                    // the generic internet error.
                    Config.alertDialog(context, getResources().getString(R.string.err_internet1));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //This code is executed if there is an error.
                customProgressDialogOne.hideCustomDialog();
                // Network failures, timeouts included since there are no retries, show the same
                // generic error.
                Config.alertDialog(context, getResources().getString(R.string.err_internet1));
            }
        }) {
            // Volley calls getParams when it builds the request body, so the field values are read
            // at send time, not when save() is called. Hashtable rejects null values. Every value
            // put here must therefore be non-null, including registerAsId, which its spinner
            // listener assigns, and registerUnderId and registerThroughId, which the list replies
            // and the spinner listeners assign.
            protected Map<String, String> getParams() {
                // Hashtable is used for the body; any null value here would throw
                // NullPointerException when Volley builds the request.
                Map<String, String> MyData = new Hashtable<String, String>();
                MyData.put("SecurityKey", getResources().getString(R.string.security_key));
                // Falls back to "" when no registration id has been stored yet.
                MyData.put("PoRegistrationID", sharedPreferences.getString("registration_id", ""));
                MyData.put("RegisterAs", registerAsId);
                MyData.put("Name", etName.getText().toString());
                MyData.put("PORegistrationDate", etDate.getText().toString());
                MyData.put("RegistrationNo", etRegistrationNo.getText().toString());
                // documentFile is "" unless a certificate was accepted on this view, so an
                // unchanged document is sent as an empty string.
                MyData.put("RegistrationCertificate", documentFile);
                MyData.put("RegistrationUnder", registerUnderId);
                MyData.put("RegistrationThrough", registerThroughId);
                MyData.put("PramoterName", etPromoterName.getText().toString());
                // Same Male/Female/Other mapping as the success branch, sent under the key
                // "Gender" for the promoter.
                MyData.put("Gender", "Other");
                if (rdPromoterGender.getText().toString().equalsIgnoreCase(getString(R.string.male)))
                    MyData.put("Gender", "Male");
                else if (rdPromoterGender.getText().toString().equalsIgnoreCase(getString(R.string.female)))
                    MyData.put("Gender", "Female");
                MyData.put("MobileNo", etPromoterMobile.getText().toString());
                MyData.put("LandlineNo", etPromoterLandline.getText().toString());
                MyData.put("Email", etPromoterEmail.getText().toString());

                MyData.put("CeoName", etCEOName.getText().toString());
                MyData.put("CeoGender", "Other");
                if (rdCEOGender.getText().toString().equalsIgnoreCase(getString(R.string.male)))
                    MyData.put("CeoGender", "Male");
                else if (rdCEOGender.getText().toString().equalsIgnoreCase(getString(R.string.female)))
                    MyData.put("CeoGender", "Female");
                MyData.put("CeoMobileNo", etCEOMobile.getText().toString());
                MyData.put("CeoLandlineNo", etCEOLandline.getText().toString());
                MyData.put("CeoEmail", etCEOEmail.getText().toString());

                MyData.put("AuthorisedPersonName", etAuthPerson.getText().toString());
                MyData.put("Disignation", etAuthDesignation.getText().toString());
                // documentFile1 is "" unless a proof of authorisation was accepted on this view.
                MyData.put("ProofAuthorisation", documentFile1);
                MyData.put("AuthorizedGender", "Other");
                if (rdAuthGender.getText().toString().equalsIgnoreCase(getString(R.string.male)))
                    MyData.put("AuthorizedGender", "Male");
                else if (rdAuthGender.getText().toString().equalsIgnoreCase(getString(R.string.female)))
                    MyData.put("AuthorizedGender", "Female");
                MyData.put("AuthorisedMobileNo", etAuthMobile.getText().toString());
                MyData.put("AuthorisedEmailId", etAuthEmail.getText().toString());

                // The language resource is sent so the server can choose which language to use for
                // its reply text.
                MyData.put("Lang", getResources().getString(R.string.lang));
                return MyData;
            }

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = super.getHeaders();

                return headers;
            }
        };

        // Same two-minute timeout with no retries as the list requests, and the same tag so
        // onDestroy can cancel it.
        int socketTimeoutMillis = 120000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeoutMillis,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        stringRequest.setTag(EditRegistrationDetailsFPO.class);
        queue.add(stringRequest);

    }

    /**
     * Reloads every field from the "Registration Details" file, then rebuilds the validator. The
     * watchers are already attached here, but each field receives the very value it is compared
     * against, so the comparisons match and the "change" flag is left unchanged.
     */
    public void reset() {
        sharedPreferences1 = context.getSharedPreferences("Registration Details", Context.MODE_PRIVATE);
        etName.setText(sharedPreferences1.getString("name", ""));
        etDate.setText(sharedPreferences1.getString("registration_date", ""));
        etRegistrationNo.setText(sharedPreferences1.getString("registration_no", ""));
        etPromoterName.setText(sharedPreferences1.getString("promoter_name", ""));
        etPromoterMobile.setText(sharedPreferences1.getString("promoter_mobile", ""));
        etPromoterLandline.setText(sharedPreferences1.getString("promoter_land_line", ""));
        etPromoterEmail.setText(sharedPreferences1.getString("promoter_email", ""));
        // getView() returns the root view created in onCreateView. This method must only be called
        // while that view exists, or these lookups fail.
        RadioButton rdPO = getView().findViewById(R.id.rdPromoterOther);
        // "Other" is checked first, so a stored gender other than "Male" or "Female", or none,
        // leaves "Other" checked.
        rdPO.setChecked(true);

        if (sharedPreferences1.getString("promoter_gender", "").equalsIgnoreCase("Male")) {
            RadioButton rdPM = getView().findViewById(R.id.rdPromoterMale);
            rdPM.setChecked(true);
        } else if (sharedPreferences1.getString("promoter_gender", "").equalsIgnoreCase("Female")) {
            RadioButton rdPF = getView().findViewById(R.id.rdPromoterFemale);
            rdPF.setChecked(true);
        }

        etCEOName.setText(sharedPreferences1.getString("ceo_name", ""));
        etCEOMobile.setText(sharedPreferences1.getString("ceo_mobile", ""));
        RadioButton rdCO = getView().findViewById(R.id.rdCEOOther);
        rdCO.setChecked(true);

        if (sharedPreferences1.getString("ceo_gender", "").equalsIgnoreCase("Male")) {
            RadioButton rdCM = getView().findViewById(R.id.rdCEOMale);
            rdCM.setChecked(true);
        } else if (sharedPreferences1.getString("ceo_gender", "").equalsIgnoreCase("Female")) {
            RadioButton rdCF = getView().findViewById(R.id.rdCEOFemale);
            rdCF.setChecked(true);
        }

        etCEOLandline.setText(sharedPreferences1.getString("ceo_land_line", ""));
        etCEOEmail.setText(sharedPreferences1.getString("ceo_email", ""));
        etAuthPerson.setText(sharedPreferences1.getString("auth_person_name", ""));
        etAuthDesignation.setText(sharedPreferences1.getString("auth_designation", ""));
        etAuthMobile.setText(sharedPreferences1.getString("auth_mobile", ""));
        etAuthEmail.setText(sharedPreferences1.getString("auth_email", ""));
        RadioButton rdAO = getView().findViewById(R.id.rdAuthOther);
        rdAO.setChecked(true);

        if (sharedPreferences1.getString("auth_gender", "").equalsIgnoreCase("Male")) {
            RadioButton rdAM = getView().findViewById(R.id.rdAuthMale);
            rdAM.setChecked(true);
        } else if (sharedPreferences1.getString("auth_gender", "").equalsIgnoreCase("Female")) {
            RadioButton rdAF = getView().findViewById(R.id.rdAuthFemale);
            rdAF.setChecked(true);
        }

        // Shows only the part after the last "/": "/uploads/cert.pdf" becomes "cert.pdf", a value
        // without "/" is shown whole (lastIndexOf gives -1, plus 1 is 0), and nothing stored shows
        // the "no file chosen" text.
        etCertificate.setText(sharedPreferences1.getString("registration_certificate", context.getResources().getString(R.string.no_file_chosen)).substring(sharedPreferences1.getString("registration_certificate", context.getResources().getString(R.string.no_file_chosen)).lastIndexOf("/") + 1));

        // Each saved id is looked up in its current id list. For the two server lists this only
        // finds saved ids once the replies have filled them.
        spRegisterAs.setSelection(Config.getIndex(sharedPreferences1.getString("register_as_id", getResources().getString(R.string.select_string)), registerAsID));
        spRegisteredThrough.setSelection(Config.getIndex(sharedPreferences1.getString("register_through_id", getResources().getString(R.string.select_string)), registerThroughID));
        spRegisteredUnder.setSelection(Config.getIndex(sharedPreferences1.getString("regester_under_id", getResources().getString(R.string.select_string)), registerUnderID));

        etProofOfAuth.setText(sharedPreferences1.getString("proof_of_auth", context.getResources().getString(R.string.no_file_chosen)));
        // Rules are rebuilt so the optional email and landline checks match the restored text.
        validation();
    }

    /**
     * Fills the form from saved values, locks the fields that are fixed once registered, and marks
     * required labels. It must run before the watchers are attached so that these setText calls do
     * not reach them.
     */
    @SuppressLint("SetTextI18n")
    private void init() {
        spRegisterAs.setEnabled(false);
        ((FrameLayout) spRegisterAs.getParent()).setEnabled(false);
        etRegistrationNo.setEnabled(false);
        etName.setEnabled(false);
        // Missing keys give "", so a first visit shows empty fields.
        etName.setText(sharedPreferences1.getString("name", ""));
        etRegistrationNo.setText(sharedPreferences1.getString("registration_no", ""));
        etDate.setText(sharedPreferences1.getString("registration_date", ""));
        // Same last-slash trimming as in reset: with nothing stored, the "no file chosen" default
        // is shown unchanged.
        etCertificate.setText(sharedPreferences1.getString("registration_certificate", context.getResources().getString(R.string.no_file_chosen)).substring(sharedPreferences1.getString("registration_certificate", context.getResources().getString(R.string.no_file_chosen)).lastIndexOf("/") + 1));
        etViewCertificate.setVisibility(View.VISIBLE);

        etPromoterName.setText(sharedPreferences1.getString("promoter_name", ""));
        etPromoterMobile.setText(sharedPreferences1.getString("promoter_mobile", ""));
        etPromoterLandline.setText(sharedPreferences1.getString("promoter_land_line", ""));
        etPromoterEmail.setText(sharedPreferences1.getString("promoter_email", ""));
        RadioButton rdPO = view.findViewById(R.id.rdPromoterOther);
        // Default gender before the saved value is applied, as in reset.
        rdPO.setChecked(true);

        if (sharedPreferences1.getString("promoter_gender", "").equalsIgnoreCase("Male")) {
            RadioButton rdPM = view.findViewById(R.id.rdPromoterMale);
            rdPM.setChecked(true);
        } else if (sharedPreferences1.getString("promoter_gender", "").equalsIgnoreCase("Female")) {
            RadioButton rdPF = view.findViewById(R.id.rdPromoterFemale);
            rdPF.setChecked(true);
        }

        etCEOName.setText(sharedPreferences1.getString("ceo_name", ""));
        etCEOMobile.setText(sharedPreferences1.getString("ceo_mobile", ""));
        etCEOLandline.setText(sharedPreferences1.getString("ceo_land_line", ""));
        etCEOEmail.setText(sharedPreferences1.getString("ceo_email", ""));
        RadioButton rdCO = view.findViewById(R.id.rdCEOOther);
        rdCO.setChecked(true);

        if (sharedPreferences1.getString("ceo_gender", "").equalsIgnoreCase("Male")) {
            RadioButton rdCM = view.findViewById(R.id.rdCEOMale);
            rdCM.setChecked(true);
        } else if (sharedPreferences1.getString("ceo_gender", "").equalsIgnoreCase("Female")) {
            RadioButton rdCF = view.findViewById(R.id.rdCEOFemale);
            rdCF.setChecked(true);
        }

        etAuthPerson.setText(sharedPreferences1.getString("auth_person_name", ""));
        etAuthMobile.setText(sharedPreferences1.getString("auth_mobile", ""));
        etAuthDesignation.setText(sharedPreferences1.getString("auth_designation", ""));
        etAuthMobile.setText(sharedPreferences1.getString("auth_mobile", ""));
        etAuthEmail.setText(sharedPreferences1.getString("auth_email", ""));
        // Unlike reset, the proof of authorisation is trimmed here to the part after the last "/".
        etProofOfAuth.setText(sharedPreferences1.getString("proof_of_auth", context.getResources().getString(R.string.no_file_chosen)).substring(sharedPreferences1.getString("proof_of_auth", context.getResources().getString(R.string.no_file_chosen)).lastIndexOf("/") + 1));
        etViewProofOfAuth.setVisibility(View.VISIBLE);
        RadioButton rdAO = view.findViewById(R.id.rdAuthOther);
        rdAO.setChecked(true);

        if (sharedPreferences1.getString("auth_gender", "").equalsIgnoreCase("Male")) {
            RadioButton rdAM = view.findViewById(R.id.rdAuthMale);
            rdAM.setChecked(true);
        } else if (sharedPreferences1.getString("auth_gender", "").equalsIgnoreCase("Female")) {
            RadioButton rdAF = view.findViewById(R.id.rdAuthFemale);
            rdAF.setChecked(true);
        }

        // From Android N the two-argument Html.fromHtml with FROM_HTML_MODE_LEGACY is used. Older
        // releases only have the single-argument form, which the else branch calls with the same
        // markup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            TextView txtRegisterAs = view.findViewById(R.id.txtRegisterAs);
            // Each label is its resource string in a bold font tag, followed by a superscript
            // asterisk in a second colour that marks the field as required.
            txtRegisterAs.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.register_as) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            TextView txtName = view.findViewById(R.id.txtName);
            txtName.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.name) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            TextView txtRegistrationNo = view.findViewById(R.id.txtRegistrationNo);
            txtRegistrationNo.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.registration_no) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            TextView txtDate = view.findViewById(R.id.txtDate);
            txtDate.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.registration_date) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            TextView txtRegistrationCertificate = view.findViewById(R.id.txtRegistrationCertificate);
            txtRegistrationCertificate.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.registration_certificate) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            TextView txtRegisteredUnder = view.findViewById(R.id.txtRegisteredUnder);
            txtRegisteredUnder.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.registered_under) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            TextView txtRegisteredThrough = view.findViewById(R.id.txtRegisteredThrough);
            txtRegisteredThrough.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.registered_through) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));

            TextView txtPromoterName = view.findViewById(R.id.txtPromoterName);
            txtPromoterName.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.name) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            TextView txtPromoterGender = view.findViewById(R.id.txtPromoterGender);
            txtPromoterGender.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.gender) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            TextView txtPromoterMobile = view.findViewById(R.id.txtPromoterMobile);
            txtPromoterMobile.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.mobile) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));

            TextView txtCEOName = view.findViewById(R.id.txtCEOName);
            txtCEOName.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.name) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            TextView txtCEOMobile = view.findViewById(R.id.txtCEOMobile);
            txtCEOMobile.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.mobile) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            TextView txtCEOGender = view.findViewById(R.id.txtCEOGender);
            txtCEOGender.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.gender) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));

            TextView txtAuthPerson = view.findViewById(R.id.txtAuthPerson);
            // The authorised person's label joins two resources with a space between them.
            txtAuthPerson.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.auth_person) + " " + getResources().getString(R.string.name) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            TextView txtAuthDesignation = view.findViewById(R.id.txtAuthDesignation);
            txtAuthDesignation.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.designation) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            TextView txtProofOfAuth = view.findViewById(R.id.txtProofOfAuth);
            // This label uses fixed text, not a string resource, and no bold tag.
            txtProofOfAuth.setText(Html.fromHtml("<font color=#808080>Proof Of Authorization</font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            TextView txtAuthGender = view.findViewById(R.id.txtAuthGender);
            txtAuthGender.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.gender) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            TextView txtAuthMobile = view.findViewById(R.id.txtAuthMobile);
            txtAuthMobile.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.mobile) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            TextView txtAuthEmail = view.findViewById(R.id.txtAuthEmail);
            txtAuthEmail.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.email_id) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            TextView txtRegisterAs = view.findViewById(R.id.txtRegisterAs);
            txtRegisterAs.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.register_as) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            TextView txtName = view.findViewById(R.id.txtName);
            txtName.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.name) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            TextView txtRegistrationNo = view.findViewById(R.id.txtRegistrationNo);
            txtRegistrationNo.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.registration_no) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            TextView txtDate = view.findViewById(R.id.txtDate);
            txtDate.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.registration_date) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            TextView txtRegistrationCertificate = view.findViewById(R.id.txtRegistrationCertificate);
            txtRegistrationCertificate.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.registration_certificate) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            TextView txtRegisteredUnder = view.findViewById(R.id.txtRegisteredUnder);
            txtRegisteredUnder.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.registered_under) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            TextView txtRegisteredThrough = view.findViewById(R.id.txtRegisteredThrough);
            txtRegisteredThrough.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.registered_through) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));

            TextView txtPromoterName = view.findViewById(R.id.txtPromoterName);
            txtPromoterName.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.name) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            TextView txtPromoterGender = view.findViewById(R.id.txtPromoterGender);
            txtPromoterGender.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.gender) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            TextView txtPromoterMobile = view.findViewById(R.id.txtPromoterMobile);
            txtPromoterMobile.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.mobile) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));

            TextView txtCEOName = view.findViewById(R.id.txtCEOName);
            txtCEOName.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.name) + "</b></font><font color=#ed5564><sup>*</sup></font>"));
            TextView txtCEOMobile = view.findViewById(R.id.txtCEOMobile);
            txtCEOMobile.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.mobile) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            TextView txtCEOGender = view.findViewById(R.id.txtCEOGender);
            txtCEOGender.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.gender) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));

            TextView txtAuthPerson = view.findViewById(R.id.txtAuthPerson);
            txtAuthPerson.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.auth_person) + " " + getResources().getString(R.string.name) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            TextView txtAuthDesignation = view.findViewById(R.id.txtAuthDesignation);
            txtAuthDesignation.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.designation) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            TextView txtProofOfAuth = view.findViewById(R.id.txtProofOfAuth);
            txtProofOfAuth.setText(Html.fromHtml("<font color=#808080>Proof Of Authorization</font> <font color=#ed5564><sup>*</sup></font>"));
            TextView txtAuthGender = view.findViewById(R.id.txtAuthGender);
            txtAuthGender.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.gender) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            TextView txtAuthMobile = view.findViewById(R.id.txtAuthMobile);
            txtAuthMobile.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.mobile) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            TextView txtAuthEmail = view.findViewById(R.id.txtAuthEmail);
            txtAuthEmail.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.email_id) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
        }
    }

    /**
     * Builds a new validator from the form's current state. Required fields get a non-blank rule
     * and some a ten-digit rule. Optional emails and landlines get a rule only when filled in. The
     * two file labels and the three spinners get custom rules that reject the placeholder texts.
     */
    private void validation() {
        // BASIC style shows errors on the views themselves. A new instance drops every rule added
        // by the previous call.
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);

        // The proof label counts as missing while it shows exactly the "no file chosen" text,
        // ignoring case. On failure it turns red and takes focus; reset clears the error and
        // restores the resource colour.
        mAwesomeValidation.addValidation(activity, R.id.etProofOfAuth, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                TextView textView = (TextView) validationHolder.getView();
                String btnText = textView.getText().toString();
                return !btnText.equalsIgnoreCase(context.getResources().getString(R.string.no_file_chosen));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                TextView view = (TextView) validationHolder.getView();
                view.setError(validationHolder.getErrMsg());
                view.setTextColor(Color.RED);
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView view = (TextView) validationHolder.getView();
                view.setError(null);
                view.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
            }
        }, R.string.err_upload_authorization_certificate);

        // Uses Android's EMAIL_ADDRESS pattern; an empty authorised email fails, because this rule
        // is added unconditionally.
        mAwesomeValidation.addValidation(activity, R.id.etAuthEmail, android.util.Patterns.EMAIL_ADDRESS, R.string.err_email);

        // Two rules on one field: the first requires at least one non-whitespace character ("   "
        // fails, " a" passes). The second requires ten digits, so "9876543210" passes and "98765"
        // fails.
        mAwesomeValidation.addValidation(activity, R.id.etAuthMobile, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_mobile_no);
        mAwesomeValidation.addValidation(activity, R.id.etAuthMobile, "[0-9]{10}", R.string.err_mobile_no1);

        // Designation and authorised person name only need a non-blank value.
        mAwesomeValidation.addValidation(activity, R.id.etAuthDesignation, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_designation);
        mAwesomeValidation.addValidation(activity, R.id.etAuthPerson, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_name);

        // The optional CEO email is checked only if something was typed when validation ran. An
        // empty field adds no rule, while "abc" is checked and fails.
        if (etCEOEmail.getText().toString().length() > 0) {
            mAwesomeValidation.addValidation(activity, R.id.etCEOEmail, android.util.Patterns.EMAIL_ADDRESS, R.string.err_email);
        }
        if (etCEOLandline.getText().toString().length() > 0) {
            // A filled-in CEO landline must be ten digits; an empty one is not checked.
            mAwesomeValidation.addValidation(activity, R.id.etCEOLandline, "[0-9]{10}", R.string.err_email);
        }
        // CEO mobile is required: non-blank first, then ten digits.
        mAwesomeValidation.addValidation(activity, R.id.etCEOMobile, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_mobile_no);
        mAwesomeValidation.addValidation(activity, R.id.etCEOMobile, "[0-9]{10}", R.string.err_mobile_no1);
        mAwesomeValidation.addValidation(activity, R.id.etCEOName, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_name);

        // Promoter email and landline follow the same optional pattern as the CEO's.
        if (etPromoterEmail.getText().toString().length() > 0) {
            mAwesomeValidation.addValidation(activity, R.id.etPromoterEmail, android.util.Patterns.EMAIL_ADDRESS, R.string.err_email);
        }
        if (etPromoterLandline.getText().toString().length() > 0) {
            mAwesomeValidation.addValidation(activity, R.id.etPromoterLandline, "[0-9]{10}", R.string.err_email);
        }
        // Promoter mobile and name are required.
        mAwesomeValidation.addValidation(activity, R.id.etPromoterMobile, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_mobile_no);
        mAwesomeValidation.addValidation(activity, R.id.etPromoterMobile, "[0-9]{10}", R.string.err_mobile_no1);
        mAwesomeValidation.addValidation(activity, R.id.etPromoterName, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_name);

        // The certificate label counts as missing while it shows the "no file chosen" text; a
        // rejected pick puts that text back, so it fails here.
        mAwesomeValidation.addValidation(activity, R.id.etCertificate, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                TextView btn = (TextView) validationHolder.getView();
                String btnText = btn.getText().toString();
                return !btnText.equalsIgnoreCase(context.getResources().getString(R.string.no_file_chosen));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                TextView view = (TextView) validationHolder.getView();
                view.setError(validationHolder.getErrMsg());
                view.setTextColor(Color.RED);
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView view = (TextView) validationHolder.getView();
                view.setError(null);
                view.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
            }
        }, R.string.err_upload_registration_certificate);

        // getSelectedItem is null while the spinner has no adapter, that is before the list reply
        // arrives or after a malformed one. That case fails without reaching the string
        // comparison.
        mAwesomeValidation.addValidation(activity, R.id.spRegisteredThrough, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                Spinner spinner = (Spinner) validationHolder.getView();
                Object spinnerSelectedText = spinner.getSelectedItem();
                if (spinnerSelectedText == null) return false;
                String btnText = spinnerSelectedText.toString();
                // A spinner is valid when its selected label is not the placeholder. The lists
                // always keep the placeholder at index 0, so once a list has come
                // getSelectedItem has a value.
                return !btnText.equalsIgnoreCase(getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                // getSelectedView can be null before the spinner has laid out an item, so the
                // error display is skipped then.
                final TextView view = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (view == null) return;
                view.setError(validationHolder.getErrMsg());
                view.setTextColor(Color.RED);  //just to highlight that this is an error
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                // Clears the error on the selected item's TextView and returns its text to black.
                TextView selectedTextView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (selectedTextView == null) return;
                selectedTextView.setError(null);   //clear the error
                selectedTextView.setTextColor(Color.BLACK);  //change the text color again
            }
        }, R.string.err_sp_taluka);

        // Same rule for the registered-under spinner, with a different error message.
        mAwesomeValidation.addValidation(activity, R.id.spRegisteredUnder, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                Spinner spinner = (Spinner) validationHolder.getView();
                Object spinnerSelectedText = spinner.getSelectedItem();
                if (spinnerSelectedText == null) return false;
                String btnText = spinnerSelectedText.toString();
                return !btnText.equalsIgnoreCase(getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                final TextView view = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (view == null) return;
                view.setError(validationHolder.getErrMsg());
                view.setTextColor(Color.RED);  //just to highlight that this is an error
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView selectedTextView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (selectedTextView == null) return;
                selectedTextView.setError(null);   //clear the error
                selectedTextView.setTextColor(Color.BLACK);  //change the text color again
            }
        }, R.string.err_sp_district);

        // Date, registration number and name must each contain a non-whitespace character.
        mAwesomeValidation.addValidation(activity, R.id.etDate, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_date);
        mAwesomeValidation.addValidation(activity, R.id.etRegistrationNo, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_registration_no);
        mAwesomeValidation.addValidation(activity, R.id.etName, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_name);


        // No null check is needed here: this spinner's adapter is set synchronously in
        // onCreateView with a fixed list, so an item is always selected.
        mAwesomeValidation.addValidation(activity, R.id.spRegisterAs, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                Spinner spinner = (Spinner) validationHolder.getView();
                Object spinnerSelectedText = spinner.getSelectedItem();
                String btnText = spinnerSelectedText.toString();
                return !btnText.equalsIgnoreCase(getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                final TextView view = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                view.setError(validationHolder.getErrMsg());
                view.setTextColor(Color.RED);  //just to highlight that this is an error
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView selectedTextView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                selectedTextView.setError(null);   //clear the error
                selectedTextView.setTextColor(Color.BLACK);  //change the text color again
            }
        }, R.string.err_sp_category);

    }


    /**
     * Handles six request codes. Codes 2 and 20 deliver a proof-of-authorisation file, and codes 1
     * and 10 deliver a certificate file, each through the "PickFile" extra. Codes 102 and 101
     * deliver camera images for the proof and the certificate through Config.imageUrl. Each branch
     * updates the Base64 field, the label and the "change" flag.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The path comes from the "PickFile" extra. A missing extra makes new File(null) throw
        // NullPointerException, which the catch below prints, leaving the fields as they were.
        if (requestCode == 2) {

            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {

                    try {
                        String filePath = data.getStringExtra("PickFile");
                        File inputFile = new File(filePath);

                        filename = "";
                        filename = inputFile.getName();
                        // Counts "." characters in the name. "scan.pdf" gives 1 and is accepted
                        // below, "scan.v2.pdf" gives 2 and "scan" gives 0, and both of those are
                        // rejected.
                        int filenamelength = filename.length();

                        if (filename != null) {
                            if (filename.length() > 0) {
                                count = 0;
                                for (int i = 0; i < filenamelength; i++) {
                                    String k = String.valueOf(filename.charAt(i));
                                    System.out.println(k);
                                    if (k.equals(".")) {
                                        count = count + 1;
                                    }
                                }
                            }
                        }

                        byte[] b;
                        // Reads the whole file into memory in fixed-size chunks; the stream is
                        // closed in finally even if a read fails.
                        InputStream inputStream = new FileInputStream(inputFile);
                        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                        int bufferSize = 11264;
                        byte[] buffer = new byte[bufferSize];
                        int len = 0;
                        try {
                            while ((len = inputStream.read(buffer)) != -1) {
                                byteBuffer.write(buffer, 0, len);
                            }
                        } finally {
                            inputStream.close();
                        }
                        b = byteBuffer.toByteArray();
                        // Only a name with exactly one dot is accepted. A rejection alerts the
                        // user and puts the placeholder back, so validation fails, but
                        // documentFile1 keeps whatever it held before.
                        if (count == 1) {
                            // Base64.DEFAULT inserts line breaks into the encoded text, and that
                            // text is sent as it is.
                            documentFile1 = Base64.encodeToString(b, Base64.DEFAULT);
                            etProofOfAuth.setText(inputFile.getName());
                        } else {
                            alertDialogBox(context, getResources().getString(R.string.err_fileextension));
                            etProofOfAuth.setText(getResources().getString(R.string.no_file_chosen));
                        }
                        // The error mark is cleared whether or not the file was accepted.
                        etProofOfAuth.setError(null);
                        etProofOfAuth.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
                        // The stored value is a path while the label shows a bare name. So, for
                        // example, a stored "/uploads/a.pdf" against a shown "a.pdf" differs and
                        // sets the flag.
                        if (!sharedPreferences1.getString("proof_of_auth",context.getResources().getString(R.string.no_file_chosen)).equalsIgnoreCase(etProofOfAuth.getText().toString()))
                            sharedPreferences1.edit().putBoolean("change", true).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        // Image variant for the proof: the picked path is compressed by Config.compressImage
        // first, and the dot check and read use the compressed file. imageurl2 is set before the
        // check, so save stores it even when the name is rejected.
        if (requestCode == 20) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {

                    try {
                        String picturePath = data.getStringExtra("PickFile");
                        // Any failure in compression or reading lands in the catch below, with
                        // only the stack trace printed.
                        imageurl2 = Config.compressImage(activity, picturePath);
                        File inputFile = new File(imageurl2);

                        filename = "";
                        filename = inputFile.getName();
                        int filenamelength = filename.length();

                        if (filename != null) {
                            if (filename.length() > 0) {
                                count = 0;
                                for (int i = 0; i < filenamelength; i++) {
                                    String k = String.valueOf(filename.charAt(i));
                                    System.out.println(k);
                                    if (k.equals(".")) {
                                        count = count + 1;
                                    }
                                }
                            }
                        }

                        byte[] b;
                        InputStream inputStream = new FileInputStream(inputFile);
                        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                        int bufferSize = 11264;
                        byte[] buffer = new byte[bufferSize];
                        int len = 0;
                        try {
                            while ((len = inputStream.read(buffer)) != -1) {
                                byteBuffer.write(buffer, 0, len);
                            }
                        } finally {
                            inputStream.close();
                        }
                        b = byteBuffer.toByteArray();
                        if (count == 1) {
                            documentFile1 = Base64.encodeToString(b, Base64.DEFAULT);
                            etProofOfAuth.setText(inputFile.getName());
                        } else {
                            alertDialogBox(context, getResources().getString(R.string.err_fileextension));
                            etProofOfAuth.setText(getResources().getString(R.string.no_file_chosen));
                        }
                        etProofOfAuth.setError(null);
                        etProofOfAuth.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
                        if (!sharedPreferences1.getString("proof_of_auth",context.getResources().getString(R.string.no_file_chosen)).equalsIgnoreCase(etProofOfAuth.getText().toString()))
                            sharedPreferences1.edit().putBoolean("change", true).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        // Certificate counterpart of code 2, filling documentFile and etCertificate. Here the path
        // and dot count are handled before the try, so only the file reading is inside it.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String filePath = data.getStringExtra("PickFile");
                    File inputFile = new File(filePath);

                    filename = "";
                    filename = inputFile.getName();
                    int filenamelength = filename.length();

                    if (filename != null) {
                        if (filename.length() > 0) {
                            count = 0;
                            for (int i = 0; i < filenamelength; i++) {
                                String k = String.valueOf(filename.charAt(i));
                                System.out.println(k);
                                if (k.equals(".")) {
                                    count = count + 1;
                                }
                            }
                        }
                    }

                    try {
                        byte[] b;
                        InputStream inputStream = new FileInputStream(inputFile);
                        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                        int bufferSize = 11264;
                        byte[] buffer = new byte[bufferSize];
                        int len = 0;
                        try {
                            while ((len = inputStream.read(buffer)) != -1) {
                                byteBuffer.write(buffer, 0, len);
                            }
                        } finally {
                            inputStream.close();
                        }
                        b = byteBuffer.toByteArray();
                        // Same one-dot rule: an accepted file replaces documentFile, and a
                        // rejected one restores the placeholder text.
                        if (count == 1) {
                            documentFile = Base64.encodeToString(b, Base64.DEFAULT);
                            etCertificate.setText(inputFile.getName());
                        } else {
                            alertDialogBox(context, getResources().getString(R.string.err_fileextension));
                            etCertificate.setText(getResources().getString(R.string.no_file_chosen));
                        }
                        etCertificate.setError(null);
                        etCertificate.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
                        if (!sharedPreferences1.getString("registration_certificate",context.getResources().getString(R.string.no_file_chosen)).equalsIgnoreCase(etCertificate.getText().toString()))
                            sharedPreferences1.edit().putBoolean("change", true).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        // Image variant for the certificate: compresses the picked image, records the path in
        // imageurl1, then applies the same one-dot check and Base64 encoding.
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String picturePath = data.getStringExtra("PickFile");
                    imageurl1 = Config.compressImage(activity, picturePath);
                    File inputFile = new File(imageurl1);

                    filename = "";
                    filename = inputFile.getName();
                    int filenamelength = filename.length();

                    if (filename != null) {
                        if (filename.length() > 0) {
                            count = 0;
                            for (int i = 0; i < filenamelength; i++) {
                                String k = String.valueOf(filename.charAt(i));
                                System.out.println(k);
                                if (k.equals(".")) {
                                    count = count + 1;
                                }
                            }
                        }
                    }

                    try {
                        byte[] b;
                        InputStream inputStream = new FileInputStream(inputFile);
                        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                        int bufferSize = 11264;
                        byte[] buffer = new byte[bufferSize];
                        int len = 0;
                        try {
                            while ((len = inputStream.read(buffer)) != -1) {
                                byteBuffer.write(buffer, 0, len);
                            }
                        } finally {
                            inputStream.close();
                        }
                        b = byteBuffer.toByteArray();
                        if (count == 1) {
                            documentFile = Base64.encodeToString(b, Base64.DEFAULT);
                            etCertificate.setText(inputFile.getName());
                        } else {
                            alertDialogBox(context, getResources().getString(R.string.err_fileextension));
                            etCertificate.setText(getResources().getString(R.string.no_file_chosen));
                        }
                        etCertificate.setError(null);
                        etCertificate.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
                        if (!sharedPreferences1.getString("registration_certificate",context.getResources().getString(R.string.no_file_chosen)).equalsIgnoreCase(etCertificate.getText().toString()))
                            sharedPreferences1.edit().putBoolean("change", true).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        // Camera result for the certificate. The image at Config.imageUrl is compressed, decoded
        // and re-encoded as PNG before Base64; PNG is lossless, so the quality value 100 has no
        // effect. No dot check is applied on this path.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    imageurl1 = Config.compressImage(activity, Config.imageUrl);
                    // decodeFile returns null for an unreadable file; the resulting exception on
                    // compress is caught below and the label keeps its old text.
                    Bitmap bitmap = BitmapFactory.decodeFile(imageurl1);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byte_arr = stream.toByteArray();
                    documentFile = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                    File inputFile = new File(imageurl1);
                    etCertificate.setText(inputFile.getName());
                    etCertificate.setError(null);
                    etCertificate.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
                    if (!sharedPreferences1.getString("registration_certificate",context.getResources().getString(R.string.no_file_chosen)).equalsIgnoreCase(etCertificate.getText().toString()))
                        sharedPreferences1.edit().putBoolean("change", true).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Camera result for the proof of authorisation, mirroring code 101 but filling imageurl2,
        // documentFile1 and etProofOfAuth.
        if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    imageurl2 = Config.compressImage(activity, Config.imageUrl);
                    Bitmap bitmap = BitmapFactory.decodeFile(imageurl2);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byte_arr = stream.toByteArray();
                    documentFile1 = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                    File inputFile = new File(imageurl2);
                    etProofOfAuth.setText(inputFile.getName());
                    etProofOfAuth.setError(null);
                    etProofOfAuth.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
                    if (!sharedPreferences1.getString("proof_of_auth",context.getResources().getString(R.string.no_file_chosen)).equalsIgnoreCase(etProofOfAuth.getText().toString()))
                        sharedPreferences1.edit().putBoolean("change", true).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Shows a dialog titled with the app name that can only be closed with its OK button, which
     * dismisses it. It is used for the file-name rejections in onActivityResult.
     */
    public void alertDialogBox(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setTitle(R.string.app_name);
        builder.setCancelable(false).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (permission) {
                }
            }
        });
        builder.create().show();
    }


    /**
     * Handles the answers to the requests made by the two upload buttons. When all three
     * permissions are granted it opens the same document dialog the button would have opened;
     * otherwise it explains the denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array comes back when the permission request is interrupted, so there is
        // nothing to act on.
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == 2) {

            // The three results come in the order requested by the buttons: write storage, read
            // storage, camera. All three must be granted.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                // Permission is granted
                Config.documentDialog(EditRegistrationDetailsFPO.this, 2, 102);
            } else {
                // Permission is denied but may still be asked for again
                if (shouldShowRequestPermissionRationale(permissions[0]) || shouldShowRequestPermissionRationale(permissions[1]) || shouldShowRequestPermissionRationale(permissions[2])) {
                    // A rationale is offered while the user can still be asked again, so the
                    // softer denial message is shown here.
                    Config.alertDialog(context, context.getResources().getString(R.string.permission_denied1));
                }

                // Permission is denied (and never ask again is checked)
                else {
                    Config.permission = true;
                    // When no rationale is offered for any of the three, the user has chosen not
                    // to be asked again, and this message is shown instead.
                    Config.alertDialog(context, context.getResources().getString(R.string.permission_denied));
                }
            }

        }
        // Certificate counterpart: on full grant it opens the dialog with slot 1 and request code
        // 101.
        if (requestCode == 1) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                // Permission is granted
                Config.documentDialog(EditRegistrationDetailsFPO.this, 1, 101);
            } else {
                // Permission is denied but may still be asked for again
                if (shouldShowRequestPermissionRationale(permissions[0]) || shouldShowRequestPermissionRationale(permissions[1]) || shouldShowRequestPermissionRationale(permissions[2])) {
                    Config.alertDialog(context, context.getResources().getString(R.string.permission_denied1));
                }

                // Permission is denied (and never ask again is checked)
                else {
                    Config.permission = true;
                    Config.alertDialog(context, context.getResources().getString(R.string.permission_denied));
                }
            }

        }
    }
}
