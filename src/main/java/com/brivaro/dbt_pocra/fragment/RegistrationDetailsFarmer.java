/*
 * Collects the farmer's identity and eligibility details, verifies the Aadhaar number through a
 * two-step OTP exchange, and posts everything, including picked documents as Base64 text, to
 * create or update the registration. The OTP button runs sendOTP while otpSent is false and
 * verifyOTP after that, and the continue button builds fresh validation rules from what is
 * currently shown before save() may run. Documents come back through onActivityResult, whose
 * request code names the slot that setDocument fills. All requests share one Volley queue per
 * fragment, tagged with the class so onDestroy can cancel them.
 */
package com.brivaro.dbt_pocra.fragment;

import android.Manifest;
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
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.brivaro.dbt_pocra.beneficiary.FarmerRegistrationActivity;
import com.brivaro.dbt_pocra.util.AppLogger;
import com.brivaro.dbt_pocra.util.Callback;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
import com.brivaro.dbt_pocra.util.StringUTF8Request;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page 0 of farmer registration: Aadhaar, name, birth date, gender, mobile and e-mail, the land
 * status with the landless certificate, and the beneficiary criteria with its certificate. The
 * Aadhaar number is verified with an OTP sent to the mobile number before the page can be saved.
 * The save creates the registration whose id the later pages send. The page state is kept in
 * fields, because removing the land page rebuilds this page's view.
 */
public class RegistrationDetailsFarmer extends Fragment {

    /**
     * Each view build replaces context, activity and view; the helpers look widgets up through
     * view, so they act on the current build.
     */
    private Context context;
    private Activity activity;
    private View view;
    /**
     * Made on the first view build and reused by later ones; onDestroy stops it and sets it to
     * null.
     */
    private RequestQueue queue;
    /**
     * The hosting activity, cast in onAttach; it is null after onDetach.
     */
    private Callback mCallback;
    private CustomProgressDialogOne customProgressDialogOne;
    /**
     * Replaced by validation() on every continue press, so its rules match what is visible at that
     * moment.
     */
    private AwesomeValidation mAwesomeValidation;
    /**
     * The registration file holds registration_id, land_status, aadhaar_no and name;
     * sharedPreferences1, the Basic Details file, holds mobile1 and email.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences sharedPreferences1;
    private EditText etAadhaar, etName, etMobile, etEmailId, etOTP;
    private TextView etDate, txtOTP, txtDocument, txtCertificate;
    private RadioGroup rgLandStatus;
    private Button btnOTP;
    private Spinner spCategory;
    private LinearLayout llUploadDocument, llUploadCertificate, llReqDocument, llReqCertificate;
    /**
     * Set to the current time on each date-field click and used both as the dialog's starting date
     * and as its latest allowed date.
     */
    private Calendar newCalendar;

    /**
     * categories holds the shown texts and categoriesID the matching keys; both are filled
     * together, so an index means the same entry in each.
     */
    private ArrayList<String> categories = new ArrayList<>();
    private ArrayList<String> categoriesID = new ArrayList<>();
    /**
     * NA marks that no criterion is chosen; it is sent as is and also decides whether the criteria
     * certificate goes with the save.
     */
    private String categoryId = "NA";
    // documentFile1 holds the landless certificate and documentFile2 the criteria certificate, each
    // as Base64; documentName1 and documentName2 are the file names shown for them.
    private String documentFile1 = "";
    private String documentFile2 = "";
    private String documentName1 = "";
    private String documentName2 = "";
    /**
     * The picked date as shown, in dd/MM/yyyy form, kept so a rebuilt view gets it back.
     */
    private String birthDate = "";
    // The Aadhaar and mobile numbers the last OTP was sent for.
    private String otpAadhaar = "";
    private String otpMobile = "";
    /**
     * True once the server accepts a send request; the number watcher clears it when either number
     * changes.
     */
    private boolean otpSent = false;
    /**
     * True once the server accepts the OTP; continue refuses to save while it is false.
     */
    private boolean aadhaarVerified = false;
    /**
     * Keeps a second successful save from asking the host to remove page 2 again.
     */
    private boolean landPageRemoved = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh view on every call; the fields above outlive it, so the lines below push the
        // kept state into the new widgets.
        view = inflater.inflate(R.layout.registration_details_farmer, container, false);
        context = view.getContext();
        activity = (Activity) view.getContext();
        // Only the first build creates the queue; later builds reuse it.
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        customProgressDialogOne = new CustomProgressDialogOne(context);
        sharedPreferences = context.getSharedPreferences("registration", Context.MODE_PRIVATE);
        sharedPreferences1 = context.getSharedPreferences("Basic Details", Context.MODE_PRIVATE);

