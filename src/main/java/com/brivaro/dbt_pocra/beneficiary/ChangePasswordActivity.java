/*
 * Lets the user change their password once four checks pass. The current password must match the
 * copy saved in the user_details preferences, the new password must pass Config.isValidPassword
 * and contain a non-blank character, and the confirmation must equal the new password. Only when
 * every rule passes does changePassword post the user name and the new password to the service. On
 * a reply whose MessageType contains Sucess, the new password replaces the saved copy and all
 * three fields are cleared.
 */
package com.brivaro.dbt_pocra.beneficiary;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
import com.brivaro.dbt_pocra.util.StringUTF8Request;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Activity used to change password.
public class ChangePasswordActivity extends AppCompatActivity {
    /**
     * Preferences read for user_name and Password. The Password entry is overwritten after a
     * successful change.
     */
    private SharedPreferences sharedPreference;
    private EditText etPassword, etNewPassword, etConfirmPassword;
    private LinearLayout llErrPassword;
    private RequestQueue queue;
    /**
     * Created only in changePassword, so it stays null until the first submit; onDestroy checks
     * for that.
     */
    private CustomProgressDialogOne customProgressDialogOne;
    private AwesomeValidation mAwesomeValidation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        queue = Volley.newRequestQueue(this);
        etPassword = findViewById(R.id.etPassword);
        etNewPassword = findViewById(R.id.etNewPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);
        Button btnChange = findViewById(R.id.btnChange);
        llErrPassword = findViewById(R.id.llErrPassword);
        ImageView imgPasswordErr = findViewById(R.id.imgPasswordErr);
        sharedPreference = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.change));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Tapping the error icon hides the error banner.
        imgPasswordErr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llErrPassword.setVisibility(View.GONE);
            }
        });
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The validator is rebuilt on every tap, so its rules are registered afresh
                // instead of piling onto an earlier instance; validate() then runs them.
                validation();
                if (mAwesomeValidation.validate()) {
                    changePassword();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        // Requests tagged with this class are cancelled before the queue stops, so no response
        // callback runs on the destroyed activity.
        if (queue != null) {
            queue.cancelAll(ChangePasswordActivity.class);
            queue.stop();
        }
        super.onDestroy();
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
    }

    private void validation() {
        // Registers four rules: confirm equals new, new passes Config.isValidPassword, new matches
        // the non-blank pattern, and current equals the saved password. Each custom rule's
        // callback marks its field red, shows the error text and moves focus there. Its reset
        // clears the error and restores the grey colour.
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);

        // Clears any earlier mismatch error before the rules are added again.
        etConfirmPassword.setError(null);
        etConfirmPassword.setTextColor(ContextCompat.getColor(this, R.color.login_grey));
        mAwesomeValidation.addValidation(this, R.id.etConfirmPassword, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                // An exact, case-sensitive string match, so "abc" against "abc " fails.
                return etConfirmPassword.getText().toString().equals(etNewPassword.getText().toString());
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
                etConfirmPassword.setError(null);
                etConfirmPassword.setTextColor(ContextCompat.getColor(ChangePasswordActivity.this, R.color.login_grey));
            }
        }, R.string.err_confirm_password);


        mAwesomeValidation.addValidation(this, R.id.etNewPassword, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                return Config.isValidPassword(etNewPassword.getText().toString());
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
                etNewPassword.setError(null);
                etNewPassword.setTextColor(ContextCompat.getColor(ChangePasswordActivity.this, R.color.login_grey));
            }
        }, R.string.err_password);
        // The pattern needs at least one non-whitespace character after optional leading
        // whitespace at the start of some line. So "   " fails and " ab" passes, and the multiline
        // flag lets ^ and $ match at each line break.
        mAwesomeValidation.addValidation(this, R.id.etNewPassword, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_password1);

        mAwesomeValidation.addValidation(this, R.id.etPassword, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                // Compares with the locally saved password. With nothing saved, the default empty
                // string matches only an empty field.
                return etPassword.getText().toString().equals(sharedPreference.getString("Password", ""));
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
                etPassword.setError(null);
                etPassword.setTextColor(ContextCompat.getColor(ChangePasswordActivity.this, R.color.login_grey));
            }
        }, R.string.err_password2);
    }

    private void changePassword() {
        // A new dialog is made for each submit and kept in the field, so that the callbacks and
        // onDestroy can hide it.
        customProgressDialogOne = new CustomProgressDialogOne(this);
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.agri-portal.example/app/APPData/usermaster.asmx/ChangePassword", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                customProgressDialogOne.hideCustomDialog();
                llErrPassword.setVisibility(View.GONE);
                try {
                    JSONArray jsonArray1 = new JSONArray(response);
                    JSONObject jsonObject = jsonArray1.getJSONObject(0);
                    // Success is found by a substring match of MessageType against the literal
                    // Sucess. Any other value only shows the server's Message.
                    if (jsonObject.getString("MessageType").contains("Sucess")) {
                        Toast.makeText(ChangePasswordActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        // Saving the new password makes the next current-password check compare
                        // against it.
                        sharedPreference.edit().putString("Password", etNewPassword.getText().toString()).apply();
                        etPassword.setText("");
                        etNewPassword.setText("");
                        etConfirmPassword.setText("");
                    } else {
                        Toast.makeText(ChangePasswordActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException ex) {
                    // A reply that is not a JSON array holding an object at index 0 lands here and
                    // shows the same dialog as a network failure.
                    Config.alertDialog(ChangePasswordActivity.this, getResources().getString(R.string.err_internet1));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialogOne.hideCustomDialog();
                llErrPassword.setVisibility(View.GONE);
                Config.alertDialog(ChangePasswordActivity.this, getResources().getString(R.string.err_internet1));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                // Sends the saved user name, the new password and an empty FFSID.
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("UserName", sharedPreference.getString("user_name", ""));
                params.put("Password", etNewPassword.getText().toString());
                params.put("FFSID", "");
                return params;
            }
        };
        // The retry count of -1 allows no second attempt, so a timeout goes straight to the error
        // listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); //wait for 120000 milliseconds
        // The tag used by cancelAll in onDestroy.
        stringRequest.setTag(ChangePasswordActivity.class);
        queue.add(stringRequest);
    }
}
