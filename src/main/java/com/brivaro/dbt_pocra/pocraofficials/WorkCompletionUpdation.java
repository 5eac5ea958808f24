/*
 * Lets the user attach inspection documents to the work record held in MySingleton's current
 * application, and then post an expenditure amount for it. A document comes either from the camera
 * button (request 1888, stored in documentFile) or from the chooser results (102, 2 and 20, stored
 * in documentFile2). onActivityResult encodes the document as Base64, records documentSource and
 * sets count, and the Add button checks count before uploadDocument posts the document.
 * Coordinates come from the fused location client once checkGps passes, and validation stays
 * blocked while txtLocation still shows its placeholder. A failed document upload is saved through
 * DatabaseHandler3 for later sending. Level and document-type lists are fetched into the spinners
 * and cached locally for offline use.
 */
package com.brivaro.dbt_pocra.pocraofficials;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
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

import com.android.volley.toolbox.Volley;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationHolder;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.basgeekball.awesomevalidation.utility.custom.CustomErrorReset;
import com.basgeekball.awesomevalidation.utility.custom.CustomValidation;
import com.basgeekball.awesomevalidation.utility.custom.CustomValidationCallback;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.adapter.DocumentAdapter;
import com.brivaro.dbt_pocra.adapter.SpinnerAdapter;
import com.brivaro.dbt_pocra.data.Applications;
import com.brivaro.dbt_pocra.data.Document;
import com.brivaro.dbt_pocra.data.Documentpdf;
import com.brivaro.dbt_pocra.data.Item;
import com.brivaro.dbt_pocra.data.MySingleton;
import com.brivaro.dbt_pocra.database.DatabaseHandler2;
import com.brivaro.dbt_pocra.database.DatabaseHandler3;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.ConnectivityReceiver;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
import com.brivaro.dbt_pocra.util.StringUTF8Request;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the GoogleApiClient callbacks only so checkGps can register this activity on each
 * client it builds; all three callback bodies are empty.
 */