        etAadhaar = (EditText) view.findViewById(R.id.etAadhaar);
        etName = (EditText) view.findViewById(R.id.etName);
        etDate = (TextView) view.findViewById(R.id.etDate);
        etMobile = (EditText) view.findViewById(R.id.etMobile);
        etEmailId = (EditText) view.findViewById(R.id.etEmailId);
        etOTP = (EditText) view.findViewById(R.id.etOTP);
        txtOTP = (TextView) view.findViewById(R.id.txtOTP);
        txtDocument = (TextView) view.findViewById(R.id.txtDocument);
        txtCertificate = (TextView) view.findViewById(R.id.txtCertificate);
        rgLandStatus = (RadioGroup) view.findViewById(R.id.rgLandStatus);
        btnOTP = (Button) view.findViewById(R.id.btnOTP);
        Button btnContinue = (Button) view.findViewById(R.id.btnContinue);
        Button btnUploadDocument = (Button) view.findViewById(R.id.btnUploadDocument);
        Button btnUploadCertificate = (Button) view.findViewById(R.id.btnUploadCertificate);
        spCategory = (Spinner) view.findViewById(R.id.spCategoryCertificate);
        llUploadDocument = (LinearLayout) view.findViewById(R.id.llUploadDocument);
        llUploadCertificate = (LinearLayout) view.findViewById(R.id.llUploadCertificate);
        llReqDocument = (LinearLayout) view.findViewById(R.id.llReqDocument);
        llReqCertificate = (LinearLayout) view.findViewById(R.id.llReqCertificate);

        // Saving is the continue button's job here, and there is nothing stored yet to view.
        view.findViewById(R.id.btnSave).setVisibility(View.GONE);
        view.findViewById(R.id.txtViewDocument).setVisibility(View.GONE);
        view.findViewById(R.id.txtViewCertificate).setVisibility(View.GONE);

        // documentName1 is empty only on the first build; after that it holds a chosen name or the
        // no-file text, so both labels are seeded just once.
        if (documentName1.equalsIgnoreCase("")) {
            documentName1 = context.getResources().getString(R.string.no_file_chosen);
            documentName2 = context.getResources().getString(R.string.no_file_chosen);
        }
        txtDocument.setText(documentName1);
        txtCertificate.setText(documentName2);
        etDate.setText(birthDate);

