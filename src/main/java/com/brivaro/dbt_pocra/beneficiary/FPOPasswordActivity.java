/*
 * Lets a newly registered FPO set a password. The screen shows the registration number and name
 * saved earlier in the "registration" preferences and checks the two password fields on each
 * button press. It then posts them with the stored registration ID to a web service through a
 * Volley queue. The activity returns result code 2 with a boolean "success" extra: true after the
 * server confirms, and false when the user abandons the screen through back, which also clears the
 * stored registration data.
 */
package com.brivaro.dbt_pocra.beneficiary;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
import com.brivaro.dbt_pocra.util.StringUTF8Request;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FPOPasswordActivity extends AppCompatActivity {

    private SharedPreferences sharedPreferences;
    private EditText etPassword, etConfirmPassword;
    private RequestQueue queue;
    /**
     * Rebuilt by validation() on every button press.
     */
    private AwesomeValidation mAwesomeValidation;
    /**
     * Created only when a save starts, so it is still null if the user never pressed the button;
     * onDestroy checks for that.
     */
    private CustomProgressDialogOne customProgressDialogOne;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fpo_password_activity);
        queue = Volley.newRequestQueue(this);

        TextView txtUserName, txtFPOName;
        Button btnPassword;

        txtUserName = (TextView) findViewById(R.id.txtUserName);
        txtFPOName = (TextView) findViewById(R.id.txtName);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etConfirmPassword = (EditText) findViewById(R.id.etConfirmPassword);
        btnPassword = (Button) findViewById(R.id.btnPassword);

        sharedPreferences = getSharedPreferences("registration", Context.MODE_PRIVATE);

        txtUserName.setText(sharedPreferences.getString("registration_no", ""));
        txtFPOName.setText(sharedPreferences.getString("Name", ""));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.password));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Sets the two field labels with their required-field markers.
        init();

        btnPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // validation() must run first: it builds a new AwesomeValidation, so rules from
                // earlier presses do not pile up on the fields.
                validation();
                if (mAwesomeValidation.validate()) {

                    savePassword();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Requests are cancelled by the same tag set in savePassword, so no response callback runs
        // against the destroyed activity, and then the queue's threads are stopped.
        queue.cancelAll(FPOPasswordActivity.class);
        queue.stop();
        super.onDestroy();
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
    }

    @Override
    public void onBackPressed() {

        // Both the back key and the up arrow lead here, and only Yes leaves the screen.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(FPOPasswordActivity.this);

        builder.setTitle("Agri Portal")
                .setMessage("Do you want to close Registration?")
                .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        // Yes wipes the whole "registration" preference file, not only this
                        // screen's fields, and reports success as false.
                        sharedPreferences.edit().clear().apply();
                        Intent intent = new Intent();
                        intent.putExtra("success", false);
                        setResult(2, intent);
                        finish();
                    }
                }).setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        builder.create().show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.lng_English:

                Config.setLanguageEnglish(this);
                return true;

            case R.id.lng_Marathi:

                Config.setLanguageMarathi(this);
                return true;
        }
        return (super.onOptionsItemSelected(item));
    }

    private void savePassword() {

        customProgressDialogOne = new CustomProgressDialogOne(this);
        customProgressDialogOne.showCustomDialog();

        // Form-encoded POST whose body comes from getParams below. The progress dialog is shown
        // first and is hidden on both the success and the error path.
        StringUTF8Request strRequest = new StringUTF8Request(Request.Method.POST, "https://service.portal.example/app/APPData/registration.asmx/SaveOtherPassword",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        customProgressDialogOne.hideCustomDialog();

                        JSONObject jsonObject;

                        try {
                            // The service answers with a JSON array, and only its first object is
                            // read. Success is detected by MessageType containing the literal text
                            // "Sucess"; otherwise the server's Message is toasted and the screen
                            // stays open for another try. If parsing fails, the exception is only
                            // printed.
                            JSONArray jsonArray = new JSONArray(response);
                            jsonObject = jsonArray.getJSONObject(0);

                            if (jsonObject.getString("MessageType").contains("Sucess")) {

                                Toast.makeText(FPOPasswordActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                intent.putExtra("success", true);
                                setResult(2, intent);
                                finish();
                            } else {

                                Toast.makeText(FPOPasswordActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                customProgressDialogOne.hideCustomDialog();
                // Network and server errors, including the two-minute timeout set below, end here
                // with an internet-error alert.
                Config.alertDialog(FPOPasswordActivity.this, getResources().getString(R.string.err_internet1));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {

                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {

                // Keys must match the service's parameter names. RegistrationID falls back to an
                // empty string when the preference is missing.
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("RegistrationID", sharedPreferences.getString("registration_id", ""));
                params.put("Password", etPassword.getText().toString());
                params.put("ConfirmPassword", etConfirmPassword.getText().toString());
                params.put("Lang", getResources().getString(R.string.lang));

                return params;
            }
        };
        // The timeout is 120000 ms. With maxNumRetries at -1, DefaultRetryPolicy checks retryCount
        // <= maxNumRetries, which is 0 <= -1 and false, so the request is sent once and never
        // retried and the backoff multiplier has no effect.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        strRequest.setTag(FPOPasswordActivity.class);
        queue.add(strRequest);
    }

    private void init() {

        // Html.fromHtml with a flags argument exists from API 24 (N), and older devices use the
        // one-argument form. Both render the label in grey followed by a red superscript asterisk.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            ((TextView) findViewById(R.id.txtPassword)).setText(Html.fromHtml("<font color=#808080>" +
                            getResources().getString(R.string.password) + "</font> <font color=#ed5564><sup>*</sup></font>",
                    Html.FROM_HTML_MODE_LEGACY));

            ((TextView) findViewById(R.id.txtConfirmPassword)).setText(Html.fromHtml("<font color=#808080>" +
                            getResources().getString(R.string.confirm_password) + "</font> <font color=#ed5564><sup>*</sup></font>",
                    Html.FROM_HTML_MODE_LEGACY));
        } else {

            ((TextView) findViewById(R.id.txtPassword)).setText(Html.fromHtml("<font color=#808080>" +
                    getResources().getString(R.string.password) + "</font> <font color=#ed5564><sup>*</sup></font>"));

            ((TextView) findViewById(R.id.txtConfirmPassword)).setText(Html.fromHtml("<font color=#808080>" +
                    getResources().getString(R.string.confirm_password) + "</font> <font color=#ed5564><sup>*</sup></font>"));
        }
    }

    private void validation() {

        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);

        // Clears any earlier error and red text on the confirm field before it is checked again.
        etConfirmPassword.setError(null);
        etConfirmPassword.setTextColor(ContextCompat.getColor(this, R.color.login_grey));
        // The confirmation must equal the password text exactly, case and spaces included, so
        // "abc" against "abc " fails with err_confirm_password.
        mAwesomeValidation.addValidation(this, R.id.etConfirmPassword, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {

                String confirmPassword = ((TextView) validationHolder.getView()).getText().toString();

                return confirmPassword.equals(etPassword.getText().toString());
            }
        }, new CustomValidationCallback() {

            @Override
            public void execute(ValidationHolder validationHolder) {
                // On failure, the error message is shown on the field, its text turns red and it
                // takes focus so the user lands on it.
                EditText editText = (EditText) validationHolder.getView();
                editText.setError(validationHolder.getErrMsg());
                editText.setTextColor(Color.RED);
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
            }
        }, new CustomErrorReset() {

            @Override
            public void reset(ValidationHolder validationHolder) {
                EditText editText = (EditText) validationHolder.getView();
                editText.setError(null);
                editText.setTextColor(ContextCompat.getColor(FPOPasswordActivity.this, R.color.login_grey));
            }
        }, R.string.err_confirm_password);

        // Password strength is decided by Config.isValidPassword.
        mAwesomeValidation.addValidation(this, R.id.etPassword, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {

                return Config.isValidPassword(etPassword.getText().toString());

            }
        }, new CustomValidationCallback() {

            @Override
            public void execute(ValidationHolder validationHolder) {
                EditText editText = (EditText) validationHolder.getView();
                editText.setError(validationHolder.getErrMsg());
                editText.setTextColor(Color.RED);
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
            }
        }, new CustomErrorReset() {

            @Override
            public void reset(ValidationHolder validationHolder) {
                EditText editText = (EditText) validationHolder.getView();
                editText.setError(null);
                editText.setTextColor(ContextCompat.getColor(FPOPasswordActivity.this, R.color.login_grey));
            }
        }, R.string.err_password);

        // A second rule on the same field: the pattern needs at least one non-whitespace
        // character, so an empty or all-space entry fails with err_password1, while " a" passes.
        mAwesomeValidation.addValidation(this, R.id.etPassword, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_password1);
    }
}
