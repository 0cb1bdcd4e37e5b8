/*
 * Shows the signed-in driver's profile from default SharedPreferences, lets the name and password
 * be changed, and posts all four fields to the profile-update endpoint. onCreate binds the views,
 * with email and mobile disabled, fills them through setdata, and ties the save button to the
 * Saripaar validator, whose success callback sends the request. Tapping the password field opens a
 * change dialog that checks the existing password against the stored "driverpassword" and only
 * writes the new value into the field. On a success reply, the preference keys that LoginActivity
 * wrote are overwritten with the form values.
 */
package com.Dorsanex.driver.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Dorsanex.driver.Classes.MyApplication;
import com.Dorsanex.driver.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProfileActivity extends AppCompatActivity implements Validator.ValidationListener {
    /**
     * Validator rules: a valid email format, a non-empty name, Saripaar's default password rule,
     * and a mobile number of exactly 10 characters.
     */
    @Email
    EditText etpdemail;
    @NotEmpty
    EditText etpdname;
    @Password
    EditText etpdpassword;
    @NotEmpty(message = "Please enter mobile number !")
    @Length(max = 10, min = 10)
    EditText etpdmobileno;
    /**
     * The password-change dialog, built again on each call to changepassworddialog.
     */
    Dialog dialog;
    private Validator mValidator;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Created again on each updateprofile call and dismissed by either Volley listener.
     */
    ProgressDialog progressDialog;
    AlertDialog.Builder alertDialogBuilder;
    Button btnpsave;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // intialise must come before setdata, since setdata reads preferences and writes into the
        // fields that intialise binds.
        intialise();
        setdata();

        btnpsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mValidator.validate();
            }
        });

        // A tap on the password field opens the change dialog; the field takes a new value only
        // when every check in that dialog passes.
        etpdpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changepassworddialog();
            }
        });
    }
    @Override
    public void onValidationSucceeded() {
        updateprofile();
    }

    private void changepassworddialog() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.passwordchangedialog, null);
        alertDialogBuilder = new AlertDialog.Builder(this);
        dialog = new Dialog(this);
        // requestFeature has to come before setContentView, because Android throws if a window
        // feature is requested after content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(li.inflate(R.layout.passwordchangedialog, null));
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.create();
        Button btncancel = (Button) dialog.findViewById(R.id.btncancel);
        Button btnchangepassword = (Button) dialog.findViewById(R.id.btnChangePassword);
        final EditText etexistingpassword = (EditText) dialog.findViewById(R.id.etexistingPassword);
        final  EditText etnewPassword = (EditText) dialog.findViewById(R.id.etnewPassword);
        final EditText etconfirmPassword = (EditText) dialog.findViewById(R.id.etconfirmPassword);

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnchangepassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: existing, new and confirm must be non-empty, confirm
                // must equal new, and existing must equal the stored "driverpassword". The first
                // failing check shows a toast and leaves the dialog open. For example, an existing
                // entry of "abc" against a stored "abd" clears that field.
                if (etexistingpassword.getText().toString().equals("")) {

                    Toast.makeText(ProfileActivity.this, "Please Enter Existing Password", Toast.LENGTH_SHORT).show();
                } else if (etnewPassword.getText().toString().equals("")) {

                    Toast.makeText(ProfileActivity.this, "Please Enter New Password", Toast.LENGTH_SHORT).show();

                } else if (etconfirmPassword.getText().toString().equals("")) {

                    Toast.makeText(ProfileActivity.this, "Please Enter Confirm Password", Toast.LENGTH_SHORT).show();

                } else if (!etconfirmPassword.getText().toString().equals(etnewPassword.getText().toString())) {

                    Toast.makeText(ProfileActivity.this, "password and confirm password does not match", Toast.LENGTH_SHORT).show();

                } else if (!etexistingpassword.getText().toString().equals(preferences.getString("driverpassword", ""))) {
                    etexistingpassword.setText("");
                    Toast.makeText(ProfileActivity.this, "Existing password does not match..Please try again", Toast.LENGTH_SHORT).show();

                } else {
                    // Only the profile's password field changes here. The stored password is
                    // updated only after Save succeeds on the server.
                    etpdpassword.setText(etconfirmPassword.getText().toString());
                    dialog.dismiss();
                }

            }
        });
        dialog.show();

    }
    /**
     * Shows a progress dialog and enqueues a POST of the four profile fields to
     * MyApplication.getserver() plus the update path; the response decides whether the preferences
     * are overwritten.
     */
    private void updateprofile() {

        progressDialog = new ProgressDialog(this);

        progressDialog.setTitle("Contacting Server");
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, MyApplication.getserver() + "/admin/taxi/android_webservice/updatedriverprofile.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String stringResponse) {

                progressDialog.dismiss();
                try {
                    JSONObject response = new JSONObject(stringResponse);
                    // getString turns a numeric 1 into "1", so either a number or a string passes
                    // this check. Any other value shows "No change in profile" and leaves the
                    // preferences unchanged.
                    if (response.getString("success").equals("1")) {
                        // The current field values overwrite the keys LoginActivity stored, so
                        // later screens and setdata show the saved profile.
                        editor.putString("drivername", "" + etpdname.getText().toString()).commit();
                        editor.putString("drivermobileno", "" + etpdmobileno.getText().toString()).commit();
                        editor.putString("driveremail", "" + etpdemail.getText().toString()).commit();
                        editor.putString("driverpassword", "" + etpdpassword.getText().toString()).commit();
                        Toast.makeText(ProfileActivity.this, "Update profile successfully", Toast.LENGTH_LONG).show();

                    } else {

                        Toast.makeText(ProfileActivity.this, "No change in profile", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(ProfileActivity.this, "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {
            // Sends the email, name, mobile and password values as they stand when Volley builds
            // the request body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("email", "" + etpdemail.getText().toString());
                params.put("name", "" + etpdname.getText().toString());
                params.put("mobile", "" + etpdmobileno.getText().toString());
                params.put("password", "" + etpdpassword.getText().toString());
                return params;
            }

        };

        // A 30-second timeout with zero retries, so a slow server gets a single attempt before the
        // error toast.
        RetryPolicy policy = new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringPostRequest);


    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error messages ;)
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * A key that is missing from preferences fills its field with an empty string.
     */
    private void setdata() {
        etpdemail.setText(preferences.getString("driveremail", ""));
        etpdmobileno.setText(preferences.getString("drivermobileno", ""));
        etpdpassword.setText(preferences.getString("driverpassword", ""));
        etpdname.setText(preferences.getString("drivername",""));
    }

    /**
     * Opens the default SharedPreferences and its editor, sets the action bar title and up button,
     * and binds the fields. Email and mobile are disabled, so only the name and password can be
     * edited on this screen.
     */
    private void intialise() {
        mValidator = new Validator(this);
        mValidator.setValidationListener(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        getSupportActionBar().setTitle("My Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        etpdemail = (EditText) findViewById(R.id.etpdemail);
        etpdemail.setEnabled(false);
        etpdmobileno = (EditText) findViewById(R.id.etpdmobileno);
        etpdmobileno.setEnabled(false);
        etpdpassword = (EditText) findViewById(R.id.etpdpassword);
        etpdname = (EditText) findViewById(R.id.etpdname);
        btnpsave = (Button) findViewById(R.id.btnpsave);

    }

    /**
     * Wraps the base context with Calligraphy so custom fonts apply to this activity's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