        // Index 0 of both criteria lists is the select placeholder, so positions line up.
        if (categories.size() < 1) {
            categories.add(context.getResources().getString(R.string.select_string));
            categoriesID.add(context.getResources().getString(R.string.select_string));
        }
        // A new adapter over the same list, so criteria already loaded survive a rebuild without
        // another fetch.
        spCategory.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, categories));

        // Without land is the default, as for a missing land status everywhere else.
        if (rgLandStatus.getCheckedRadioButtonId() == -1) {
            ((RadioButton) view.findViewById(R.id.rdWithout)).setChecked(true);
        }
        // The listener below fires only on changes, so the section is set here for the state
        // already checked.
        showLandDocument(rgLandStatus.getCheckedRadioButtonId() == R.id.rdWithout);
        rgLandStatus.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showLandDocument(checkedId == R.id.rdWithout);
            }
        });

        // The key is looked up by position, which works because index 0 of both lists is the
        // placeholder: choosing the entry at position 2 sets categoryId to categoriesID[2] and
        // shows the certificate upload, while the placeholder sets NA and hides it. The test is on
        // the shown text, so an entry whose text equals the placeholder's counts as no choice.
        spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                if (!spCategory.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    categoryId = categoriesID.get(position);
                    showCriteriaCertificate(true);
                } else {
                    categoryId = "NA";
                    showCriteriaCertificate(false);
                }
            }

            // Leaves categoryId and the certificate section as they were.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        etDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newCalendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // Both the picker and Calendar count months from 0, so the values pass
                        // straight through: picking 5 March 1990 gives monthOfYear 2 and birthDate
                        // "05/03/1990".
                        newDate.set(year, monthOfYear, dayOfMonth);
                        birthDate = DateFormat.format("dd/MM/yyyy", newDate.getTime()).toString();
                        etDate.setText(birthDate);
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                // Today is the latest date that can be picked; there is no earliest.
                datePickerDialog.getDatePicker().setMaxDate(newCalendar.getTime().getTime());
                datePickerDialog.show();
            }
        });

        // Restores the OTP widgets from otpSent and aadhaarVerified, which matters when the view
        // is rebuilt after a send.
        showOTPState();

        btnOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending checks only the two numbers, each as digits alone: "9876543210" passes
                // the mobile rule, while "98765 43210" or a nine-digit value fails. The other
                // fields are checked only on continue.
                if (!otpSent) {
                    AwesomeValidation otpValidation = new AwesomeValidation(ValidationStyle.BASIC);
                    otpValidation.addValidation(activity, R.id.etMobile, "[0-9]{10}", R.string.err_mobile_no1);
                    otpValidation.addValidation(activity, R.id.etAadhaar, "[0-9]{12}", R.string.err_aadhaar);
                    if (otpValidation.validate()) {
                        sendOTP();
                    }
                } else {
                    AwesomeValidation otpValidation = new AwesomeValidation(ValidationStyle.BASIC);
                    // The same non-blank pattern used on continue: any visible character passes,
                    // spaces alone fail.
                    otpValidation.addValidation(activity, R.id.etOTP, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_otp);
                    if (otpValidation.validate()) {
                        verifyOTP();
                    }
                }
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rules are built just before validating, so a certificate rule exists only while
                // its section is shown.
                validation();
                if (mAwesomeValidation.validate()) {
                    // The Aadhaar check comes after field validation, so field errors are shown
                    // first.
                    if (!aadhaarVerified) {
                        Config.alertDialog(context, context.getResources().getString(R.string.err_aadhaar_verify));
                    } else {
                        save();
                    }
                }
            }
        });

        btnUploadDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below Android 6 permissions are granted at install, so the chooser opens
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // Codes 1, 10 and 101 fill the landless certificate; 2, 20 and 102 the
                        // criteria certificate.
                        Config.documentDialog(RegistrationDetailsFarmer.this, 1, 101);
                    } else {
                        // The request code is the slot; onRequestPermissionsResult uses it to open
                        // the chooser for that slot once all three permissions are granted.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                } else {
                    Config.documentDialog(RegistrationDetailsFarmer.this, 1, 101);
                }
            }
        });

        btnUploadCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Config.documentDialog(RegistrationDetailsFarmer.this, 2, 102);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    Config.documentDialog(RegistrationDetailsFarmer.this, 2, 102);
                }
            }
        });

        // Once saved, the land status stays as sent: without land the land page is gone and
        // cannot come back.
        if (!sharedPreferences.getString("registration_id", "").equalsIgnoreCase("")) {
            view.findViewById(R.id.rdWith).setEnabled(false);
            view.findViewById(R.id.rdWithout).setEnabled(false);
        }

        // Sets the required-field labels, which needs the views bound above.
        init();
        // A list holding only the placeholder means no earlier fetch succeeded, so a rebuild after
        // a failed load tries again while a loaded list is kept.
        if (categories.size() < 2) {
            getCriteria();
        }
        return view;
    }

    /**
     * A changed Aadhaar or mobile number needs a new OTP, since the one sent or verified was for the
     * old pair. The watchers are added only after a rebuilt view has its text back.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        TextWatcher numberWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Resets only while an OTP is sent or verified and the current pair differs from
                // the recorded one: after sending for one mobile number, changing any digit of it
                // clears both flags, empties the OTP field and puts the button back to sending.
                // Typing the old number back afterwards does not restore the state, since both
                // flags are already false.
                if ((otpSent || aadhaarVerified) && (!etAadhaar.getText().toString().equals(otpAadhaar) || !etMobile.getText().toString().equals(otpMobile))) {
                    otpSent = false;
                    aadhaarVerified = false;
                    etOTP.setText("");
                    showOTPState();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // Both fields share one watcher, so an edit to either compares the whole pair.
        etAadhaar.addTextChangedListener(numberWatcher);
        etMobile.addTextChangedListener(numberWatcher);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement Callback; any other host makes this cast throw.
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
        // Hides a progress dialog still showing for a request whose reply is about to be dropped.
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        // Volley does not deliver replies to cancelled requests, so pending handlers do not run
        // against this fragment afterwards.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(RegistrationDetailsFarmer.class);
            }
        });
        queue.stop();
        queue = null;
    }

    /**
     * Only visibility changes; a picked landless certificate stays in documentFile1, and whether
     * it is required or sent depends on the radio, not on these views.
     */
    private void showLandDocument(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        view.findViewById(R.id.txtReqDocument).setVisibility(visibility);
        llReqDocument.setVisibility(visibility);
        llUploadDocument.setVisibility(visibility);
    }

    /**
     * validation() decides whether the criteria certificate is required from llUploadCertificate's
     * visibility, so this method also switches that rule on and off.
     */
    private void showCriteriaCertificate(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        view.findViewById(R.id.txtReqCertificate).setVisibility(visibility);
        llReqCertificate.setVisibility(visibility);
        llUploadCertificate.setVisibility(visibility);
    }

    /**
     * Before the OTP is sent only the send button shows; after it, the OTP field and the verify
     * button; once verified, the button says so and is disabled.
     */
    private void showOTPState() {
        txtOTP.setVisibility(otpSent && !aadhaarVerified ? View.VISIBLE : View.GONE);
        etOTP.setVisibility(otpSent && !aadhaarVerified ? View.VISIBLE : View.GONE);
        if (aadhaarVerified) {
            btnOTP.setText(R.string.aadhaar_verified);
            btnOTP.setEnabled(false);
        } else {
            btnOTP.setText(otpSent ? R.string.verify_otp : R.string.send_otp);
            btnOTP.setEnabled(true);
        }
    }

    /**
     * The back button cannot dismiss this dialog; its single OK button closes it.
     */
    public void alertDialogBox(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setTitle(R.string.app_name);
        builder.setCancelable(false).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Reads a picked file as Base64. Only names with exactly one dot are accepted: "scan.pdf" is,
     * "scan" and "scan.v2.pdf" are not, and give null after an alert.
     */
    private String readDocument(File file) throws Exception {
        String filename = file.getName();
        // Counts every dot in the name, not just the last one.
        int count = 0;
        for (int i = 0; i < filename.length(); i++) {
            if (filename.charAt(i) == '.') {
                count++;
            }
        }
        if (count != 1) {
            alertDialogBox(context, getResources().getString(R.string.err_fileextension));
            return null;
        }
        // The whole file is held in memory, read in 11 KiB chunks, before encoding.
        FileInputStream fis = new FileInputStream(file);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[11 * 1024];
        int n;
        while ((n = fis.read(buffer)) != -1) {
            baos.write(buffer, 0, n);
        }
        fis.close();
        // Base64.DEFAULT breaks the output into lines, and that text is what is stored and sent.
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Keeps a picked or captured document for the landless certificate (slot 1) or the criteria
     * certificate (slot 2). A rejected file clears the slot.
     */
    private void setDocument(int slot, String encoded, String name) {
        // Any slot other than 1 is treated as slot 2.
        TextView textView = slot == 1 ? txtDocument : txtCertificate;
        // readDocument returns null for a rejected name; the slot is then emptied, so the next
        // validation asks for the document again.
        if (encoded == null) {
            encoded = "";
            name = getResources().getString(R.string.no_file_chosen);
        }
        if (slot == 1) {
            documentFile1 = encoded;
            documentName1 = name;
        } else {
            documentFile2 = encoded;
            documentName2 = name;
        }
        textView.setText(name);
        // Clears the red error state that a failed validation leaves on the label.
        textView.setError(null);
        textView.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // 1 and 2: a PDF picked; 10 and 20: an image picked, compressed first; 101 and 102: a
            // photo taken, whose path is Config.imageUrl, compressed and sent as PNG.
            if ((requestCode == 1 || requestCode == 2) && resultCode == Activity.RESULT_OK && data != null) {
                // The chooser hands back a file path in the PickFile extra, used as is.
                File file = new File(data.getStringExtra("PickFile"));
                setDocument(requestCode, readDocument(file), file.getName());
            }
            if ((requestCode == 10 || requestCode == 20) && resultCode == Activity.RESULT_OK && data != null) {
                File file = new File(Config.compressImage(activity, data.getStringExtra("PickFile")));
                // requestCode / 10 turns 10 into slot 1 and 20 into slot 2; the file read is the
                // compressed copy, so its name is the one shown.
                setDocument(requestCode / 10, readDocument(file), file.getName());
            }
            // No data check here, because the camera result is read from Config.imageUrl rather
            // than from the intent.
            if ((requestCode == 101 || requestCode == 102) && resultCode == Activity.RESULT_OK) {
                String mCompress = Config.compressImage(activity, Config.imageUrl);
                Bitmap bm = BitmapFactory.decodeFile(mCompress);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless and ignores the quality value, so the 100 has no effect.
                bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
                // requestCode - 100 turns 101 into slot 1 and 102 into slot 2.
                setDocument(requestCode - 100, Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT), new File(mCompress).getName());
            }
        } catch (Exception e) {
            // Any failure, such as an unreadable path, is only logged and leaves the slot
            // unchanged.
            e.printStackTrace();
            AppLogger.appendLog(e.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was interrupted, so nothing is opened.
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == 1 || requestCode == 2) {
            // Indices 0 to 2 follow the order in which the three permissions were requested.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, R.string.permission_granted, Toast.LENGTH_LONG).show();
                // Slot 1 opens the chooser with codes 1 and 101 and slot 2 with 2 and 102, the
                // same as a direct button press.
                Config.documentDialog(RegistrationDetailsFarmer.this, requestCode, requestCode + 100);
            } else {
                // While a rationale can still be shown the denial is not final, so only the plain
                // denial message is given.
                if (shouldShowRequestPermissionRationale(permissions[0]) || shouldShowRequestPermissionRationale(permissions[1]) || shouldShowRequestPermissionRationale(permissions[2])) {
                    Config.alertDialog(context, context.getResources().getString(R.string.permission_denied1));
                } else {
                    //Never ask again selected, or device policy prohibits the app from having that permission.
                    Config.permission = true;
                    Config.alertDialog(context, context.getResources().getString(R.string.permission_denied));
                }
            }
        }
    }

    /**
     * Gives each required label a coloured asterisk; the two-argument fromHtml is used from
     * Android 7, where the one-argument form is deprecated.
     */
    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtOTP.setText(Html.fromHtml("<font color=#808080>" + getResources().getString(R.string.fill_otp) + "</font>" + " <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtName)).setText(Html.fromHtml("<font color=#808080>" + getResources().getString(R.string.name) + "</font>" + " <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtAadhaar)).setText(Html.fromHtml("<font color=#808080>" + getResources().getString(R.string.aadhar_number) + "</font>" + " <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtDate)).setText(Html.fromHtml("<font color=#808080>" + getResources().getString(R.string.date_birth) + "</font>" + " <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtGender)).setText(Html.fromHtml("<font color=#808080>" + getResources().getString(R.string.gender) + "</font>" + " <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            txtOTP.setText(Html.fromHtml("<font color=#808080>" + getResources().getString(R.string.fill_otp) + "</font>" + " <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtName)).setText(Html.fromHtml("<font color=#808080>" + getResources().getString(R.string.name) + "</font>" + " <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtAadhaar)).setText(Html.fromHtml("<font color=#808080>" + getResources().getString(R.string.aadhar_number) + "</font>" + " <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtDate)).setText(Html.fromHtml("<font color=#808080>" + getResources().getString(R.string.date_birth) + "</font>" + " <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtGender)).setText(Html.fromHtml("<font color=#808080>" + getResources().getString(R.string.gender) + "</font>" + " <font color=#ed5564><sup>*</sup></font>"));
        }
    }

    /**
     * Each rule added here is checked by the next validate() call; the two certificate rules use
     * custom checks on the stored Base64 text, since their labels hold no typed input to match.
     */
    private void validation() {
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // Required only while a criterion is chosen, which is when showCriteriaCertificate has
        // made this row visible.
        if (llUploadCertificate.getVisibility() == View.VISIBLE) {
            mAwesomeValidation.addValidation(activity, R.id.txtCertificate, new CustomValidation() {
                @Override
                public boolean compare(ValidationHolder validationHolder) {
                    return !documentFile2.equalsIgnoreCase("");
                }
            }, new CustomValidationCallback() {
                @Override
                public void execute(ValidationHolder validationHolder) {
                    // On failure the label turns red, shows the error and takes focus.
                    TextView textView = (TextView) validationHolder.getView();
                    textView.setError(validationHolder.getErrMsg());
                    textView.setTextColor(Color.RED);
                    // A plain TextView is not focusable by default, so focus is enabled before it
                    // is requested.
                    textView.setFocusable(true);
                    textView.setFocusableInTouchMode(true);
                    textView.requestFocus();
                }
            }, new CustomErrorReset() {
                @Override
                public void reset(ValidationHolder validationHolder) {
                    TextView textView = (TextView) validationHolder.getView();
                    textView.setError(null);
                    // Puts back the normal label colour once the rule passes.
                    textView.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
                }
            }, R.string.err_upload_document);
        }
        // The landless certificate is required only while without land is checked.
        if (rgLandStatus.getCheckedRadioButtonId() == R.id.rdWithout) {
            mAwesomeValidation.addValidation(activity, R.id.txtDocument, new CustomValidation() {
                @Override
                public boolean compare(ValidationHolder validationHolder) {
                    return !documentFile1.equalsIgnoreCase("");
                }
            }, new CustomValidationCallback() {
                @Override
                public void execute(ValidationHolder validationHolder) {
                    TextView textView = (TextView) validationHolder.getView();
                    textView.setError(validationHolder.getErrMsg());
                    textView.setTextColor(Color.RED);
                    textView.setFocusable(true);
                    textView.setFocusableInTouchMode(true);
                    textView.requestFocus();
                }
            }, new CustomErrorReset() {
                @Override
                public void reset(ValidationHolder validationHolder) {
                    TextView textView = (TextView) validationHolder.getView();
                    textView.setError(null);
                    textView.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
                }
            }, R.string.err_upload_document);
        }
        // E-mail is optional: the format rule is added only when something was typed.
        if (etEmailId.getText().toString().length() > 0) {
            mAwesomeValidation.addValidation(activity, R.id.etEmailId, Patterns.EMAIL_ADDRESS, R.string.err_email);
        }
        // Two rules on the mobile field give separate messages for an empty value and for one that
        // is not exactly ten digits.
        mAwesomeValidation.addValidation(activity, R.id.etMobile, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_mobile_no);
        mAwesomeValidation.addValidation(activity, R.id.etMobile, "[0-9]{10}", R.string.err_mobile_no1);
        // etDate is filled only by the picker, so this rule fails until a date is chosen.
        mAwesomeValidation.addValidation(activity, R.id.etDate, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_date);
        mAwesomeValidation.addValidation(activity, R.id.etName, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_name);
        // Checked again on continue even after verification; the number watcher has already
        // cleared the verification if the value changed.
        mAwesomeValidation.addValidation(activity, R.id.etAadhaar, "[0-9]{12}", R.string.err_aadhaar);
    }

    /**
     * With no gender checked the value sent is Other; no rule flags the missing choice.
     */
    private String getGender() {
        if (((RadioButton) view.findViewById(R.id.rdMale)).isChecked()) {
            return "Male";
        } else if (((RadioButton) view.findViewById(R.id.rdFemale)).isChecked()) {
            return "Female";
        }
        return "Other";
    }

    private void sendOTP() {
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/registration.asmx/SendAadharOTP", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                customProgressDialogOne.hideCustomDialog();
                try {
                    // Only the first object of the reply array is read.
                    JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                    // Success is judged by a substring of MessageType; any other reply is shown
                    // through its Message text.
                    if (jsonObject.getString("MessageType").contains("Sucess")) {
                        otpSent = true;
                        // The numbers recorded here are the ones the watcher compares later edits
                        // against.
                        otpAadhaar = etAadhaar.getText().toString();
                        otpMobile = etMobile.getText().toString();
                        showOTPState();
                        etOTP.requestFocus();
                        Toast.makeText(context, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Config.alertDialog(context, jsonObject.getString("Message"));
                    }
                } catch (JSONException e) {
                    AppLogger.appendLog(e.getMessage());
                    // A reply that is not the expected JSON is reported like a network failure.
                    Config.alertDialog(context, context.getResources().getString(R.string.err_internet1));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialogOne.hideCustomDialog();
                AppLogger.appendLog(error.getMessage());
                Config.alertDialog(context, context.getResources().getString(R.string.err_internet1));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so the values are those in the
                // fields at send time.
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("AadharNo", etAadhaar.getText().toString());
                params.put("MobileNumber", etMobile.getText().toString());
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        // A 120-second timeout; with a retry count of -1 Volley makes no second attempt after a
        // timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagged so onDestroy cancels it with the fragment's other requests.
        stringRequest.setTag(RegistrationDetailsFarmer.class);
        queue.add(stringRequest);
    }

    private void verifyOTP() {
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/registration.asmx/VerifyAadharOTP", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                customProgressDialogOne.hideCustomDialog();
                try {
                    JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                    if (jsonObject.getString("MessageType").contains("Sucess")) {
                        // showOTPState then hides the OTP field and disables the button, and
                        // continue may now save.
                        aadhaarVerified = true;
                        showOTPState();
                        Toast.makeText(context, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Config.alertDialog(context, jsonObject.getString("Message"));
                    }
                } catch (JSONException e) {
                    AppLogger.appendLog(e.getMessage());
                    Config.alertDialog(context, context.getResources().getString(R.string.err_internet1));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialogOne.hideCustomDialog();
                AppLogger.appendLog(error.getMessage());
                Config.alertDialog(context, context.getResources().getString(R.string.err_internet1));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                // Any edit of this field after the send clears otpSent, so verification is only
                // offered for the number the OTP went to.
                params.put("AadharNo", etAadhaar.getText().toString());
                // Only the OTP is trimmed; the numbers already passed digits-only rules.
                params.put("OTP", etOTP.getText().toString().trim());
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(RegistrationDetailsFarmer.class);
        queue.add(stringRequest);
    }

    /**
     * Creates the registration, or updates it when this page is saved again. On success the
     * registration id and the values the later pages read are stored, the land page is removed for
     * a farmer without land, and the pager moves to page 1.
     */
    private void save() {
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/registration.asmx/SaveRegistrationDetails", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                customProgressDialogOne.hideCustomDialog();
                try {
                    JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                    if (jsonObject.getString("MessageType").contains("Sucess")) {
                        // Read when the reply arrives, so it reflects the radio at that moment.
                        boolean withLand = rgLandStatus.getCheckedRadioButtonId() == R.id.rdWith;
                        // Later saves send this id back, which makes them updates.
                        sharedPreferences.edit().putString("registration_id", jsonObject.getString("RegistrationID")).apply();
                        sharedPreferences.edit().putString("land_status", withLand ? "YES" : "NO").apply();
                        sharedPreferences.edit().putString("aadhaar_no", etAadhaar.getText().toString()).apply();
                        sharedPreferences.edit().putString("name", etName.getText().toString()).apply();
                        sharedPreferences1.edit().putString("mobile1", etMobile.getText().toString()).apply();
                        sharedPreferences1.edit().putString("email", etEmailId.getText().toString()).apply();
                        // Locks the land status for the rest of this view; onCreateView does the
                        // same on a rebuild from the stored id.
                        view.findViewById(R.id.rdWith).setEnabled(false);
                        view.findViewById(R.id.rdWithout).setEnabled(false);
                        // Removing the page rebuilds every page of the pager, this one included, so
                        // the host is kept before that.
                        Callback callback = mCallback;
                        // Only a farmer without land loses the land page, and only once per
                        // fragment instance.
                        if (!withLand && !landPageRemoved) {
                            landPageRemoved = true;
                            ((FarmerRegistrationActivity) activity).removePage(2);
                        }
                        // Page 1 is the next page whether or not the land page was removed.
                        callback.setViewPagerCurrentPage(1);
                    } else {
                        // A refused save changes nothing stored and leaves the page as it is.
                        Config.alertDialog(context, jsonObject.getString("Message"));
                    }
                } catch (JSONException e) {
                    AppLogger.appendLog(e.getMessage());
                    Config.alertDialog(context, context.getResources().getString(R.string.err_internet1));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialogOne.hideCustomDialog();
                AppLogger.appendLog(error.getMessage());
                Config.alertDialog(context, context.getResources().getString(R.string.err_internet1));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                // Empty on the first save, which is what creates a new registration.
                params.put("RegistrationID", sharedPreferences.getString("registration_id", ""));
                params.put("AadharNo", etAadhaar.getText().toString());
                params.put("Name", etName.getText().toString().trim());
                // Sent as shown, in dd/MM/yyyy form.
                params.put("DOB", etDate.getText().toString());
                params.put("Gender", getGender());
                params.put("MobileNumber", etMobile.getText().toString());
                params.put("EmailId", etEmailId.getText().toString().trim());
                // The field names from here on are the ones the edit page sends to SaveLandStatus.
                if (rgLandStatus.getCheckedRadioButtonId() == R.id.rdWith) {
                    params.put("LandStatus", "YES");
                    // With land no certificate is sent, even if one was picked while without land
                    // was checked.
                    params.put("FileLandLessCertificate", "");
                } else {
                    params.put("LandStatus", "NO");
                    params.put("FileLandLessCertificate", documentFile1);
                }
                params.put("RelatedToBeneficiaryCriteria", categoryId);
                // Defaults to empty and is replaced only when a criterion is chosen, so with
                // categoryId NA no certificate is sent.
                params.put("BENEFICIARYCriteriaCertificates", "");
                if (!categoryId.equalsIgnoreCase("NA")) {
                    params.put("BENEFICIARYCriteriaCertificates", documentFile2);
                }
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(RegistrationDetailsFarmer.class);
        queue.add(stringRequest);
    }

    /**
     * Loads the beneficiary criteria into the spinner. Errors leave only the placeholder.
     */
    private void getCriteria() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/ApplicationDetailSD.asmx/GetRelatedToBeneficiaryCriteria", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Keeps the placeholder at index 0 and drops any earlier entries, so a second
                    // load does not duplicate them.
                    String placeholder = categoriesID.get(0);
                    categories.clear();
                    categoriesID.clear();
                    categories.add(placeholder);
                    categoriesID.add(placeholder);
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        categories.add(jsonObject.getString("Value"));
                        categoriesID.add(jsonObject.getString("KeyID"));
                    }
                    // The spinner gets a new adapter over the refilled list.
                    spCategory.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, categories));
                } catch (JSONException e) {
                    // A malformed reply leaves the placeholder plus whatever entries were parsed
                    // before the error.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                // Only the key is sent, with no language field.
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(RegistrationDetailsFarmer.class);
        queue.add(stringRequest);
    }
}
