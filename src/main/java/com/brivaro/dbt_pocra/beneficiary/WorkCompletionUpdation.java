/*
 * Records completion evidence for a work item. The user picks a document type, a level, a
 * completion date, a remark and a file, and each validated entry is posted to a web service and
 * appended to a list shown in a RecyclerView. The static newRequest flag, set before launch,
 * chooses the mode. In the existing mode, a payment is taken from MySingleton and its earlier
 * entries are fetched. In the new mode, the screen starts from intent extras and a Payment is
 * built after the first successful upload. Picked files come back through onActivityResult and are
 * Base64-encoded into documentFile for the next upload. Every Volley request goes through one
 * queue tagged with this class, which onDestroy cancels.
 */
package com.brivaro.dbt_pocra.beneficiary;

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
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.adapter.DocumentAdapter;
import com.brivaro.dbt_pocra.adapter.SpinnerAdapter;
import com.brivaro.dbt_pocra.data.Document;
import com.brivaro.dbt_pocra.data.MySingleton;
import com.brivaro.dbt_pocra.data.Payment;
import com.brivaro.dbt_pocra.util.AppLogger;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
import com.brivaro.dbt_pocra.util.StringUTF8Request;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Holds the form, the upload state and the network queue for a single screen; most state lives in
 * fields because the Volley callbacks and the activity-result callback run long after the click
 * that started them.
 */
public class WorkCompletionUpdation extends AppCompatActivity {

