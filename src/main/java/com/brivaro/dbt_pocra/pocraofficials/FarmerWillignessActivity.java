/*
 * Collects a farmer's willingness-to-work answer, a location-stamped photo and a GPS fix, then
 * posts them as form fields to a remote service. The activity keeps its state in fields: spinner
 * and radio listeners set `weeks` and swap the spinner's choices, the camera result fills
 * `encoded`, and the fused-location callback fills `latitude`/`longitude`. `submitForm` reads all
 * of these only when the request body is built. Location is requested in `onCreate` and again
 * before each photo, because the photo stamp uses whatever coordinates are current. The form is
 * sent only after `validation()` has rebuilt its rules and they all pass.
 */
package com.brivaro.dbt_pocra.pocraofficials;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
import com.brivaro.dbt_pocra.util.StringUTF8Request;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the connection callbacks and failure listener for the `GoogleApiClient` that
 * `checkGps` builds. That is why the three empty connection methods near the end must exist.
 */
public class FarmerWillignessActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Created fresh on each submit. The response handlers and `onDestroy` hide it, and `onDestroy`
     * null-checks it because no submit may have happened.
     */
    private CustomProgressDialogOne customProgressDialogOne;
    /**
     * Both lists hold the "select" placeholder at index 0. The spinner validation relies on that
     * to detect that no choice was made, and the week switch maps only positions 1–4.
     */
    private ArrayList<String> startOfWork = new ArrayList<>(), reasons = new ArrayList<>();
    private RequestQueue queue;
    private RadioGroup rgInterestedToWork;
    private RadioButton rdInterestedToWork;
    /**
     * Request code for the capture intent. onActivityResult handles the photo only for this code
     * combined with RESULT_OK.
     */
    private static final int CAMERA_REQUEST = 1888;
    private AwesomeValidation mAwesomeValidation;
    private TextView txtLocation;
    private Spinner spWork;
    private ImageView imgCamera;
    /**
     * `weeks` stays "" unless a week is picked, and `encoded` stays "" until a capture succeeds.
     * `imageUrl` holds the absolute path of the capture file between the camera launch and its
     * result. `latitude`/`longitude` stay null until a location fix arrives.
     */
    private String weeks = "", imageUrl = "", encoded = "", latitude, longitude;
    private EditText etReason;
    private Uri imageUri;
    private Bitmap photo;
    /**
     * The first holds the logged-in user's details ("UserId") and the second the current
     * application ("app_id"); both are read only when the request parameters are built.
     */
    private SharedPreferences sharedPreferences, sharedPreferences1;
    private FusedLocationProviderClient mFusedLocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.willingness_form);
        queue = Volley.newRequestQueue(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.willingness_to_work));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        sharedPreferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        sharedPreferences1 = getSharedPreferences("application_data", Context.MODE_PRIVATE);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        spWork = findViewById(R.id.spWork);
        etReason = findViewById(R.id.etReason);
        txtLocation = findViewById(R.id.txtLocation);
        Button btnSubmit = findViewById(R.id.btnSubmit);
        imgCamera = findViewById(R.id.imgCamera);
        rgInterestedToWork = findViewById(R.id.rgInterestedToWork);
        // Appends "*" to the label and styles only its last character (red, superscript, 70% size)
        // as a required-field marker. For a 4-character label the spans cover index 4 to 5.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(getResources().getString(R.string.is_interested) + "*");
        stringBuilder.setSpan(new ForegroundColorSpan(Color.RED), stringBuilder.length() - 1, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new SuperscriptSpan(), stringBuilder.length() - 1, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new RelativeSizeSpan(0.7f), stringBuilder.length() - 1, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView txtName = findViewById(R.id.txtName);
        txtName.setText(stringBuilder);

        stringBuilder = new SpannableStringBuilder(getResources().getString(R.string.reason_if_others) + "*");
        stringBuilder.setSpan(new ForegroundColorSpan(Color.RED), stringBuilder.length() - 1, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new SuperscriptSpan(), stringBuilder.length() - 1, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new RelativeSizeSpan(0.7f), stringBuilder.length() - 1, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView txtReason = findViewById(R.id.txtReason);
        txtReason.setText(stringBuilder);

        // Week choices; positions 1–4 here become `weeks` "1"–"4" in the selection listener.
        startOfWork.add(getResources().getString(R.string.select_string));
        startOfWork.add(getResources().getString(R.string.week1));
        startOfWork.add(getResources().getString(R.string.week2));
        startOfWork.add(getResources().getString(R.string.week3));
        startOfWork.add(getResources().getString(R.string.week4));

        // Reason choices, shown in the same spinner when "No" is checked. Picking `reason4` opens
        // the free-text reason field.
        reasons.add(getResources().getString(R.string.select_string));
        reasons.add(getResources().getString(R.string.reason1));
        reasons.add(getResources().getString(R.string.reason2));
        reasons.add(getResources().getString(R.string.reason3));
        reasons.add(getResources().getString(R.string.reason4));
        // The spinner starts with the week list, matching the initial week-mapping listener below.
        spWork.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, R.id.customSpinnerItem, startOfWork));

        spWork.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Uses the selected position rather than the item text, so the labels can be
                // translated freely. For example, position 3 gives `weeks` = "3", and the
                // placeholder gives "".
                switch (spWork.getSelectedItemPosition()) {
                    case 1:
                        weeks = "1";
                        break;
                    case 2:
                        weeks = "2";
                        break;
                    case 3:
                        weeks = "3";
                        break;
                    case 4:
                        weeks = "4";
                        break;
                    default:
                        weeks = "";
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Re-labels the shared spinner and replaces both its adapter and its listener on every
        // change of the radio choice. `weeks` and the reason field therefore always follow the
        // current answer.
        rgInterestedToWork.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checked) {
                if (rgInterestedToWork.getCheckedRadioButtonId() == R.id.rdYes) {
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(getResources().getString(R.string.start_work) + "*");
                    stringBuilder.setSpan(new ForegroundColorSpan(Color.RED), stringBuilder.length() - 1, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.setSpan(new SuperscriptSpan(), stringBuilder.length() - 1, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.setSpan(new RelativeSizeSpan(0.7f), stringBuilder.length() - 1, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    TextView txtWork = findViewById(R.id.txtWork);
                    txtWork.setText(stringBuilder);

                    // Hides the free-text reason row, since that row is only meaningful for the
                    // "No" path.
                    findViewById(R.id.llReason).setVisibility(View.GONE);

                    // Restores the week list and re-attaches the week mapping, because the "No"
                    // branch replaced both.
                    spWork.setAdapter(new ArrayAdapter<String>(FarmerWillignessActivity.this, R.layout.spinner_item, R.id.customSpinnerItem, startOfWork));
                    spWork.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            switch (spWork.getSelectedItemPosition()) {
                                case 1:
                                    weeks = "1";
                                    break;
                                case 2:
                                    weeks = "2";
                                    break;
                                case 3:
                                    weeks = "3";
                                    break;
                                case 4:
                                    weeks = "4";
                                    break;
                                default:
                                    weeks = "";
                                    break;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                } else {
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(getResources().getString(R.string.reason_to_stop) + "*");
                    stringBuilder.setSpan(new ForegroundColorSpan(Color.RED), stringBuilder.length() - 1, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.setSpan(new SuperscriptSpan(), stringBuilder.length() - 1, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.setSpan(new RelativeSizeSpan(0.7f), stringBuilder.length() - 1, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    TextView txtWork = findViewById(R.id.txtWork);
                    txtWork.setText(stringBuilder);

                    // Clears any week picked earlier, so a "No" answer never carries a start week.
                    weeks = "";
                    spWork.setAdapter(new ArrayAdapter<String>(FarmerWillignessActivity.this, R.layout.spinner_item, R.id.customSpinnerItem, reasons));
                    spWork.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Compares item text with the `reason4` string, so the row toggles
                            // only for that exact choice. This same comparison selects the
                            // free-text value in validation and in the request parameters.
                            if (spWork.getSelectedItem().equals(getResources().getString(R.string.reason4))) {
                                findViewById(R.id.llReason).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.llReason).setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rules are rebuilt on each click because the required fields depend on the
                // current radio choice and spinner item.
                validation();
                if (mAwesomeValidation.validate()) {
                    submitForm();
                }
            }
        });

        imgCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a camera feature the user only sees an error dialog and no intent is
                // attempted.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    int currentapiVersion = Build.VERSION.SDK_INT;
                    // From API 23 on, permissions are checked at runtime; below that they are
                    // granted at install, so the else branch goes straight to the GPS check.
                    if (currentapiVersion >= Build.VERSION_CODES.M) {
                        // The camera path needs the camera, both location permissions and storage
                        // write together. If any one is missing, all five permissions are
                        // requested under code 102 and the capture restarts in
                        // `onRequestPermissionsResult`.
                        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            // Uses request code 1000, so a location-settings dialog started from
                            // here returns to `onActivityResult` and refreshes the location. The
                            // camera opens only when `checkGps` returns true at this call.
                            if (checkGps(1000)) {
                                try {
                                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                                        File photoFile = null;
                                        try {
                                            // Creates an empty file in the app's external pictures
                                            // directory for the camera to write into. On
                                            // `IOException`, `photoFile` stays null and nothing is
                                            // launched.
                                            photoFile = File.createTempFile("PoCRA_", ".png", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                                        } catch (IOException ex) {

                                        }
                                        if (photoFile != null) {
                                            // The authority must match a provider declared as
                                            // package name + ".provider", or `getUriForFile`
                                            // throws. That throw is caught below and shown as a
                                            // toast.
                                            imageUri = FileProvider.getUriForFile(FarmerWillignessActivity.this, getPackageName() + ".provider", photoFile);
                                            imageUrl = photoFile.getAbsolutePath();

                                            // With `EXTRA_OUTPUT` set, the full image goes to the
                                            // file, and `onActivityResult` reads it through
                                            // `imageUrl` rather than from the returned intent.
                                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                            startActivityForResult(takePictureIntent, CAMERA_REQUEST);
                                        }
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(FarmerWillignessActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // The order of this array matters: `onRequestPermissionsResult` reads
                            // `grantResults[0..4]` by position.
                            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                        }
                    } else {
                        // Same capture flow as above, without runtime permission checks on pre-23
                        // devices.
                        if (checkGps(1000)) {
                            try {
                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                                    File photoFile = null;
                                    try {
                                        photoFile = File.createTempFile("PoCRA_", ".png", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                                    } catch (IOException ex) {

                                    }
                                    if (photoFile != null) {
                                        imageUri = FileProvider.getUriForFile(FarmerWillignessActivity.this, getPackageName() + ".provider", photoFile);
                                        imageUrl = photoFile.getAbsolutePath();
                                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                        startActivityForResult(takePictureIntent, CAMERA_REQUEST);
                                    }
                                }
                            } catch (Exception e) {
                                Toast.makeText(FarmerWillignessActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    Config.alertDialog(FarmerWillignessActivity.this, getResources().getString(R.string.err_camera));
                }

            }
        });
        // Starts the first location lookup as soon as the form is built, so the location label can
        // fill before the user submits.
        getLocationDetails();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        // Cancels only requests tagged with this class, which is how `submitForm` tags its
        // request, so no response handler runs after the activity is gone.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(FarmerWillignessActivity.class);
            }
        });
        queue.stop();
        // Releases the client from the last `checkGps` call, if one was made.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 and 1001 are the request codes `checkGps` passes to the location-settings
        // resolution. `RESULT_OK` means the user turned location on, so the lookup is repeated.
        if ((requestCode == 1000 || requestCode == 1001) && resultCode == RESULT_OK) {
            getLocationDetails();
        }
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            try {
                // Replaces `imageUrl` with the path `Config.compressImage` returns, so the decode
                // below reads the compressed image.
                imageUrl = Config.compressImage(FarmerWillignessActivity.this, imageUrl);
                photo = BitmapFactory.decodeFile(imageUrl);
                // Stamps the bitmap with the current `latitude`/`longitude`, which are whatever
                // the last location fix set.
                photo = Config.timestampItAndSave(FarmerWillignessActivity.this, photo, latitude, longitude);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect on the bytes.
                photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] b = baos.toByteArray();
                TextView error = findViewById(R.id.txtTakePic);
                // Clears the "take a picture" error left by a failed validation and sets the label
                // to white.
                error.setError(null);
                error.setTextColor(ContextCompat.getColor(FarmerWillignessActivity.this, R.color.white));
                Glide.with(this).load(b).apply(new RequestOptions().placeholder(R.drawable.place_holder).dontAnimate()).into(imgCamera);
                // `Base64.DEFAULT` inserts line breaks in the output. This string is sent as the
                // photo field, and the photo rule passes once it is non-empty.
                encoded = Base64.encodeToString(b, Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(FarmerWillignessActivity.this, R.string.err_take_picture, Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array arrives when the permission request is interrupted. Returning here
        // keeps the indexed reads below in bounds.
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == 102) {
            // All five permissions requested with code 102 must be granted, in the order of the
            // request array, before the capture is restarted.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED
                    && grantResults[4] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(FarmerWillignessActivity.this, R.string.permission_granted, Toast.LENGTH_LONG).show();
                // Repeats the capture launch directly, without the GPS check, and names the temp
                // file with a timestamp prefix.
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        String imageFileName = "PNG" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + "_";
                        photoFile = File.createTempFile(imageFileName, ".png", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                    } catch (IOException ex) {

                    }
                    if (photoFile != null) {
                        imageUri = FileProvider.getUriForFile(FarmerWillignessActivity.this, getPackageName() + ".provider", photoFile);
                        imageUrl = photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(takePictureIntent, CAMERA_REQUEST);
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // If the system would still show a rationale for any permission, the denial is not
                // permanent and a softer message is shown. Otherwise "don't ask again" is in
                // effect, `Config.permission` is set, and a different message is shown.
                if (shouldShowRequestPermissionRationale(permissions[0]) || shouldShowRequestPermissionRationale(permissions[1]) || shouldShowRequestPermissionRationale(permissions[2]) || shouldShowRequestPermissionRationale(permissions[3]) || shouldShowRequestPermissionRationale(permissions[4])) {
                    Config.alertDialog(FarmerWillignessActivity.this, getResources().getString(R.string.permission_denied1));
                } else {
                    Config.permission = true;
                    Config.alertDialog(FarmerWillignessActivity.this, getResources().getString(R.string.permission_denied));
                }
            }
        }

        // Code 101 comes from `getLocationDetails`. Both location permissions must be granted
        // before the lookup is retried.
        if (requestCode == 101) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(FarmerWillignessActivity.this, R.string.permission_granted, Toast.LENGTH_LONG).show();
                getLocationDetails();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (shouldShowRequestPermissionRationale(permissions[0]) || shouldShowRequestPermissionRationale(permissions[1])) {
                    Config.alertDialog(FarmerWillignessActivity.this, getResources().getString(R.string.permission_denied1));
                } else {
                    Config.permission = true;
                    Config.alertDialog(FarmerWillignessActivity.this, getResources().getString(R.string.permission_denied));
                }
            }
        }
    }

    /**
     * Holds the most recent GPS state seen by `checkGps`. The settings callback also writes it.
     */
    private boolean check;
    private GoogleApiClient googleApiClient;

    /**
     * Drops any earlier client before building a new one, so at most one is connected at a time.
     * `requestCode` is passed through to the settings-resolution dialog so `onActivityResult` can
     * tell where it came from.
     */
    private boolean checkGps(final int requestCode) {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        googleApiClient.connect();

        // This request only describes the accuracy and update rate that the settings check should
        // verify; it is not used to receive location updates here.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000L);
        locationRequest.setFastestInterval(5 * 1000L);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // The returned value comes from this synchronous read of whether the GPS provider is
        // enabled. The settings task below completes later and updates `check` for subsequent
        // calls.
        check = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Asks the settings dialog to be shown every time it is needed.
        builder.setAlwaysShow(true);

        LocationServices.getSettingsClient(this).checkLocationSettings(builder.build()).addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    // `getResult` throws `ApiException` when settings are not satisfied; reaching
                    // the next line means they are.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    check = true;
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        // The user can turn location on from a system dialog. Its result is
                        // delivered to onActivityResult with that request code: 1000 from
                        // the camera click, 1001 from getLocationDetails.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                            try {
                                // Cast to a resolvable exception.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Show the dialog by calling startResolutionForResult().
                                resolvable.startResolutionForResult(FarmerWillignessActivity.this, requestCode);

                            } catch (IntentSender.SendIntentException e) {
                                check = false;
                            } catch (ClassCastException e) {
                                check = false;
                            }
                            break;
                        // No dialog can fix this state, so location is treated as unavailable.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. However, we have no way to fix the
                            // settings so we won't show the dialog.
                            check = false;
                            break;
                    }
                }
            }
        });
        // Returns the value read from the provider state above, since the settings listener has
        // usually not run yet.
        return check;

    }

    /*Getting the Location Details of the User*/
    private void getLocationDetails() {
        // Uses request code 1001 so a settings dialog opened here is told apart from the camera's
        // 1000 in `onActivityResult`.
        if (checkGps(1001)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // `getLastLocation` can yield null, for example when the device has no recent
                    // fix. In that case the fields and label keep their previous values.
                    mFusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {

                                // Keeps at most six fraction digits and drops trailing zeros. For
                                // example, 18.5204303 becomes "18.52043". The label shows "lat,
                                // lon", and validation compares that label against the
                                // location-error text.
                                DecimalFormat decimalFormat = new DecimalFormat("###.######");
                                latitude = decimalFormat.format(location.getLatitude());
                                longitude = decimalFormat.format(location.getLongitude());
                                txtLocation.setText(latitude + ", " + longitude);
                            }
                        }
                    });
                } else {
                    // You can directly ask for the permission.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 101);
                }
            } else {
                // On pre-23 devices the location permissions were granted at install, so the
                // lookup runs without a check.
                mFusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            DecimalFormat decimalFormat = new DecimalFormat("###.######");
                            latitude = decimalFormat.format(location.getLatitude());
                            longitude = decimalFormat.format(location.getLongitude());
                            txtLocation.setText(latitude + ", " + longitude);
                        }
                    }
                });
            }
        }
    }

    /**
     * The connection callbacks do nothing; the client exists only so `checkGps` has something to
     * connect and later disconnect.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Shows the progress dialog, then queues one POST. Its body is built from the current field
     * and view state when Volley calls `getParams`.
     */
    private void submitForm() {
        customProgressDialogOne = new CustomProgressDialogOne(FarmerWillignessActivity.this);
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://dbt-api.agri-project.example/app/APPData/Reports.asmx/UpdateWillingness", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                customProgressDialogOne.hideCustomDialog();
                try {
                    // The service replies with a JSON array. Its first object's "Error" field
                    // carries the status text, which is shown as a toast either way.
                    JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                    Toast.makeText(FarmerWillignessActivity.this, jsonObject.getString("Error"), Toast.LENGTH_SHORT).show();

                    // Closes the form only when that text equals the service's success message,
                    // ignoring case. Any other text leaves the form open for another try.
                    if (jsonObject.getString("Error").equalsIgnoreCase("Saved Sucessfully")) {
                        finish();
                    }
                } catch (Exception e) {
                    // A reply that is not a JSON array, is empty, or has no "Error" field is
                    // reported with the same dialog as a network failure.
                    Config.alertDialog(FarmerWillignessActivity.this, getResources().getString(R.string.err_internet1));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialogOne.hideCustomDialog();
                Config.alertDialog(FarmerWillignessActivity.this, getResources().getString(R.string.err_internet1));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                // Looks up the checked radio button when the body is built, so its label reflects
                // the final choice.
                rdInterestedToWork = findViewById(rgInterestedToWork.getCheckedRadioButtonId());

                Map<String, String> params = new Hashtable<>();
                // Sends a key read from string resources, along with the user and application ids
                // stored in shared preferences. The ids default to "" when they are not stored.
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("UserID", sharedPreferences.getString("UserId", ""));
                params.put("ApplicationID", sharedPreferences1.getString("app_id", ""));
                // The checked button's label is sent in upper case as the interest flag.
                params.put("IsInterested", rdInterestedToWork.getText().toString().toUpperCase());

                // A "Yes" answer sends the picked week and an empty reason. A "No" answer sends an
                // empty week and either the typed reason (for `reason4`) or the selected reason
                // text.
                if (rgInterestedToWork.getCheckedRadioButtonId() == R.id.rdYes) {
                    params.put("ExpectedStartWeek", weeks);
                    params.put("ReasonofNotInterested", "");
                } else if (rgInterestedToWork.getCheckedRadioButtonId() == R.id.rdNo) {
                    params.put("ExpectedStartWeek", "");
                    if (spWork.getSelectedItem().equals(getResources().getString(R.string.reason4))) {
                        params.put("ReasonofNotInterested", etReason.getText().toString());
                    } else {
                        params.put("ReasonofNotInterested", spWork.getSelectedItem().toString());
                    }
                }
                // The photo, as Base64 text, plus the coordinates shown in the location label.
                params.put("SelfiImageString", encoded);
                params.put("LatitudeMap", latitude);
                params.put("LongitudeMap", longitude);
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };

        // Allows 120000 ms per attempt. A retry count below zero leaves no retries after the first
        // timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagged so that onDestroy cancels it
        stringRequest.setTag(FarmerWillignessActivity.class);
        queue.add(stringRequest);

    }

    /**
     * Builds a new validator on each call, so rules from an earlier click do not pile up. Every
     * rule reports its error on its own view and requests focus there.
     */
    private void validation() {
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // The free-text reason is required only when "No" is checked and `reason4` is selected,
        // matching when `llReason` is visible.
        if (rgInterestedToWork.getCheckedRadioButtonId() == R.id.rdNo) {
            if (spWork.getSelectedItem().equals(getResources().getString(R.string.reason4))) {
                // The pattern needs at least one non-space character. For example, "   " fails and
                // " rain" passes.
                mAwesomeValidation.addValidation(this, R.id.etReason, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_reason1);
            }
        }
        mAwesomeValidation.addValidation(FarmerWillignessActivity.this, R.id.spWork, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                // Fails while the spinner shows the placeholder. Both the week and reason lists
                // put it at index 0, so one rule covers both modes.
                return !((Spinner) validationHolder.getView()).getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                // The spinner's selected row view is assumed to be a `TextView`, since the adapter
                // uses `R.id.customSpinnerItem` as its text view. The error marker is set on that
                // row.
                TextView error = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                error.setError(validationHolder.getErrMsg());
                error.setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();

            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView error = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                error.setError(null);
                error.setTextColor(Color.BLACK);
            }
        }, R.string.err_select_time);

        mAwesomeValidation.addValidation(FarmerWillignessActivity.this, R.id.txtLocation, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                // Passes unless the location label still shows the location-error text, meaning no
                // fix has been written into it.
                return !((TextView) validationHolder.getView()).getText().toString().equalsIgnoreCase(getResources().getString(R.string.location_error));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                TextView error = (TextView) validationHolder.getView();
                error.setError(validationHolder.getErrMsg());
                error.setTextColor(Color.RED);
                ((TextView) validationHolder.getView()).setFocusable(true);
                ((TextView) validationHolder.getView()).setFocusableInTouchMode(true);
                ((TextView) validationHolder.getView()).requestFocus();

            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView error = (TextView) validationHolder.getView();
                error.setError(null);
                error.setTextColor(Color.BLACK);
            }
        }, R.string.err_get_location);

        mAwesomeValidation.addValidation(FarmerWillignessActivity.this, R.id.txtTakePic, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                // Passes once a capture has produced Base64 text. `encoded` stays "" until
                // `onActivityResult` succeeds.
                return !encoded.equalsIgnoreCase("");
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                TextView error = (TextView) validationHolder.getView();
                error.setError(validationHolder.getErrMsg());
                error.setTextColor(Color.RED);
                ((TextView) validationHolder.getView()).setFocusable(true);
                ((TextView) validationHolder.getView()).setFocusableInTouchMode(true);
                ((TextView) validationHolder.getView()).requestFocus();

            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView error = (TextView) validationHolder.getView();
                error.setError(null);
                error.setTextColor(Color.BLACK);
            }
        }, R.string.err_take_picture);

    }
}