public class WorkCompletionUpdation extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private TextView txtDate, txtReqNo, txtReqDate, txtActivityName, txtActivityCode,
            txtLocation, txtDocument,txtDocumentFile, txtAmount, txtSuccessMessage;
    private CustomProgressDialogOne customProgressDialogOne;
    private Button btnSubmit, btnUploadDocument,btnUploadDocumentFile, btnAdd;
    private ImageView imgGetLocation, imgActivity, imgSuccessMessage;
    /**
     * imageUrl holds the camera temp-file path, which is later replaced by its compressed path.
     * imageurl holds the compressed path from the 102 and 20 results. pdfUrl holds the picked
     * file's path, which is kept for offline "file" records. latitude and longitude are display
     * strings that are also sent as request parameters; they stay null until a location result
     * arrives.
     */
    private String latitude, imageUrl, longitude, address, levelsId, documentTypeId, pdfUrl,
            imageurl, documentFile, documentFile2;
    private Calendar newCalendar;
    private Spinner spDocumentType, spLevels;
    private LinearLayout llDate, llLocation, llReqDetails, llSuccessMessage, lltake_picture, llchoose_file;
    private Applications application;
    private EditText etRemark, etExpenditureAmount;
    private RequestQueue queue;
    /**
     * Replaced in onCreate by MySingleton's reports list, so documents added here go into that
     * shared list, which DocumentAdapter renders.
     */
    private ArrayList<Document> documents = new ArrayList<>();
    /**
     * levels/levelsID and documentType/documentTypeID are parallel pairs. Index 0 holds
     * select_string in both lists of a pair, and entry i of a display list matches entry i of its
     * ID list. The spinner listeners rely on this to turn a position into an ID.
     */
    private ArrayList<String> levels = new ArrayList<>();
    private ArrayList<String> levelsID = new ArrayList<>();
    private ArrayList<String> documentTypeID = new ArrayList<>();
    private ArrayList<String> documentType = new ArrayList<>();
    private ArrayList<Documentpdf> documentspdf = new ArrayList<>();
    private DocumentAdapter documentAdapter;
    private RecyclerView recyclerView;
    /**
     * Written synchronously by checkGps from the GPS provider state, and again later by its
     * settings callback. It is the value checkGps returns.
     */
    private boolean check;
    private AwesomeValidation mAwesomeValidation;
    /**
     * Last bitmap decoded from any document source. uploadDocument's getParams and its offline
     * branches stamp this bitmap and store it.
     */
    private Bitmap photo;
    /**
     * Holds the PNG bytes of the last camera capture or stamped photo; documentFile is the Base64
     * text of these bytes.
     */
    private byte[] byteArray;
    private AnimationDrawable animationDrawable;
    private SharedPreferences sharedPreferences;
    private Uri imageUri;
    private FusedLocationProviderClient mFusedLocationClient;
    private GoogleApiClient googleApiClient;
    /**
     * Number of '.' characters in a picked file's name, or 1 after a camera capture. The Add
     * button uploads only when it equals 1.
     */
    int count = 0;
    /**
     * One of "camera", "file" or "gallery", set by onActivityResult. It decides how uploadDocument
     * stores the document when the network call fails.
     */
    String documentSource;
    String filename;
    /**
     * Static flag set to true in onCreate. While true, pressing OK in alertDialogBox resets the
     * file label to the no-file text.
     */
    public static boolean permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_update_layout);

        // A single progress dialog is shared by all requests; each response and error listener
        // hides it.
        customProgressDialogOne = new CustomProgressDialogOne(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Source of UserId for every request and offline record. onPostResume also stamps a "time"
        // value into this file.
        sharedPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
        // Read once from the singleton. Every header label and request ID comes from this object,
        // so it must be set before this activity opens.
        application = MySingleton.getInstance().application;
        // The queue belongs to this activity; onDestroy cancels its tagged requests and stops it.
        queue = Volley.newRequestQueue(this);
        permission = true;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.work_complete));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnUploadDocument = (Button) findViewById(R.id.btnUploadDocument);
        btnUploadDocumentFile=(Button) findViewById(R.id.btnUploadDocumentFile);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        llReqDetails = (LinearLayout) findViewById(R.id.llReqDetails);
        llDate = (LinearLayout) findViewById(R.id.llDate);
        llLocation = (LinearLayout) findViewById(R.id.llLocation);
        lltake_picture=(LinearLayout) findViewById(R.id.lltakepicture);
        llchoose_file=(LinearLayout) findViewById(R.id.llchoosefile);
        llSuccessMessage = (LinearLayout) findViewById(R.id.llSuccessMessage);
        txtDate = (TextView) findViewById(R.id.etDate);
        txtReqDate = (TextView) findViewById(R.id.txtReqDate);
        txtReqNo = (TextView) findViewById(R.id.txtReqNo);
        txtDocument = (TextView) findViewById(R.id.txtDocument);
        txtDocumentFile=(TextView) findViewById(R.id.txtDocumentFile);
        txtActivityName = (TextView) findViewById(R.id.txtActivityName);
        txtActivityCode = (TextView) findViewById(R.id.txtActivityCode);
        txtLocation = (TextView) findViewById(R.id.txtLocation);
        txtAmount = (TextView) findViewById(R.id.txtAmount);
        txtSuccessMessage = (TextView) findViewById(R.id.txtSuccessMessage);
        imgGetLocation = (ImageView) findViewById(R.id.imgGetLocation);
        imgActivity = (ImageView) findViewById(R.id.imgActivity);
        imgSuccessMessage = (ImageView) findViewById(R.id.imgSuccessMessage);
        etExpenditureAmount = (EditText) findViewById(R.id.etExpenditureAmount);
        etRemark = (EditText) findViewById(R.id.etRemark);
        spDocumentType = (Spinner) findViewById(R.id.spDocumentType);
        spLevels = (Spinner) findViewById(R.id.spLevels);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // The location icon's background doubles as a loading animation. getLocationDetails starts
        // it while it waits and stops it when a result comes back.
        imgGetLocation.setBackgroundResource(R.drawable.loading_animation);
        animationDrawable = (AnimationDrawable) imgGetLocation.getBackground();


        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter wraps the singleton's list directly. report=true and the success panel
        // reference configure how DocumentAdapter behaves here.
        documents = MySingleton.getInstance().reports;
        documentAdapter = new DocumentAdapter(this, documents);
        documentAdapter.report = true;
        documentAdapter.llSuccessMessage = llSuccessMessage;
        recyclerView.setAdapter(documentAdapter);

        // The spinners are seeded with only the sentinel so they render before getLevels and
        // getDocumentTypes answer; those callbacks rebuild the lists and rebind the adapters.
        documentType.add(getResources().getString(R.string.select_string));
        documentTypeID.add(getResources().getString(R.string.select_string));
        spDocumentType.setAdapter(new SpinnerAdapter(WorkCompletionUpdation.this, documentType));

        levels.add(getResources().getString(R.string.select_string));
        levelsID.add(getResources().getString(R.string.select_string));
        spLevels.setAdapter(new SpinnerAdapter(WorkCompletionUpdation.this, levels));

        // The header fields are filled once from the application object and are not refreshed
        // later.
        txtActivityName.setText(application.getActivity());
        txtActivityCode.setText(application.getActivityCode());
        txtReqDate.setText(application.getRequestDate());
        txtReqNo.setText(application.getRequestNumber());

        btnSubmit.setVisibility(View.VISIBLE);
        llReqDetails.setVisibility(View.VISIBLE);
        txtAmount.setText(R.string.inspection_amount);

        // validation() rebuilds its rules on every press because the document rule depends on the
        // current documentTypeId. A picked "report.pdf" has one dot, so count is 1 and the upload
        // proceeds. "report.v2.pdf" has two dots, so the extension-error dialog appears instead.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validation();

                if (mAwesomeValidation.validate()) {
                    if (count ==1) {
                        uploadDocument();
                    } else {
                        alertDialogBox(WorkCompletionUpdation.this,getResources().getString(R.string.err_fileextension) );
                    }
                }
            }
        });
        // Network state is read only once, at creation. If the device starts offline, Submit stays
        // hidden until a successful document upload makes it visible again.
        if (!Config.isNetworkEnabled(this)) {
            btnSubmit.setVisibility(View.GONE);
        }

        // Submit builds its own one-rule validator and replaces mAwesomeValidation. The pattern
        // needs at least one non-whitespace character, so "   " is rejected while "0" or "1500"
        // pass.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
                mAwesomeValidation.addValidation(WorkCompletionUpdation.this, R.id.etExpenditureAmount, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_amount);

                if (mAwesomeValidation.validate()) {
                    saveInspectionAmount();
                }
            }
        });

        // This placeholder text also serves as validation state: validation() treats the location
        // as missing while txtLocation equals location_error.
        txtLocation.setText(getResources().getString(R.string.location_error));
        imgGetLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getLocationDetails();
            }
        });

        // Tapping the close icon only hides the success panel; the form was already reset when the
        // panel was shown.
        imgSuccessMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llSuccessMessage.setVisibility(View.GONE);
            }
        });

        imgActivity.setVisibility(View.GONE);

        // Camera capture for document type "1". The result arrives in onActivityResult under 1888
        // and fills txtDocument and documentFile.
        btnUploadDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Devices without a camera feature get only an error dialog; no permission is
                // requested.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

                    // Check Camera
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // All four permissions must already be granted. If any is missing, all
                        // four are requested under code 102, and that result handler repeats this
                        // launch sequence.
                        if (checkSelfPermission(Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_GRANTED
                                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED
                                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED
                                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                            // If checkGps reports GPS off, nothing launches here. The settings
                            // dialog may appear under code 1000, and pressing OK there lets
                            // onActivityResult start the camera instead.
                            if (checkGps(1000)) {
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                if (cameraIntent.resolveActivity(getPackageManager()) != null) {

                                    // Create the File where the photo should go
                                    File photoFile = null;
                                    try {
                                        // createTempFile inserts random characters between the
                                        // prefix and suffix, so each capture gets a new file. If
                                        // it throws, photoFile stays null and the camera is not
                                        // launched.
                                        photoFile = File.createTempFile("Photo_", ".png", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                                    } catch (IOException ex) {
                                        // Error occurred while creating the File
                                    }
                                    // Continue only if the File was successfully created
                                    if (photoFile != null) {


                                        // The authority is the package name plus ".provider"; it
                                        // must match a FileProvider declared for this package, or
                                        // getUriForFile throws.
                                        imageUri = FileProvider.getUriForFile(WorkCompletionUpdation.this, getPackageName() + ".provider", photoFile);
                                        // The camera writes to the EXTRA_OUTPUT URI and returns no
                                        // path, so the path is kept here for the 1888 handler to
                                        // read.
                                        imageUrl = photoFile.getAbsolutePath();

                                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                                        startActivityForResult(cameraIntent, 1888);
                                    }
                                }
                            }
                        } else {
                            requestPermissions(new String[] {
                                            Manifest.permission.CAMERA,
                                            Manifest.permission.ACCESS_COARSE_LOCATION,
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    102);
                        }
                    }else{
                        // Below Android M, permissions are granted at install time, so only the
                        // GPS check stands between the tap and the capture.
                        if (checkGps(1000)) {
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (cameraIntent.resolveActivity(getPackageManager()) != null) {

                                // Create the File where the photo should go
                                File photoFile = null;
                                try {
                                    photoFile = File.createTempFile("Photo_", ".png", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                                } catch (IOException ex) {
                                    // Error occurred while creating the File
                                }
                                // Continue only if the File was successfully created
                                if (photoFile != null) {


                                    imageUri = FileProvider.getUriForFile(WorkCompletionUpdation.this, getPackageName() + ".provider", photoFile);
                                    imageUrl = photoFile.getAbsolutePath();

                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                                    startActivityForResult(cameraIntent, 1888);
                                }
                            }
                        }
                    }
                } else {
                    // No camera hardware: only a message is shown, and the file chooser remains
                    // the only way to attach a document.
                    Config.alertDialog(WorkCompletionUpdation.this, getResources().getString(R.string.err_camera));
                }
            }
        });

        // A fresh Calendar is taken on each tap, so the picker always opens on today's date rather
        // than the last chosen one.
        llDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newCalendar = Calendar.getInstance();
                DatePickerDialog toDatePickerDialog = new DatePickerDialog(WorkCompletionUpdation.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        // The chosen date is shown as dd/MM/yyyy; for example, picking 5 March of
                        // a year shows "05/03/<year>".
                        txtDate.setText(DateFormat.format("dd/MM/yyyy", newDate.getTime()));

                        txtDate.setError(null);
                        txtDate.setTextColor(android.support.v4.content.ContextCompat.getColor(WorkCompletionUpdation.this, R.color.login_grey));
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                // A minimum of the current time means days before today cannot be picked.
                toDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                toDatePickerDialog.show();
            }
        });

        // Picking the sentinel entry leaves documentTypeId at its previous value. ID "1" shows the
        // take-picture row and "2" shows the choose-file row. Any other ID leaves both rows as
        // they were, and validation() then checks txtDocumentFile.
        spDocumentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!spDocumentType.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    documentTypeId = documentTypeID.get(i);
                    if (documentTypeId.equals("1"))
                    {
                        lltake_picture.setVisibility(View.VISIBLE);
                        llchoose_file.setVisibility(View.GONE);
                    }
                    else if(documentTypeId.equals("2")){
                        lltake_picture.setVisibility(View.GONE);
                        llchoose_file.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // As with document types, selecting the sentinel keeps the previous levelsId; the spinner
        // validation rule is what rejects the sentinel.
        spLevels.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!spLevels.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    levelsId = levelsID.get(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Chooser path for document type "2"; onActivityResult handles 102, 2 and 20 as chooser
        // results that fill txtDocumentFile and documentFile2.
        btnUploadDocumentFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED &&
                            checkSelfPermission(Manifest.permission.CAMERA)
                                    == PackageManager.PERMISSION_GRANTED &&
                            checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED) {
                        Config.documentDialogTwo(WorkCompletionUpdation.this, 2, 102);
                    }else{

                        // Request code 2 has no case in onRequestPermissionsResult, so after
                        // granting, the user must tap the button again to open the chooser.
                        requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE },2);
                    }
                }else{
                    Config.documentDialogTwo(WorkCompletionUpdation.this, 2, 102);
                }
            }
        });

        // init adjusts visibility and labels before the two list requests are queued; both request
        // callbacks rebind their spinners when they finish.
        init();
        getLevels();
        getDocumentTypes();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Each resume writes the current epoch milliseconds under "time" in user_details.
        sharedPreferences.edit().putLong("time", System.currentTimeMillis()).apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves like the back key; the two language items hand the switch to Config and
        // consume the event.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.lng_English:
                Config.setLanguageEnglish(WorkCompletionUpdation.this);
                return true;
            case R.id.lng_Marathi:
                Config.setLanguageMarathi(WorkCompletionUpdation.this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A non-cancelable dialog, so the user must press OK. Add uses it when count is not 1, and OK
     * then clears the chosen file label, which makes validation require a new choice.
     */
    public void alertDialogBox(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setTitle(R.string.app_name);
        builder.setCancelable(false).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (permission) {
                    txtDocumentFile.setText(getResources().getString(R.string.no_file_chosen));
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        // finish() after super keeps the activity from staying on the stack even when the back
        // call is intercepted.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted permission request reports empty result arrays, so nothing is indexed in
        // that case.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case 102:
                // Indexes 0 to 3 follow the four-permission order used by the camera button; every
                // one must be granted before the capture is launched again.
                if ((grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[2] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[3] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(WorkCompletionUpdation.this, R.string.permission_granted, Toast.LENGTH_LONG).show();
                    if (checkGps(1000)) {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (cameraIntent.resolveActivity(getPackageManager()) != null) {

                            // Create the File where the photo should go
                            File photoFile = null;
                            try {
                                photoFile = File.createTempFile("Photo_", ".png", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                            } catch (IOException ex) {
                                // Error occurred while creating the File
                            }
                            // Continue only if the File was successfully created
                            if (photoFile != null) {

                                imageUri = FileProvider.getUriForFile(WorkCompletionUpdation.this, getPackageName() + ".provider", photoFile);
                                imageUrl = photoFile.getAbsolutePath();

                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                                startActivityForResult(cameraIntent, 1888);
                            }
                        }
                    }
                }else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        // shouldShowRequestPermissionRationale is false for a permission the user
                        // has set to never be asked again. In that case the second message is
                        // shown and Config.permission is set to true.
                        if (shouldShowRequestPermissionRationale(permissions[0])
                                || shouldShowRequestPermissionRationale(permissions[1])
                                || shouldShowRequestPermissionRationale(permissions[2])
                                || shouldShowRequestPermissionRationale(permissions[3])) {
                            Config.alertDialog(WorkCompletionUpdation.this, getResources().getString(R.string.permission_denied1));
                        } else {
                            Config.permission = true;
                            Config.alertDialog(WorkCompletionUpdation.this, getResources().getString(R.string.permission_denied));
                        }
                    }
                }
                break;

            // Location permissions requested by getLocationDetails; once both are granted, the
            // lookup is simply run again.
            case 101:
                if ((grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(WorkCompletionUpdation.this, R.string.permission_granted, Toast.LENGTH_LONG).show();
                    getLocationDetails();
                }else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(permissions[0])
                                || shouldShowRequestPermissionRationale(permissions[1])) {
                            Config.alertDialog(WorkCompletionUpdation.this, getResources().getString(R.string.permission_denied1));
                        } else {
                            Config.permission = true;
                            Config.alertDialog(WorkCompletionUpdation.this, getResources().getString(R.string.permission_denied));
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Hiding the dialog here prevents a progress dialog outliving the activity when a request
        // is still in flight.
        super.onDestroy();
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // The filter matches requests tagged with this class, as set in getLevels,
                // uploadDocument, saveInspectionAmount and getDocumentTypes.
                return request.getTag().equals(WorkCompletionUpdation.class);
            }
        });
        // After the tagged requests are cancelled, stopping the queue halts its dispatchers, so no
        // later callbacks reach this destroyed activity.
        queue.stop();
       // The adapter is told to stop as well; its onStop is called on every destroy, whether or
       // not anything was shown.
       documentAdapter.onStop();
        // The client exists only after checkGps has run at least once.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result from the chooser path. The image path is read from Config.imageUrl rather
        // than from the intent, and the Base64 output goes to documentFile2, which is the field
        // sent for type "2".
        if (requestCode == 102 && resultCode == RESULT_OK) {
            try {
                imageurl = Config.compressImage(WorkCompletionUpdation.this,Config.imageUrl);
                photo = BitmapFactory.decodeFile(imageurl);

                ByteArrayOutputStream ba = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect. Base64.DEFAULT
                // wraps the output into lines with newlines.
                photo.compress(Bitmap.CompressFormat.PNG, 100, ba);
                byte[] byteArray = ba.toByteArray();
                documentFile2 ="";
                documentSource="camera";
                documentFile2 = Base64.encodeToString(byteArray,Base64.DEFAULT);

                File mFile = new File(imageurl);
                txtDocumentFile.setText(mFile.getName());

                txtDocumentFile.setError(null);
                txtDocumentFile.setTextColor(android.support.v4.content.ContextCompat.getColor(WorkCompletionUpdation.this, R.color.login_grey));

                // Camera images skip the dot count and are marked as valid directly.
                count = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Picked file, reported as a path string under "PickFile". A null extra makes new File
        // throw NullPointerException, which the catch below turns into a cleared selection.
        if ((requestCode == 2) && (resultCode == RESULT_OK)&& (data !=null))
        {
            final File file;
            try
            {
                file=new File(data.getStringExtra("PickFile"));


                filename ="";

                filename= file.getName();
                pdfUrl = file.getAbsolutePath();
                System.out.println("filename="+filename);
                Log.d("sfbsf","sfvbf"+filename);
                // Counts dots so the Add button can require exactly one. For example, "site.jpg"
                // gives count 1, "photo" gives 0 and "a.b.pdf" gives 2.
                if ((filename != null) && (filename.length() > 0))
                {
                    count =0;
                    for (int i = 0; i < filename.length(); i++)
                    {
                        String k =String.valueOf(filename.charAt(i));
                        System.out.println("Filename="+k);
                        Log.d("sfbsf","sfvbf"+k);
                        if (k.equals("."))
                        {
                            count++;
                        }
                    }
                }

                // The whole file is read into memory in 11264-byte chunks. The stream is closed in
                // finally even when a read throws.
                InputStream inputStream = new FileInputStream(file);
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
                byte[] byteArray = byteBuffer.toByteArray();
                documentFile2 ="";

                documentFile2=Base64.encodeToString(byteArray,Base64.DEFAULT);
                documentSource="file";
                txtDocumentFile.setText(file.getName());


                txtDocumentFile.setError(null);
                txtDocumentFile.setTextColor(android.support.v4.content.ContextCompat.getColor(WorkCompletionUpdation.this, R.color.login_grey));

            }
            catch (Exception e)
            {
                // Any failure clears the encoded document and the label, so validation rejects Add
                // until another choice succeeds.
                e.printStackTrace();
                documentFile2 ="";
                txtDocumentFile.setText(getResources().getString(R.string.no_file_chosen));
                Toast.makeText(WorkCompletionUpdation.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }


        }
        // Gallery pick: the image is compressed first, so the dot count, the displayed name and
        // the encoded bytes all come from the compressed copy, not the picked file.
        if ((requestCode == 20) && (resultCode == RESULT_OK)&& (data !=null))
        {
            final File file;
            try
            {

                // photo is cleared before decoding, so a failed decode does not leave an older
                // image behind for the offline branch.
                photo = null;

                imageurl = Config.compressImage(WorkCompletionUpdation.this, data.getStringExtra("PickFile"));
                photo = BitmapFactory.decodeFile(imageurl);
                file=new File(imageurl);


                filename ="";

                filename= file.getName();

                if ((filename !=null) && (filename.length() > 0))
                {
                    count =0;
                    for (int i = 0; i < filename.length(); i++)
                    {
                        String k =String.valueOf(filename.charAt(i));
                        System.out.println(k);
                        if (k.equals("."))
                        {
                            count++;
                        }
                    }
                }

                InputStream inputStream = new FileInputStream(file);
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
                byte[] byteArray = byteBuffer.toByteArray();
                documentFile2 ="";
                documentSource="gallery";
                documentFile2=Base64.encodeToString(byteArray,Base64.DEFAULT);
                txtDocumentFile.setText(file.getName());

                txtDocumentFile.setError(null);
                txtDocumentFile.setTextColor(android.support.v4.content.ContextCompat.getColor(WorkCompletionUpdation.this, R.color.login_grey));

            }
            catch (Exception e)
            {
                e.printStackTrace();
                documentFile2 ="";
                txtDocumentFile.setText(getResources().getString(R.string.no_file_chosen));
                Toast.makeText(WorkCompletionUpdation.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }


        }

        // Camera capture from the type "1" button. The coordinates are refreshed first, but that
        // lookup answers asynchronously; the stamp and parameters use whatever latitude and
        // longitude hold when Add is pressed.
        if (requestCode == 1888 && resultCode == RESULT_OK) {
            getLocationDetails();

            try {
                imageUrl = Config.compressImage(WorkCompletionUpdation.this,imageUrl);
                photo = BitmapFactory.decodeFile(imageUrl);

                ByteArrayOutputStream ba = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.PNG, 100, ba);
                byteArray = ba.toByteArray();
                // documentFile is the value sent for document types other than "2". For type "1",
                // getParams rebuilds it from the stamped photo at send time.
                documentFile = Base64.encodeToString(byteArray,Base64.DEFAULT);

                File mFile = new File(imageUrl);
                txtDocument.setText(mFile.getName());
                txtDocument.setError(null);
                documentSource="camera";
                txtDocument.setTextColor(android.support.v4.content.ContextCompat.getColor(WorkCompletionUpdation.this, R.color.login_grey));

                // A capture counts as a single valid file regardless of its name.
                count = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1000 && resultCode == RESULT_OK) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = File.createTempFile("Photo_", ".png",
                            getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                } catch (IOException ex) {
                    // Error occurred while creating the File
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    imageUri = FileProvider.getUriForFile(this,
                            getPackageName()+".provider",
                            photoFile);
                    documentSource="camera";
                    imageUrl = photoFile.getAbsolutePath();
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(cameraIntent, 1888);
                }
            }
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            getLocationDetails();
        } else  if (requestCode == 1000 || requestCode == 1001 && resultCode == RESULT_CANCELED) {
            Toast.makeText(WorkCompletionUpdation.this, "Please Turn on Device Location", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the inspection levels into spLevels. The server list replaces the DatabaseHandler3
     * cache, and that cache is used when the request fails.
     */
    private void getLevels() {

        // Method 1 is Volley's POST. Parameters come from getParams and are sent form-encoded, and
        // the response body is a JSON array of objects with KeyID and Value.
        StringUTF8Request jsonObjReq = new StringUTF8Request(
                1, "https://service.example/app/APPData/CommanAPI.asmx/GetInspectionLevels", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The lists are rebuilt from scratch with the sentinel first, so list
                    // positions and IDs stay aligned after every refresh.
                    levels.clear();
                    levelsID.clear();
                    levels.add(getResources().getString(R.string.select_string));
                    levelsID.add(getResources().getString(R.string.select_string));
                    customProgressDialogOne.hideCustomDialog();
                    JSONArray jsonArray = new JSONArray(response);
                    // The cache is emptied before any row is added. If a JSON error occurs partway
                    // through, the cache keeps only the rows inserted before it.
                    DatabaseHandler3 localLevels = new DatabaseHandler3(WorkCompletionUpdation.this);
                    localLevels.deleteAllLevels();
                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        levels.add(jsonObject.getString("Value"));
                        levelsID.add(jsonObject.getString("KeyID"));
                        localLevels.addLevels(new Item(jsonObject.getString("KeyID"), jsonObject.getString("Value")));
                    }
                    spLevels.setAdapter(new SpinnerAdapter(WorkCompletionUpdation.this, levels));
                } catch (JSONException e) {
                    Toast.makeText(WorkCompletionUpdation.this, "Error: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialogOne.hideCustomDialog();
                Toast.makeText(WorkCompletionUpdation.this,"Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
                DatabaseHandler3 databaseHandler = new DatabaseHandler3(WorkCompletionUpdation.this);

                // This local list shadows the field of the same name, which is why the field is
                // reached through WorkCompletionUpdation.this below.
                ArrayList<Item> levels = databaseHandler.getAllLevels();

                WorkCompletionUpdation.this.levels.clear();
                WorkCompletionUpdation.this.levels.add(getResources().getString(R.string.select_string));
                levelsID.clear();
                levelsID.add(getResources().getString(R.string.select_string));
                for (int i = 0; i < levels.size(); i++) {
                    WorkCompletionUpdation.this.levels.add(levels.get(i).getTitle());
                    levelsID.add(levels.get(i).getTitleId());
                }

                spLevels.setAdapter(new SpinnerAdapter(WorkCompletionUpdation.this, WorkCompletionUpdation.this.levels));
            }
        }) {
            // Only delegates to the default headers; every value this request needs travels in the
            // form parameters.
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("Lang",getResources().getString(R.string.lang));

                return params;
            }
        };

        // A 120000 ms socket timeout with a retry count of -1. Volley only retries while the
        // attempt number is at or below that count, so the request is sent once and never retried.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                -1,
                1.0F));

        // Tagging with the class object lets the onDestroy filter cancel this request together
        // with the other three.
        jsonObjReq.setTag(WorkCompletionUpdation.class);

        queue.add(jsonObjReq);
    }

    /**
     * Posts one document with its location, level, type and remark. On a network error the
     * document is instead written to local storage, and the connectivity service is started to
     * handle it later.
     */
    private void uploadDocument() {
        // The dialog is shown before the request is queued and hidden in both listeners, except
        // when a JSON error occurs in the success listener after hiding.
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request jsonObjReq = new StringUTF8Request(
                1, "https://service.example/app/APPData/registration.asmx/SaveEditInspectionDetails", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    customProgressDialogOne.hideCustomDialog();
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // The server's success marker is compared case-insensitively against the
                    // literal "Sucess", spelled exactly as the server sends it.
                    if (jsonObject.getString("MessageType").equalsIgnoreCase("Sucess")) {
                        // The list entry combines the server's WorkCompletionID and
                        // DocumentUploaded values with the spinner texts, the remark, the current
                        // coordinates and today's date as dd/MM/yyyy.
                        Document document = new Document(jsonObject.getString("WorkCompletionID"),
                                spDocumentType.getSelectedItem().toString(),
                                spLevels.getSelectedItem().toString(), etRemark.getText().toString(),
                                DateFormat.format("dd/MM/yyyy", Calendar.getInstance().getTime()).toString(),
                                jsonObject.getString("DocumentUploaded"), latitude, longitude);
                        documents.add(document);

                        txtSuccessMessage.setText(getResources().getString(R.string.success_message));
                        llSuccessMessage.setVisibility(View.VISIBLE);
                        llSuccessMessage.setFocusable(true);
                        llSuccessMessage.setFocusableInTouchMode(true);
                        llSuccessMessage.requestFocus();

                        // Resetting both spinners to position 0 restores the sentinel. Both
                        // encoded documents and both labels are cleared, so the next Add needs a
                        // new choice.
                        spDocumentType.setSelection(0);
                        spLevels.setSelection(0);
                        etRemark.setText("");
                        txtDocument.setText(getResources().getString(R.string.no_file_chosen));
                        btnSubmit.setVisibility(View.VISIBLE);
                        documentAdapter.notifyDataSetChanged();
                        documentFile="";
                        documentFile2="";
                        txtDocumentFile.setText(getResources().getString(R.string.no_file_chosen));
                    }else {
                        // On any other MessageType the server's Message is shown, and the form is
                        // kept so the user can retry.
                        Toast.makeText(WorkCompletionUpdation.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(WorkCompletionUpdation.this, "Error: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialogOne.hideCustomDialog();


                DatabaseHandler3 databaseHandler = new DatabaseHandler3(WorkCompletionUpdation.this);
                // Counts stored image documents before the insert; success is judged by the count
                // growing rather than by a return value.
                int count1 = databaseHandler.getLocalInspectionDocumentCount();
                // documentSource records where the current document came from and selects how it
                // is kept offline: "file" is stored by path, while "gallery" and "camera" are
                // stored as the stamped bitmap.
                if(documentSource.equals("file"))
                {
                    Documentpdf documentpdf=new Documentpdf(application.getWorkReportID(), application.getApplicationID(), documentTypeId, levelsId,
                            etRemark.getText().toString(), DateFormat.format("dd/MM/yyyy", Calendar.getInstance().getTime()).toString(),
                            pdfUrl, latitude, longitude);
                    documentpdf.setRequestNumber(application.getRequestNumber());
                    documentpdf.setRegId(sharedPreferences.getString("UserId", ""));
                    documentpdf.setWorkCompletionID("");

                    // PDF records have a separate count, measured before and after writing through
                    // both handler calls. The success UI appears only if that count grew.
                    int pdfCount1 = databaseHandler.getLocalInspectionPdfDocumentCount();
                    databaseHandler.addLocalInspectionReportwithPDF(documentpdf);
                    databaseHandler.addInspectionReportpdf(documentpdf);

                    int count2 = databaseHandler.getLocalInspectionPdfDocumentCount();

                    if(count2 > pdfCount1)
                    {
                        documentspdf.add(documentpdf);

                        txtSuccessMessage.setText(getResources().getString(R.string.success_message));
                        llSuccessMessage.setVisibility(View.VISIBLE);
                        llSuccessMessage.setFocusable(true);
                        llSuccessMessage.setFocusableInTouchMode(true);
                        llSuccessMessage.requestFocus();

                        spDocumentType.setSelection(0);
                        spLevels.setSelection(0);
                        etRemark.setText("");
                        txtDocument.setText(getResources().getString(R.string.no_file_chosen));

                        documentAdapter.notifyDataSetChanged();

                        // The connectivity service is started only when it is not already running,
                        // so repeated offline saves do not start it twice.
                        if (Config.isMyServiceNotRunning(ConnectivityReceiver.class, getApplicationContext()))
                        {
                            startService(new Intent(getBaseContext(), ConnectivityReceiver.class));
                        }
                    }
                }

                else if(documentSource.equals("gallery")) {


                    // Type "1" is skipped here because getParams already replaced photo with its
                    // stamped copy when the request body was built. Other types are stamped now,
                    // so the stored bitmap carries the timestamp and coordinates.
                    if (!documentTypeId.equals("1")) {
                        photo = Config.timestampItAndSave(WorkCompletionUpdation.this, photo, latitude, longitude);
                    }
                    Document document = new Document(application.getWorkReportID(), application.getApplicationID(), documentTypeId, levelsId,
                            etRemark.getText().toString(), DateFormat.format("dd/MM/yyyy", Calendar.getInstance().getTime()).toString(),
                            photo, latitude, longitude);
                    document.setRequestNumber(application.getRequestNumber());
                    document.setRegId(sharedPreferences.getString("UserId", ""));
                    document.setWorkCompletionID("");

                    databaseHandler.addLocalInspectionReport(document);
                    databaseHandler.addInspectionReport(document);

                    int count2 = databaseHandler.getLocalInspectionDocumentCount();

                    // The success panel, form reset and service start happen only when the insert
                    // actually raised the stored count.
                    if (count2 > count1) {
                        documents.add(document);

                        txtSuccessMessage.setText(getResources().getString(R.string.success_message));
                        llSuccessMessage.setVisibility(View.VISIBLE);
                        llSuccessMessage.setFocusable(true);
                        llSuccessMessage.setFocusableInTouchMode(true);
                        llSuccessMessage.requestFocus();

                        spDocumentType.setSelection(0);
                        spLevels.setSelection(0);
                        etRemark.setText("");
                        txtDocument.setText(getResources().getString(R.string.no_file_chosen));

                        documentAdapter.notifyDataSetChanged();

                        if (Config.isMyServiceNotRunning(ConnectivityReceiver.class, getApplicationContext())) {
                            startService(new Intent(getBaseContext(), ConnectivityReceiver.class));
                        }
                    }
                }
                else if(documentSource.equals("camera")) {

                    // The same stamping rule as the gallery branch: only types other than "1" are
                    // stamped here, because getParams has already stamped type "1".
                    if (!documentTypeId.equals("1")) {
                        photo = Config.timestampItAndSave(WorkCompletionUpdation.this, photo, latitude, longitude);
                    }
                    Document document = new Document(application.getWorkReportID(), application.getApplicationID(), documentTypeId, levelsId,
                            etRemark.getText().toString(), DateFormat.format("dd/MM/yyyy", Calendar.getInstance().getTime()).toString(),
                            photo, latitude, longitude);
                    document.setRequestNumber(application.getRequestNumber());
                    document.setRegId(sharedPreferences.getString("UserId", ""));
                    document.setWorkCompletionID("");

                    databaseHandler.addLocalInspectionReport(document);
                    databaseHandler.addInspectionReport(document);

                    int count2 = databaseHandler.getLocalInspectionDocumentCount();

                    if (count2 > count1) {
                        documents.add(document);

                        txtSuccessMessage.setText(getResources().getString(R.string.success_message));
                        llSuccessMessage.setVisibility(View.VISIBLE);
                        llSuccessMessage.setFocusable(true);
                        llSuccessMessage.setFocusableInTouchMode(true);
                        llSuccessMessage.requestFocus();

                        spDocumentType.setSelection(0);
                        spLevels.setSelection(0);
                        etRemark.setText("");
                        txtDocument.setText(getResources().getString(R.string.no_file_chosen));

                        documentAdapter.notifyDataSetChanged();

                        if (Config.isMyServiceNotRunning(ConnectivityReceiver.class, getApplicationContext())) {
                            startService(new Intent(getBaseContext(), ConnectivityReceiver.class));
                        }
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new Hashtable<>();

                // For type "1", photo itself is replaced by the stamped bitmap and documentFile is
                // re-encoded from it. Both the upload and the offline branch therefore see the
                // stamped image.
                if (documentTypeId.equals("1")) {

                    photo = Config.timestampItAndSave(WorkCompletionUpdation.this, photo, latitude, longitude);
                    ByteArrayOutputStream ba = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.PNG, 100, ba);
                    byteArray = ba.toByteArray();
                    documentFile = Base64.encodeToString(byteArray,Base64.DEFAULT);
                }

                    params.put("SecurityKey",getResources().getString(R.string.security_key));
                    params.put("UWorkReportID", application.getWorkReportID());
                    // UWorkReportID and BenWorkReportID carry the same work report ID from the
                    // application object.
                    params.put("BenWorkReportID", application.getWorkReportID());
                    params.put("RequestNo", application.getRequestNumber());
                    params.put("ApplicationID", application.getApplicationID());
                    params.put("UpdateByRegID", sharedPreferences.getString("UserId", ""));
                    // A Hashtable rejects null values, so latitude and longitude must already hold
                    // a location result here; validation's location rule is what ensures that.
                    params.put("LatitudeMap", latitude);
                    params.put("LongitudeMap", longitude);
                    // DocTypes sends the spinner's display text, while DocLevels sends the level
                    // ID taken from the parallel list.
                    params.put("DocTypes", spDocumentType.getSelectedItem().toString());
                    params.put("DocLevels", levelsId);
                    params.put("DocumentDetails", etRemark.getText().toString());
                    // Type "2" sends the chooser document (documentFile2); every other type sends
                    // the camera document (documentFile).
                    if(documentTypeId.equals("2")){
                        params.put("InspectionImage",documentFile2);
                    }
                    else {
                        params.put("InspectionImage", documentFile);
                    }
                    params.put("Lang",getResources().getString(R.string.lang));

                    return params;

            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                -1,
                1.0F));

        jsonObjReq.setTag(WorkCompletionUpdation.class);

        queue.add(jsonObjReq);
    }

    /**
     * Posts the expenditure amount for the current work report. On success it updates the shared
     * application object and closes the screen.
     */
    private void saveInspectionAmount() {
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request jsonObjReq = new StringUTF8Request(
                1, "https://service.example/app/APPData/registration.asmx/SaveInspectionAmount", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    customProgressDialogOne.hideCustomDialog();
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // Any MessageType other than the success literal hides the dialog and shows
                    // nothing, leaving the user on the form.
                    if (jsonObject.getString("MessageType").equalsIgnoreCase("Sucess")) {
                        Toast.makeText(WorkCompletionUpdation.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        // The new amount is stored on the singleton's application object, so
                        // screens that read it after finish() see the value that was just saved.
                        application.setInspectorAmount(etExpenditureAmount.getText().toString());
                        finish();
                    }
                } catch (JSONException e) {
                    Toast.makeText(WorkCompletionUpdation.this, "Error: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the list requests, this error has no offline fallback; the amount is not
                // saved locally.
                customProgressDialogOne.hideCustomDialog();

                Config.alertDialog(WorkCompletionUpdation.this, getResources().
                        getString(R.string.err_internet1));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey",getResources().getString(R.string.security_key));
                params.put("WorkReportID", application.getWorkReportID());
                params.put("ApplicationID", application.getApplicationID());
                params.put("ExpenditureAmount", etExpenditureAmount.getText().toString());


                params.put("Lang",getResources().getString(R.string.lang));

                return params;
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                -1,
                1.0F));

        jsonObjReq.setTag(WorkCompletionUpdation.class);

        queue.add(jsonObjReq);
    }

    /**
     * Hides the date row and its label and shows the location row. Each required field's title
     * becomes bold grey text followed by a red superscript asterisk.
     */
    private void init() {
        llDate.setVisibility(View.GONE);
        llLocation.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txtDate)).setVisibility(View.GONE);
        // On Android N and above the flag-taking fromHtml overload is used; older versions only
        // have the single-argument form, which produces the same markup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView) findViewById(R.id.txtDocumentType)).setText(Html.fromHtml("<font color=#808080><b>"
                    + getResources().getString(R.string.document_type)
                    + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) findViewById(R.id.txtDocumentLevel)).setText(Html.fromHtml("<font color=#808080><b>"
                    + getResources().getString(R.string.level)
                    + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) findViewById(R.id.txtDate)).setText(Html.fromHtml("<font color=#808080><b>"
                    + getResources().getString(R.string.completion_date)
                    + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) findViewById(R.id.txtRemark)).setText(Html.fromHtml("<font color=#808080><b>"
                    + getResources().getString(R.string.details_remark)
                    + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) findViewById(R.id.txtReqDocument)).setText(Html.fromHtml("<font color=#808080><b>"
                    + getResources().getString(R.string.upload_required_documents)
                    + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));

        } else {
            ((TextView) findViewById(R.id.txtDocumentType)).setText(Html.fromHtml("<font color=#808080><b>"
                    + getResources().getString(R.string.document_type)
                    + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) findViewById(R.id.txtDocumentLevel)).setText(Html.fromHtml("<font color=#808080><b>"
                    + getResources().getString(R.string.level)
                    + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) findViewById(R.id.txtDate)).setText(Html.fromHtml("<font color=#808080><b>"
                    + getResources().getString(R.string.completion_date)
                    + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) findViewById(R.id.txtRemark)).setText(Html.fromHtml("<font color=#808080><b>"
                    + getResources().getString(R.string.details_remark)
                    + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) findViewById(R.id.txtReqDocument)).setText(Html.fromHtml("<font color=#808080><b>"
                    + getResources().getString(R.string.upload_required_documents)
                    + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
        }
    }

    /**
     * Rebuilds every rule on each call. Rules cover the location, the document label for the
     * current type, the remark, and both spinners, which must not show the sentinel.
     */
    private void validation() {
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // The location passes once its text differs from location_error. The error callback paints
        // the text red and focuses it, and reset turns it back to black.
        mAwesomeValidation.addValidation(this, R.id.txtLocation, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                String txt = ((TextView) validationHolder.getView()).getText().toString();
                return !(txt.equalsIgnoreCase(getResources().getString(R.string.location_error)));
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
                view.setTextColor(Color.BLACK);
            }
        }, R.string.err_get_location);

        // A document rule is added only after a type has been picked. Type "1" checks the camera
        // label txtDocument, and every other type checks txtDocumentFile. With no type picked, the
        // document-type spinner rule below reports the error instead.
        if (documentTypeId != null) {
            if (documentTypeId.equals("1")) {
                mAwesomeValidation.addValidation(this, R.id.txtDocument, new CustomValidation() {
                    @Override
                    public boolean compare(ValidationHolder validationHolder) {
                        String txt = ((TextView) validationHolder.getView()).getText().toString();
                        return !(txt.equalsIgnoreCase(getResources().getString(R.string.no_file_chosen)));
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
                        view.setTextColor(Color.BLACK);
                    }
                }, R.string.err_upload_document);
            } else {
                mAwesomeValidation.addValidation(this, R.id.txtDocumentFile, new CustomValidation() {
                    @Override
                    public boolean compare(ValidationHolder validationHolder) {
                        String txt = ((TextView) validationHolder.getView()).getText().toString();
                        return !(txt.equalsIgnoreCase(getResources().getString(R.string.no_file_chosen)));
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
                        view.setTextColor(Color.BLACK);
                    }
                }, R.string.err_upload_document);
            }
        }

        // The remark needs at least one non-whitespace character; blank or whitespace-only text
        // fails.
        mAwesomeValidation.addValidation(this, R.id.etRemark, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_remark);

        // The callbacks cast the spinner's selected row to TextView, so SpinnerAdapter rows must
        // be TextViews or these casts throw.
        mAwesomeValidation.addValidation(this, R.id.spLevels, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                Spinner view1 = (Spinner) validationHolder.getView();
                return !(view1.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string)));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                TextView view1 = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                view1.setError(validationHolder.getErrMsg());
                view1.setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView view1 = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                view1.setError(null);
                view1.setTextColor(Color.BLACK);
            }
        }, R.string.err_khata_kramank);

        // Same sentinel rule for document types; both spinner rules show the err_khata_kramank
        // message.
        mAwesomeValidation.addValidation(this, R.id.spDocumentType, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                Spinner view1 = (Spinner) validationHolder.getView();
                return !(view1.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string)));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                TextView view1 = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                view1.setError(validationHolder.getErrMsg());
                view1.setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView view1 = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                view1.setError(null);
                view1.setTextColor(Color.BLACK);
            }
        }, R.string.err_khata_kramank);
    }

    /**
     * Each call drops any previous client and connects a new one, then asks the settings client
     * whether high-accuracy location is available. The request code is passed on to the resolution
     * dialog: 1000 for camera flows and 1001 for location lookups.
     */
    private boolean checkGps(int request) {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        googleApiClient =new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        googleApiClient.connect();

        // The intervals describe the request being checked: 30 s normally and no faster than 5 s.
        // They are not used to subscribe to updates here.
        LocationRequest mLocationRequest = LocationRequest.create();
        // High accuracy priority
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(30000L);
        mLocationRequest.setFastestInterval(5000L);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // This synchronous read sets the value the method returns, because the settings callback
        // below runs later on the main thread.
        check = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // setAlwaysShow asks for the enable-location dialog to be offered even where the user
        // could otherwise skip it.
        builder.setAlwaysShow(true);
        LocationServices.getSettingsClient(this).checkLocationSettings(builder.build())
                .addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                    @Override
                    public void onComplete(Task<LocationSettingsResponse> task) {
                        try {
                            LocationSettingsResponse response = task.getResult(ApiException.class);
                            // All location settings are satisfied. GPS is on!
                            check = true;

                        } catch (ApiException exception) {
                            int statusCode = exception.getStatusCode();
                            switch (statusCode) {
                                // Settings can be changed from a dialog, so it is shown now, and
                                // its outcome comes back through onActivityResult under the given
                                // request code.
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    // Location settings are not satisfied. But could be fixed by showing the user a dialog.
                                    try {
                                        // Cast to a resolvable exception.
                                        ResolvableApiException resolvable = (ResolvableApiException) exception;
                                        // Show the dialog; the result arrives in onActivityResult().
                                        resolvable.startResolutionForResult(WorkCompletionUpdation.this, request);
                                    } catch (IntentSender.SendIntentException e) {
                                        // Ignore the error.
                                        check = false;
                                    } catch (ClassCastException e) {
                                        // Ignore, should be an impossible error.
                                        check = false;
                                    }
                                    break;
                                // No dialog can resolve this, so check is cleared for the next
                                // reader and no prompt appears.
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    // Location settings are not satisfied. However, we have no way to fix the
                                    // settings so we won't show the dialog.
                                    check = false;
                                    return;
                            }
                        }
                    }
                });
        // Returns the GPS provider state read above; the settings callback only affects what check
        // holds until the next call.
        return check;
    }

    /**
     * Fetches the last known location, shows it as coordinates, and replaces it with a geocoded
     * address when one is found. It needs GPS on and both location permissions, and requests
     * whichever is missing.
     */
    private void getLocationDetails() {
        // When GPS is off, nothing happens here beyond the settings dialog; accepting that dialog
        // brings control back under 1001.
        if (checkGps(1001)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                    // Start the animation
                    animationDrawable.start();
                    // The placeholder is restored first, so validation fails until a new location
                    // result replaces it.
                    txtLocation.setText(getResources().getString(R.string.location_error));
                    address = "";
                    // getLastLocation can return null, for example when no location has been
                    // cached yet. The text then stays on the placeholder and only the animation is
                    // stopped.
                    mFusedLocationClient.getLastLocation()
                            .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                                @Override
                                public void onSuccess(Location location) {
                                    // Got last known location. In some rare situations this can be null.
                                    if (location != null) {
                                        // The pattern keeps up to six decimals and drops trailing
                                        // zeros, so 18.5204303 becomes "18.52043".
                                        latitude = new DecimalFormat("###.######").format(location.getLatitude());
                                        longitude = new DecimalFormat("###.######").format(location.getLongitude());

                                        // The text is parsed with the ("hin","IND") NumberFormat
                                        // and turned back into a string. A whole value such as
                                        // "73" parses to a Long and stays "73". On ParseException
                                        // the DecimalFormat strings are kept.
                                        NumberFormat format = NumberFormat.getInstance(new Locale("hin", "IND"));

                                        try {
                                            latitude = format.parse(latitude).toString();
                                            longitude = format.parse(longitude).toString();
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                        address = latitude + ", " + longitude;
                                        txtLocation.setText(address);
                                        txtLocation.setError(null);
                                        txtLocation.setTextColor(android.support.v4.content.ContextCompat.getColor(WorkCompletionUpdation.this, R.color.login_grey));
                                        List<Address> addresses = new ArrayList<>();
                                        Locale locale = Locale.getDefault();
                                        // Asks for at most one address. If the geocoder throws,
                                        // for example without a network, a toast appears and the
                                        // empty list leaves the coordinates on screen.
                                        Geocoder geocoder = new Geocoder(WorkCompletionUpdation.this, locale);
                                        try {
                                            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(WorkCompletionUpdation.this, "Error Fetching Location", Toast.LENGTH_SHORT).show();
                                        }

                                        if (addresses.size() > 0) {
                                            address = "";
                                            // The address lines are joined with ", " between them;
                                            // with maximum index 1 the result is "line0, line1".
                                            for (int k = 0; k <= addresses.get(0).getMaxAddressLineIndex(); k++) {

                                                address = address.concat(addresses.get(0).getAddressLine(k));
                                                if (k < addresses.get(0).getMaxAddressLineIndex()) {
                                                    address = address.concat(", ");
                                                }
                                            }
                                            // This branch shows the address with the coordinates
                                            // on a second line.
                                            txtLocation.setText(address + "\n" + latitude + ", " + longitude);

                                        } else {
                                            txtLocation.setText(address);
                                        }
                                    }
                                    // Runs whether or not a location arrived, so the spinner
                                    // animation never keeps running after the lookup.
                                    animationDrawable.stop();
                                    // Reset to the first frame.
                                    animationDrawable.selectDrawable(0);
                                }
                            });
                } else {
                    // Code 101 brings the user's choice back to onRequestPermissionsResult, which
                    // reruns this lookup once both permissions are granted.
                    requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION },
                            101);
                }
            } else {
                // Start the animation
                animationDrawable.start();
                // Pre-M path: the same lookup without the locale re-parse. Once geocoded, the text
                // shows only the address, without the coordinates underneath.
                txtLocation.setText(getResources().getString(R.string.location_error));
                address = "";
                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {

                                // Got last known location. In some rare situations this can be null.
                                if (location != null) {
                                    latitude = new DecimalFormat("###.######").format(location.getLatitude());
                                    longitude = new DecimalFormat("###.######").format(location.getLongitude());

                                    address = latitude + ", " + longitude;

                                    txtLocation.setText(address);

                                    txtLocation.setError(null);
                                    txtLocation.setTextColor(android.support.v4.content.ContextCompat.getColor(WorkCompletionUpdation.this, R.color.login_grey));

                                    List<Address> addresses = new ArrayList<>();
                                    Locale locale = Locale.getDefault();
                                    Geocoder geocoder = new Geocoder(WorkCompletionUpdation.this, locale);
                                    try {
                                        addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                        Toast.makeText(WorkCompletionUpdation.this, "Error Fetching Location", Toast.LENGTH_SHORT).show();
                                    }

                                    if (addresses.size() > 0) {
                                        address = "";
                                        for (int k = 0; k <= addresses.get(0).getMaxAddressLineIndex(); k++) {

                                            address = address.concat(addresses.get(0).getAddressLine(k));
                                            if (k < addresses.get(0).getMaxAddressLineIndex()) {
                                                address = address.concat(", ");
                                                Log.d("Sbffb","sbsbsfb"+address);
                                            }
                                        }
                                        txtLocation.setText(address);
                                    } else {
                                        txtLocation.setText(address);
                                    }
                                }
                                animationDrawable.stop();
                                // Reset to the first frame.
                                animationDrawable.selectDrawable(0);
                            }
                        });
            }
        }
    }

    /**
     * Loads the document types the same way getLevels loads levels. The list is cached through
     * DatabaseHandler2, and the cache is read back on a network error without a toast.
     */
    private void getDocumentTypes() {
        StringUTF8Request jsonObjReq = new StringUTF8Request(
                1, "https://service.example/app/APPData/CommanAPI.asmx/GetImageTitle", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The lists are reset with the sentinel before parsing. A JSON error is only
                // printed, leaving whichever rows were parsed before it, without rebinding the
                // adapter.
                documentType.clear();
                documentTypeID.clear();
                documentType.add(getResources().getString(R.string.select_string));
                documentTypeID.add(getResources().getString(R.string.select_string));
                customProgressDialogOne.hideCustomDialog();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    DatabaseHandler2 localTypes = new DatabaseHandler2(WorkCompletionUpdation.this);
                    localTypes.deleteAllItems();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        documentType.add(jsonObject.getString("Value"));
                        documentTypeID.add(jsonObject.getString("KeyID"));
                        localTypes.addItem(new Item(jsonObject.getString("KeyID"), jsonObject.getString("Value")));
                    }
                    spDocumentType.setAdapter(new SpinnerAdapter(WorkCompletionUpdation.this, documentType));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DatabaseHandler2 databaseHandler = new DatabaseHandler2(WorkCompletionUpdation.this);
                ArrayList<Item> documentTypes = databaseHandler.getAllItems();

                documentType.clear();
                documentTypeID.clear();
                documentType.add(getResources().getString(R.string.select_string));
                documentTypeID.add(getResources().getString(R.string.select_string));

                for (int i = 0; i < documentTypes.size(); i++) {
                    documentType.add(documentTypes.get(i).getTitle());
                    documentTypeID.add(documentTypes.get(i).getTitleId());
                }
                spDocumentType.setAdapter(new SpinnerAdapter(WorkCompletionUpdation.this, documentType));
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
                params.put("Lang",getResources().getString(R.string.lang));

                return params;
            }
        };

        // Same single-attempt policy as the other requests: a 120000 ms timeout and no retries.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                -1,
                1.0F));

        jsonObjReq.setTag(WorkCompletionUpdation.class);
        queue.add(jsonObjReq);
    }

    /**
     * Left empty: the location settings check in checkGps goes through the settings client and
     * does not wait for this connection.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    /**
     * Left empty; a suspended connection is simply replaced on the next checkGps call.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Left empty; a failed connection has no effect on what checkGps returns.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
}