    /**
     * The selected position of each spinner is also an index into its parallel label and key lists
     * below.
     */
    private Spinner spDocumentType, spLevels;
    private EditText etExpenditureAmount, etRemark;
    private TextView txtActivityCode, txtActivityName, txtDocument, txtReqNo, txtReqDate, txtSuccessMessage;
    private LinearLayout llReqDetails;
    private CustomProgressDialogOne customProgressDialogOne;
    /**
     * Read in onCreate to choose the mode and in uploadDocument when building parameters; it is
     * cleared after the first successful upload in the new mode, so later uploads on the same
     * screen send the payment's identifiers instead of empty ones.
     */
    public static boolean newRequest;
    private RequestQueue queue;
    public static boolean permission = true;
    private AwesomeValidation mAwesomeValidation;
    /**
     * Backing list shared with documentAdapter; entries are appended both by the initial fetch and
     * by each successful upload, followed by notifyDataSetChanged.
     */
    private ArrayList<Document> documents;
    /**
     * Same list object as the singleton's payments field, so adding a payment here adds it there
     * too.
     */
    private ArrayList<Payment> payments;
    private DocumentAdapter documentAdapter;
    /**
     * documentFile holds the Base64 text of the last accepted file; documentTypeId and levelsId
     * hold the server key of the last non-placeholder spinner choice; applicationID and
     * applicationDate are filled only from intent extras in the new mode and stay empty otherwise.
     */
    private String documentFile, documentTypeId, levelsId, applicationID, applicationDate;
    /**
     * Parallel lists: levels.get(i) is the label shown and levelsID.get(i) is the key sent, and
     * the same pairing holds for documentType and documentTypeID; index 0 of every list is the
     * placeholder text, so positions line up with spinner positions.
     */
    private ArrayList<String> levels, documentType, levelsID, documentTypeID;
    private SharedPreferences sharedPreferences;
    private Payment payment;
    private Button btnSubmit;
    private TextView txtDate;
    private Calendar newCalendar;
    private LinearLayout llSuccessMessage;
    /**
     * filename is the name of the last picked file, and count is the number of dots found in that
     * name.
     */
    String filename ="";
    int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_update_layout);
        // A queue private to this activity, so onDestroy can stop it without touching other
        // screens.
        queue = Volley.newRequestQueue(this);
        customProgressDialogOne = new CustomProgressDialogOne(this);
        // The stored UserId from these preferences is sent as UpdateByRegID with each upload.
        sharedPreferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        applicationID = "";
        applicationDate = "";
        documents = new ArrayList<>();
        levels = new ArrayList<>();
        levelsID = new ArrayList<>();
        documentTypeID = new ArrayList<>();
        documentType = new ArrayList<>();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.work_complete));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        Button btnUploadDocument = (Button) findViewById(R.id.btnUploadDocument);
        Button btnAdd = (Button) findViewById(R.id.btnAdd);
        llReqDetails = (LinearLayout) findViewById(R.id.llReqDetails);
        LinearLayout llDate = (LinearLayout) findViewById(R.id.llDate);
        llSuccessMessage = (LinearLayout) findViewById(R.id.llSuccessMessage);
        txtDate = (TextView) findViewById(R.id.etDate);
        txtReqDate = (TextView) findViewById(R.id.txtReqDate);
        txtReqNo = (TextView) findViewById(R.id.txtReqNo);
        txtDocument = (TextView) findViewById(R.id.txtDocument);
        txtActivityName = (TextView) findViewById(R.id.txtActivityName);
        txtActivityCode = (TextView) findViewById(R.id.txtActivityCode);
        txtSuccessMessage = (TextView) findViewById(R.id.txtSuccessMessage);
        etExpenditureAmount = (EditText) findViewById(R.id.etExpenditureAmount);
        etRemark = (EditText) findViewById(R.id.etRemark);
        spDocumentType = (Spinner) findViewById(R.id.spDocumentType);
        spLevels = (Spinner) findViewById(R.id.spLevels);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        ImageView img = (ImageView) findViewById(R.id.imgActivity);
        ImageView imgSuccessMessage = (ImageView) findViewById(R.id.imgSuccessMessage);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        documentAdapter = new DocumentAdapter(this, documents);
        // Hands the success banner to the adapter so the adapter can also change it.
        documentAdapter.llSuccessMessage = llSuccessMessage;
        recyclerView.setAdapter(documentAdapter);

        // The lists are seeded with a placeholder so each spinner has a selectable item before the
        // server lists arrive; the fetch callbacks rebuild them with the same placeholder first.
        documentType.add(getResources().getString(R.string.select_string));
        documentTypeID.add(getResources().getString(R.string.select_string));
        spDocumentType.setAdapter(new SpinnerAdapter(this, documentType));
        levels.add(getResources().getString(R.string.select_string));
        levelsID.add(getResources().getString(R.string.select_string));
        spLevels.setAdapter(new SpinnerAdapter(this, levels));
        payments = MySingleton.getInstance().payments;

        // In the existing mode the payment must already be in MySingleton. Its fields fill the
        // form, the submit button and request details are shown at once, and the earlier entries
        // are loaded.
        if (!newRequest) {
            payment = MySingleton.getInstance().payment;

            btnSubmit.setVisibility(View.VISIBLE);
            llReqDetails.setVisibility(View.VISIBLE);
            txtReqNo.setText(payment.getRequestNumber());
            etExpenditureAmount.setText(payment.getTotalAmtByBen());
            txtReqDate.setText(payment.getRequestDate());
            txtActivityName.setText(payment.getActivity());
            txtActivityCode.setText(payment.getActivityCode());

            // The image URL is a fixed base joined with the path stored on the payment; the
            // placeholder drawable shows until loading ends.
            Glide.with(this)
                    .load("https://files.example" + payment.getActivityImage())
                    .apply(new RequestOptions().placeholder(R.drawable.place_holder).dontAnimate())
                    .into(img);
            // Needs payment to be set, which is why this call appears only in this branch.
            getWorkCompletionUpdatedData();
        } else {
            // In the new mode the activity code, name, image path, application id and application
            // date all come from intent extras; the id and date are later sent with the upload and
            // copied into the new Payment.
            txtActivityCode.setText(getIntent().getStringExtra("activity_code"));
            txtActivityName.setText(getIntent().getStringExtra("activity_name"));

            Glide.with(this)
                    .load("https://files.example" + getIntent().getStringExtra("application_image"))
                    .apply(new RequestOptions().placeholder(R.drawable.place_holder).dontAnimate())
                    .into(img);
            applicationDate = getIntent().getStringExtra("application_date");
            applicationID = getIntent().getStringExtra("application_id");
        }

        spDocumentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder is skipped, so choosing it again leaves the previous key in
                // place; validation() then rejects the placeholder before any upload. Example: a
                // reply [{Value:"Bill",KeyID:"5"}] gives labels [placeholder, "Bill"] and keys
                // [placeholder, "5"], and choosing position 1 sets documentTypeId to "5".
                if (!spDocumentType.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string)))
                    documentTypeId = documentTypeID.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spLevels.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same rule as the document type spinner: a placeholder choice keeps the last key,
                // and validation blocks the upload while the placeholder is shown.
                if (!spLevels.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string)))
                    levelsId = levelsID.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validation() builds a new validator on each click, replacing the one the submit
                // button may have left in mAwesomeValidation, so the two buttons never check each
                // other's fields.
                validation();
                if (mAwesomeValidation.validate())
                    uploadDocument();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the expenditure amount is checked for submit. The pattern needs at least
                // one non-whitespace character, so a blank or all-space entry fails and " 1500"
                // passes.
                mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
                mAwesomeValidation.addValidation(WorkCompletionUpdation.this, R.id.etExpenditureAmount, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_are);

                if (mAwesomeValidation.validate())
                    saveSubsidyAmount();
            }
        });

        imgSuccessMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llSuccessMessage.setVisibility(View.GONE);
            }
        });

        btnUploadDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // From Android M on, storage and camera permissions must all be granted at run
                // time before the document dialog opens. Request code 2 is handled in
                // onRequestPermissionsResult, and 2 and 102 are among the codes onActivityResult
                // handles.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        Config.documentDialog(WorkCompletionUpdation.this,2,102);
                    } else {
                        requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA}, 2);
                    }
                } else {
                    Config.documentDialog(WorkCompletionUpdation.this,2,102);
                }
            }
        });

        llDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today. setMinDate with the current time blocks earlier days,
                // so only today or a later day can be chosen. The picker's month is zero-based and
                // Calendar.set takes it as is, so day 5 of the third month is shown as 05/03
                // followed by the year.
                newCalendar = Calendar.getInstance();
                DatePickerDialog dpd = new DatePickerDialog(WorkCompletionUpdation.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, month, dayOfMonth);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                        txtDate.setText(simpleDateFormat.format(calendar.getTime()));
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                dpd.getDatePicker().setMinDate(System.currentTimeMillis());
                dpd.show();
            }
        });
        // Labels are styled first, then both spinner lists are requested; each reply replaces its
        // spinner's adapter whenever it arrives.
        init();
        getLevels();
        getDocumentTypes();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Both language items call into Config, and the home arrow behaves like the back
            // button.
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
    public void onBackPressed() {
        // finish() follows the default back handling so the activity is closed.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 returns a picked file whose path is in the PickFile extra.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                File f = new File(data.getStringExtra("PickFile"));
                filename = "";
                filename = f.getName();
                // Count the dots in the file name; only a single extension is accepted
                if (filename != null && filename.length() > 0) {
                    // Worked cases: "report.pdf" gives count 1 and is accepted, while
                    // "report.final.pdf" gives 2 and "report" gives 0, and both are rejected.
                    count = 0;
                    for (int i = 0; i < filename.length(); i++) {
                        String s = String.valueOf(filename.charAt(i));
                        System.out.println(s);
                        if (s.equals(".")) {
                            count++;
                        }
                    }
                }
                try {
                    // The whole file is read into memory in 11 KB chunks, and finally closes the
                    // stream even if a read fails.
                    FileInputStream fileInputStream = new FileInputStream(f);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024 * 11];
                    try {
                        for (int readNum; (readNum = fileInputStream.read(buf)) != -1; ) {
                            bos.write(buf, 0, readNum);
                        }
                    } finally {
                        fileInputStream.close();
                    }
                    byte[] bytes = bos.toByteArray();
                    // On rejection, the label goes back to the no-file text. The document check in
                    // validation() then fails, so the upload cannot proceed until an acceptable
                    // file is picked.
                    if (count == 1) {
                        documentFile = Base64.encodeToString(bytes, Base64.DEFAULT);
                        txtDocument.setText(f.getName());
                    } else {
                        alertDialogBox(this, getResources().getString(R.string.err_fileextension));
                        txtDocument.setText(getResources().getString(R.string.no_file_chosen));
                    }

                    // Clears any error and red colour left by a failed document validation.
                    txtDocument.setError(null);
                    txtDocument.setTextColor(ContextCompat.getColor(WorkCompletionUpdation.this, R.color.login_grey));
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (requestCode == 20) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Request code 20 follows the same steps as code 2, except that the picked path
                // first goes through Config.compressImage, and the returned file's name is the one
                // checked for dots.
                String filePath = Config.compressImage(this, data.getStringExtra("PickFile"));
                File f = new File(filePath);
                filename = "";
                filename = f.getName();
                // Count the dots in the file name; only a single extension is accepted
                if (filename != null && filename.length() > 0) {
                    count = 0;
                    for (int i = 0; i < filename.length(); i++) {
                        String s = String.valueOf(filename.charAt(i));
                        System.out.println(s);
                        if (s.equals(".")) {
                            count++;
                        }
                    }
                }
                try {
                    FileInputStream fileInputStream = new FileInputStream(f);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024 * 11];
                    try {
                        for (int readNum; (readNum = fileInputStream.read(buf)) != -1; ) {
                            bos.write(buf, 0, readNum);
                        }
                    } finally {
                        fileInputStream.close();
                    }
                    byte[] bytes = bos.toByteArray();
                    // Same one-dot rule as for code 2; a rejected name resets the label so
                    // validation blocks the upload.
                    if (count == 1) {
                        documentFile = Base64.encodeToString(bytes, Base64.DEFAULT);
                        txtDocument.setText(f.getName());
                    } else {
                        alertDialogBox(this, getResources().getString(R.string.err_fileextension));
                        txtDocument.setText(getResources().getString(R.string.no_file_chosen));
                    }
                    txtDocument.setError(null);
                    txtDocument.setTextColor(ContextCompat.getColor(WorkCompletionUpdation.this, R.color.login_grey));
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Request code 102 takes its image path from Config.imageUrl, not from the intent, and
        // skips the dot check. If decodeFile cannot read the file it returns null; the exception
        // that follows is caught and printed and the label is left unchanged.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            try {

                String filePath = Config.compressImage(this, Config.imageUrl);
                Bitmap bm = BitmapFactory.decodeFile(filePath);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect; the re-encoded bytes
                // become documentFile.
                bm.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                documentFile = Base64.encodeToString(byteArray, Base64.DEFAULT);
                File file = new File(filePath);
                txtDocument.setText(file.getName());
                txtDocument.setError(null);
                txtDocument.setTextColor(ContextCompat.getColor(WorkCompletionUpdation.this, R.color.login_grey));


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void alertDialogBox(Context mcontext, String message) {
        // The dialog cannot be cancelled by tapping outside it or pressing back, so it stays until
        // OK is pressed, and OK only dismisses it.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mcontext);
        alertDialog.setMessage(message).setTitle(R.string.app_name);
        alertDialog.setCancelable(false).
                setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (permission == true) {

                        }
                    }
                });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int grantResults[]) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the permission request was interrupted, so nothing is granted or
        // reported.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case 2:
                // Indexes 0 to 2 follow the order of the array passed to requestPermissions: write
                // storage, read storage, camera. The dialog opens only when all three are granted.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
                    Config.documentDialog(WorkCompletionUpdation.this,2,102);
                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                    // When the rationale check is false for all three after a denial, the system
                    // will not prompt again for them, so a different message is shown than for an
                    // ordinary denial.
                    if (!shouldShowRequestPermissionRationale(permissions[0]) && !shouldShowRequestPermissionRationale(permissions[1]) && !shouldShowRequestPermissionRationale(permissions[2])) {
                        Config.permission = true;
                        Config.alertDialog(WorkCompletionUpdation.this, getResources().getString(R.string.permission_denied));

                    } else {
                        //code for deny
                        Config.alertDialog(WorkCompletionUpdation.this, getResources().getString(R.string.permission_denied1));


                    }
                }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is hidden first so it does not outlive the window.
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        // Each request in this activity is tagged with this class, so the filter cancels all
        // pending ones, and their callbacks are not delivered after the screen is gone.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(WorkCompletionUpdation.class);
            }
        });
        queue.stop();
        documentAdapter.onStop();
    }

    /**
     * Loads the entries already recorded for the current payment. Each array element becomes a
     * Document in constructor order: id, type, level, details, date, upload value. They are
     * appended to the shared list.
     */
    private void getWorkCompletionUpdatedData() {
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://services.example/app/APPData/registration.asmx/GetWorkComlpetionUpdatedData", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The progress dialog is hidden before parsing, so a malformed reply still
                    // clears it; the JSON error is only logged.
                    customProgressDialogOne.hideCustomDialog();
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Document document = new Document(jsonObject.getString("WorkCompletionID"), jsonObject.getString("DocTypes"),
                                jsonObject.getString("DocLevels"), jsonObject.getString("DocumentDetails"),
                                jsonObject.getString("CompletionDate"), jsonObject.getString("DocumentUploaded"));
                        documents.add(document);
                    }

                    documentAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    AppLogger.appendLog(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialogOne.hideCustomDialog();
                AppLogger.appendLog(error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            // Volley calls getParams when it builds the request body, so the payment must still be
            // set when the request is sent, not only when it is queued.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("ApplicationID", payment.getApplicationID());
                params.put("WorkReportID", payment.getWorkReportID());
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        // A 120-second timeout. With a negative retry count, DefaultRetryPolicy does not retry
        // after the first timeout, so each call is made once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(WorkCompletionUpdation.class);
        queue.add(stringRequest);
    }

    /**
     * Rebuilds the document type lists from the server. Each reply clears both lists, puts the
     * placeholder back at index 0 and appends Value/KeyID pairs, so a repeated call does not
     * duplicate entries.
     */
    private void getDocumentTypes() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://services.example/app/APPData/CommanAPI.asmx/GetDocumentType", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    documentType.clear();
                    documentTypeID.clear();
                    documentType.add(getResources().getString(R.string.select_string));
                    documentTypeID.add(getResources().getString(R.string.select_string));
                    customProgressDialogOne.hideCustomDialog();
                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        documentType.add(jsonObject.getString("Value"));
                        documentTypeID.add(jsonObject.getString("KeyID"));
                    }

                    // A fresh adapter resets the spinner to position 0, the placeholder, so the
                    // user must choose again.
                    spDocumentType.setAdapter(new SpinnerAdapter(WorkCompletionUpdation.this, documentType));
                } catch (JSONException e) {
                    AppLogger.appendLog(e.getMessage());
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(WorkCompletionUpdation.class);
        queue.add(stringRequest);
    }

    /**
     * Same pattern as getDocumentTypes for the level lists: clear, re-add the placeholder, append
     * Value/KeyID pairs, set a new adapter.
     */
    private void getLevels() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://services.example/app/APPData/CommanAPI.asmx/GetLevels", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    levels.clear();
                    levelsID.clear();
                    levels.add(getResources().getString(R.string.select_string));
                    levelsID.add(getResources().getString(R.string.select_string));
                    customProgressDialogOne.hideCustomDialog();
                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        levels.add(jsonObject.getString("Value"));
                        levelsID.add(jsonObject.getString("KeyID"));
                    }

                    spLevels.setAdapter(new SpinnerAdapter(WorkCompletionUpdation.this, levels));

                } catch (JSONException e) {
                    AppLogger.appendLog(e.getMessage());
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(WorkCompletionUpdation.class);
        queue.add(stringRequest);
    }

    /**
     * Sends one document entry and, on success, adds it to the list and resets the form. Only the
     * first element of the reply array is read; its MessageType is compared case-insensitively
     * with the literal below.
     */
    private void uploadDocument() {
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://services.example/app/APPData/registration.asmx/WorkCompletionUpdation", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    customProgressDialogOne.hideCustomDialog();

                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    if (jsonObject.getString("MessageType").equalsIgnoreCase("Sucess")) {
                        // The Document is built from the visible spinner labels, remark and date
                        // before the form is reset, because the reset below clears those same
                        // views.
                        Document document = new Document(jsonObject.getString("WorkCompletionID"),
                                spDocumentType.getSelectedItem().toString(), spLevels.getSelectedItem().toString(),
                                etRemark.getText().toString(), txtDate.getText().toString(), jsonObject.getString("DocumentUploaded"));
                        documents.add(document);
                        txtSuccessMessage.setText(getResources().getString(R.string.success_message));
                        llSuccessMessage.setVisibility(View.VISIBLE);
                        llSuccessMessage.setFocusable(true);
                        llSuccessMessage.setFocusableInTouchMode(true);
                        llSuccessMessage.requestFocus();
                        // Resetting the spinners to 0 shows the placeholders again. documentTypeId
                        // and levelsId keep their old keys, which is why validation checks the
                        // visible selection and not these fields.
                        spDocumentType.setSelection(0);
                        spLevels.setSelection(0);
                        etRemark.setText("");
                        txtDate.setText("");
                        txtDocument.setText(getResources().getString(R.string.no_file_chosen));

                        // In the new mode, the first success turns the screen into the existing
                        // mode: request details are shown, a Payment is built from the returned
                        // RequestNo, RequestDate and WorkReportID and added to the shared list,
                        // the submit button appears, and newRequest is cleared.
                        if (newRequest) {
                            llReqDetails.setVisibility(View.VISIBLE);
                            txtReqNo.setText(jsonObject.getString("RequestNo"));
                            txtReqDate.setText(jsonObject.getString("RequestDate"));

                            payment = new Payment(jsonObject.getString("RequestNo"), jsonObject.getString("RequestDate"),
                                    "", "", "View & Edit Request", jsonObject.getString("WorkReportID"),
                                    txtActivityName.getText().toString(), txtActivityCode.getText().toString(), applicationID);
                            payment.setApplicationDate(applicationDate);
                            payments.add(payment);
                            btnSubmit.setVisibility(View.VISIBLE);
                            newRequest = false;
                        }

                        documentAdapter.notifyDataSetChanged();
                    } else {
                        Config.alertDialog(WorkCompletionUpdation.this, jsonObject.getString("Message"));
                    }


                } catch (JSONException e) {
                    // A reply that is not the expected JSON is logged and its parser message is
                    // shown to the user.
                    AppLogger.appendLog(e.getMessage());
                    Config.alertDialog(WorkCompletionUpdation.this, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialogOne.hideCustomDialog();
                Config.alertDialog(WorkCompletionUpdation.this, getResources().getString(R.string.err_internet1));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                // Hashtable rejects null values, so every value put here must be non-null when the
                // body is built. The defaults below are overwritten in the existing mode with the
                // payment's identifiers.
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("UWorkReportID", "");
                params.put("ApplicationID", applicationID);
                params.put("RequestNo", "");

                // newRequest is read when the body is built, so after the first success in the new
                // mode, later uploads send the new payment's WorkReportID and RequestNo.
                if (!newRequest) {
                    params.put("ApplicationID", payment.getApplicationID());
                    params.put("UWorkReportID", payment.getWorkReportID());
                    params.put("RequestNo", payment.getRequestNumber());
                }

                params.put("UpdateByRegID", sharedPreferences.getString("UserId", ""));
                params.put("CompletionDate", txtDate.getText().toString());
                params.put("DocTypes", documentTypeId);
                params.put("DocLevels", levelsId);
                params.put("DocumentDetails", etRemark.getText().toString());
                params.put("PaymentRequestDoc", documentFile);
                params.put("Lang", getResources().getString(R.string.lang));

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(WorkCompletionUpdation.class);
        queue.add(stringRequest);
    }

    /**
     * Saves the entered expenditure amount for the current payment. On success, the same text is
     * written into the payment object, so the singleton's copy matches what the server stored.
     */
    private void saveSubsidyAmount() {
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://services.example/app/APPData/registration.asmx/SaveSubsidyAmount", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    customProgressDialogOne.hideCustomDialog();

                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    if (jsonObject.getString("MessageType").equalsIgnoreCase("Sucess")) {
                        payment.setTotalAmtByBen(etExpenditureAmount.getText().toString());
                        txtSuccessMessage.setText(getResources().getString(R.string.success_message));
                        llSuccessMessage.setVisibility(View.VISIBLE);
                        llSuccessMessage.setFocusable(true);
                        llSuccessMessage.setFocusableInTouchMode(true);
                        llSuccessMessage.requestFocus();
                    } else {
                        Config.alertDialog(WorkCompletionUpdation.this, jsonObject.getString("Message"));
                    }


                } catch (JSONException e) {
                    Config.alertDialog(WorkCompletionUpdation.this, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialogOne.hideCustomDialog();
                Config.alertDialog(WorkCompletionUpdation.this, getResources().getString(R.string.err_internet1));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                // payment is set in the existing mode or after the first upload in the new mode,
                // and the submit button is shown only in those cases.
                params.put("WorkReportID", payment.getWorkReportID());
                params.put("ApplicationID", payment.getApplicationID());
                params.put("ExpenditureAmount", etExpenditureAmount.getText().toString());
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(WorkCompletionUpdation.class);
        queue.add(stringRequest);
    }

    /**
     * Adds a bold grey caption and a red superscript asterisk to each required field's label. From
     * Android N on, fromHtml needs a mode flag, and older versions use the one-argument form.
     */
    private void init() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            ((TextView) findViewById(R.id.txtDocumentType)).setText(Html
                    .fromHtml("<font color=#808080><b>" + getResources().getString(R.string.document_type) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) findViewById(R.id.txtDocumentLevel)).setText(Html
                    .fromHtml("<font color=#808080><b>" + getResources().getString(R.string.level) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) findViewById(R.id.txtDate)).setText(Html
                    .fromHtml("<font color=#808080><b>" + getResources().getString(R.string.completion_date) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) findViewById(R.id.txtRemark)).setText(Html
                    .fromHtml("<font color=#808080><b>" + getResources().getString(R.string.details_remark) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) findViewById(R.id.txtReqDocument)).setText(Html
                    .fromHtml("<font color=#808080><b>" + getResources().getString(R.string.upload_required_documents) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((TextView) findViewById(R.id.txtDocumentType)).setText(Html
                    .fromHtml("<font color=#808080><b>" + getResources().getString(R.string.document_type) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) findViewById(R.id.txtDocumentLevel)).setText(Html
                    .fromHtml("<font color=#808080><b>" + getResources().getString(R.string.level) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) findViewById(R.id.txtDate)).setText(Html
                    .fromHtml("<font color=#808080><b>" + getResources().getString(R.string.completion_date) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) findViewById(R.id.txtRemark)).setText(Html
                    .fromHtml("<font color=#808080><b>" + getResources().getString(R.string.details_remark) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) findViewById(R.id.txtReqDocument)).setText(Html
                    .fromHtml("<font color=#808080><b>" + getResources().getString(R.string.upload_required_documents) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
        }
    }

    /**
     * Builds a new validator with five rules: a file chosen, a date set, a non-blank remark, and a
     * real choice in both spinners. Custom rules pair a check with an error callback that turns
     * the view red and focuses it, and a reset that clears the error and sets the text to black.
     */
    private void validation() {
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        mAwesomeValidation.addValidation(this, R.id.txtDocument, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                TextView textView = (TextView) validationHolder.getView();
                // The document check passes whenever the label differs from the no-file text,
                // which is set both at reset and when a file name is rejected.
                return !(textView.getText().toString().equalsIgnoreCase(getResources().getString(R.string.no_file_chosen)));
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
                textView.setTextColor(Color.BLACK);
            }
        }, R.string.err_upload_document);

        mAwesomeValidation.addValidation(this, R.id.etDate, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                TextView textView = (TextView) validationHolder.getView();
                // The date view is filled only by the picker, so an empty string means no date was
                // chosen.
                return !(textView.getText().toString().equalsIgnoreCase(""));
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
                textView.setTextColor(Color.BLACK);
            }
        }, R.string.err_date);
        // The same non-blank pattern as the expenditure amount: the remark must contain at least
        // one non-whitespace character.
        mAwesomeValidation.addValidation(this, R.id.etRemark, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_remark);
        mAwesomeValidation.addValidation(this, R.id.spLevels, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                Spinner spinner = (Spinner) validationHolder.getView();
                return !(spinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string)));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                Spinner spinner = (Spinner) validationHolder.getView();
                // The error is placed on the spinner's selected item view, which assumes the
                // adapter's item view is a TextView.
                TextView textView = (TextView) spinner.getSelectedView();
                textView.setError(validationHolder.getErrMsg());
                textView.setTextColor(Color.RED);
                spinner.setFocusable(true);
                spinner.setFocusableInTouchMode(true);
                spinner.requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                Spinner spinner = (Spinner) validationHolder.getView();
                TextView textView = (TextView) spinner.getSelectedView();
                textView.setError(null);
                textView.setTextColor(Color.BLACK);
            }
        }, R.string.err_khata_kramank);

        mAwesomeValidation.addValidation(this, R.id.spDocumentType, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                Spinner spinner = (Spinner) validationHolder.getView();
                // Same placeholder check as the level spinner, and it also uses the same error
                // message resource.
                return !(spinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string)));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                Spinner spinner = (Spinner) validationHolder.getView();
                TextView textView = (TextView) spinner.getSelectedView();
                textView.setError(validationHolder.getErrMsg());
                textView.setTextColor(Color.RED);
                spinner.setFocusable(true);
                spinner.setFocusableInTouchMode(true);
                spinner.requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                Spinner spinner = (Spinner) validationHolder.getView();
                TextView textView = (TextView) spinner.getSelectedView();
                textView.setError(null);
                textView.setTextColor(Color.BLACK);
            }
        }, R.string.err_khata_kramank);
    }
}
