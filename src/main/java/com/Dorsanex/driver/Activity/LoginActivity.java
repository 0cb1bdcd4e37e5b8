/*
 * Signs a driver in with a phone number and password. onCreate asks for location, call and
 * phone-state permissions, binds the views and validator, and jumps straight to HomeActivity when
 * a "driveremail" value is already stored. A login tap runs the Saripaar validator, and only its
 * success callback calls userlogin. userlogin posts the form fields, the push token and the device
 * id to the driver-login endpoint through the shared Volley queue. On success the reply's driver
 * and car details go into default SharedPreferences, LocationService starts, and HomeActivity
 * opens after a two-second success dialog.
 */
package com.Dorsanex.driver.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.Dorsanex.driver.Classes.LocationService;
import com.Dorsanex.driver.Classes.MyApplication;
import com.Dorsanex.driver.Classes.SessionManager;
import com.Dorsanex.driver.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity implements Validator.ValidationListener {

    /**
     * These annotations are read by the Validator created in initialise(): the mobile field must
     * be non-empty and exactly 10 characters long.
     */
    @Length(max = 10, min = 10)
    @NotEmpty(message = "Please enter mobile number !",sequence = 2)
    EditText etmobile;

    /**
     * Checked against Saripaar's default password rule when validate() runs.
     */
    @Password
    EditText etpassword;

    Button btnlogin;
    /**
     * Built with this activity as both the annotated target and the listener, so validate()
     * reports back through onValidationSucceeded or onValidationFailed.
     */
    private Validator mValidator;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    RelativeLayout rlforgotpassword;
    /**
     * Filled from TelephonyManager once READ_PHONE_STATE is held; while it is still null,
     * getParams sends an empty string instead.
     */
    String device_id;
    /**
     * Progress dialog that cannot be cancelled by the user and is shown for the whole login
     * request.
     */
    SweetAlertDialog pDialog;
    /**
     * Supplies the push token sent as "firebasetoken"; created after initialise and before any
     * login can be sent.
     */
    SessionManager sessionManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        checkIsPermission();
        // initialise has to run before the preferences check below, because preferences, editor
        // and pDialog are null until it does.
        initialise();
        chepermi();
        sessionManager = new SessionManager(getApplicationContext());
        // A non-empty stored driveremail is the mark of an earlier successful login, so the screen
        // forwards to HomeActivity and finishes, keeping it off the back stack.
        if (!preferences.getString("driveremail", "").equals("")) {
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            finish();
        }
        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No request is sent from this click; the login only continues through
                // onValidationSucceeded when every annotated field passes.
                mValidator.validate();

            }
        });
        rlforgotpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is shared by checkIsPermission and chepermi, so this branch handles the
        // result of either one.
        switch (requestCode) {
            case 1: {
                // Only grantResults[0] is read. For a request from checkIsPermission, that is the
                // first missing permission in the order coarse location, fine location, call,
                // phone state. An empty grantResults, which Android delivers when a request is
                // interrupted, makes the index throw, and the catch below absorbs it.
                try {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        device_id = tm.getDeviceId();
                    } else {
                        // On denial the phone-state permission is asked for again and a toast
                        // explains why.
                        chepermi();
                        Toast.makeText(this, "Please Allow these permission.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Below Android 6 (M), permissions are granted at install, so the id is read directly. From M
     * on it is read only if READ_PHONE_STATE is held; otherwise the permission is requested and
     * onRequestPermissionsResult fills device_id later.
     */
    private void chepermi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {

                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                device_id = tm.getDeviceId();
            } else {

                Log.v("tag", "Permission is revoked");
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        1);
            }
        } else {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            device_id = tm.getDeviceId();
        }
    }

    /**
     * Collects every permission among the four that is not yet granted and requests them together
     * in one prompt. For example, if only CALL_PHONE is missing, the request array is [CALL_PHONE]
     * and the method returns false. It returns true only when all four are already granted;
     * onCreate ignores the value.
     */
    public boolean checkIsPermission() {
        boolean result = true;
        int Coarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int Fine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int Call = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        int Read = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (Coarse != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (Fine != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (Call != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }
        if (Read != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            result = false;
        }
        return result;
    }

    @Override
    public void onValidationSucceeded() {
        userlogin();

    }

    /**
     * Shows the progress dialog and enqueues a POST to MyApplication.getserver() plus the login
     * path; both listeners dismiss the dialog. The form values are read in getParams, when Volley
     * builds the request body, not at the moment this method runs.
     */
    public void userlogin() {
        pDialog.show();

        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, MyApplication.getserver() + "/admin/taxi/android_webservice/driverlogin.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String stringResponse) {

                pDialog.dismissWithAnimation();
                try {
                    JSONObject response = new JSONObject(stringResponse);

                    // A success of 1 logs in, 2 means the account is active on another device, and
                    // any other value is reported as wrong credentials. A reply with no "success"
                    // key throws JSONException, which is only printed, so the user sees no
                    // message.
                    int success = response.getInt("success");
                    if (success == 1) {
                        JSONArray jsonArray = response.getJSONArray("driverinfo");
                        // With success 1 but an empty driverinfo array, nothing is stored and the
                        // user stays on this screen with no message.
                        if (jsonArray.length() > 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {

                                String assigncar = jsonArray.getJSONObject(i).getString("assigncar");
                                // An assigncar value of "0" blocks the login with a toast and
                                // stores nothing.
                                if (assigncar.equals("0")) {

                                    Toast.makeText(LoginActivity.this, "Car not assign yet..Contact Admin..", Toast.LENGTH_SHORT).show();

                                } else {
                                    String driverid = jsonArray.getJSONObject(i).getString("driverid");
                                    String drivername = jsonArray.getJSONObject(i).getString("drivername");
                                    String drivermobileno = jsonArray.getJSONObject(i).getString("drivermobileno");
                                    String driveremail = jsonArray.getJSONObject(i).getString("driveremail");
                                    String driverpassword = jsonArray.getJSONObject(i).getString("driverpassword");
                                    String driverimage = jsonArray.getJSONObject(i).getString("driverimage");
                                    String carid = jsonArray.getJSONObject(i).getString("carid");
                                    String carno = jsonArray.getJSONObject(i).getString("carno");
                                    String cartype = jsonArray.getJSONObject(i).getString("cartype");
                                    String carname = jsonArray.getJSONObject(i).getString("carname");
                                    String carcolor = jsonArray.getJSONObject(i).getString("carcolor");
                                    String basefair = jsonArray.getJSONObject(i).getString("basefair");
                                    String rateperkm = jsonArray.getJSONObject(i).getString("rateperkm");
                                    String ridetimerate = jsonArray.getJSONObject(i).getString("ridetimerate");
                                    // Each value is committed to default SharedPreferences under
                                    // the keys that ProfileActivity and the driveremail check in
                                    // onCreate read back.
                                    editor.putString("driverid", driverid).commit();
                                    editor.putString("drivername", drivername).commit();
                                    editor.putString("drivermobileno", drivermobileno).commit();
                                    editor.putString("driveremail", driveremail).commit();
                                    editor.putString("driverpassword", driverpassword).commit();
                                    editor.putString("driverimage", driverimage).commit();
                                    editor.putString("carno", carno).commit();
                                    editor.putString("carid", "" + carid).commit();
                                    editor.putString("cartype", "" + cartype).commit();
                                    // Car colour and car name are stored under "carcolormsg" and
                                    // "carnamemsg", not under their JSON names.
                                    editor.putString("carcolormsg", "" + carcolor).commit();
                                    editor.putString("carnamemsg", "" + carname).commit();
                                    // A fare such as "25.5" is stored as the float 25.5f. A value
                                    // that is not a number throws NumberFormatException, which the
                                    // JSONException catch does not handle, and by then the string
                                    // fields above are already committed.
                                    editor.putFloat("basefair",Float.parseFloat(basefair)).commit();
                                    editor.putFloat("rateperkm",Float.parseFloat(rateperkm)).commit();
                                    editor.putFloat("ridetimerate",Float.parseFloat(ridetimerate)).commit();
                                    // LocationService starts as soon as the details are stored,
                                    // before the success dialog closes.
                                    startService(new Intent(LoginActivity.this, LocationService.class));
                                    final SweetAlertDialog swe = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                                    swe.setTitleText("Done..");
                                    swe.setContentText("Login Successfully..!");
                                    swe.show();
                                    // The success dialog stays up for 2000 ms, then HomeActivity
                                    // opens, this activity finishes, and the slide transition is
                                    // applied.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            swe.dismissWithAnimation();
                                            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                                            finish();
                                            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                        }
                                    }, 2000);


                                }
                            }
                        }
                    } else if (success == 2) {
                        pDialog.dismiss();
                        new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Oops..").setContentText("Already login in another device..!").show();
                    } else {
                        pDialog.dismiss();
                        new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Oops..").setContentText("Please check login details..!").show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // Timeouts, connection failures and HTTP error statuses all end up here, with a
            // generic toast.
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Toast.makeText(LoginActivity.this, "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The empty-string prefix makes the value a String. The IMEI value falls back to
                // "" when no device id has been obtained.
                params.put("drivermobileno", "" + etmobile.getText().toString());
                params.put("driverpassword", "" + etpassword.getText().toString());
                params.put("firebasetoken", sessionManager.getfirebaseid());
                params.put("imeinumber", device_id == null ? "" : device_id);
                return params;
            }

        };

        // The 30-second timeout with zero retries gives exactly one attempt before
        // onErrorResponse; the backoff multiplier has no effect when no retry happens.
        RetryPolicy policy = new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringPostRequest.setRetryPolicy(policy);
        // Caching is switched off, so every login reaches the server.
        stringPostRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringPostRequest);


    }

    @Override

    public void onValidationFailed(List<ValidationError> errors) {
        // Each failing field gets an inline error on its EditText; a failure on any other kind of
        // view is shown as a toast.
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
     * Binds the views, wires the validator to this listener, opens the default SharedPreferences
     * and its editor, and builds the progress dialog used by userlogin.
     */
    public void initialise() {
        rlforgotpassword = (RelativeLayout) findViewById(R.id.rlforgotpassword);
        etmobile = (EditText) findViewById(R.id.etmobileno);
        etpassword = (EditText) findViewById(R.id.etpassword);
        btnlogin = (Button) findViewById(R.id.btnlogin);
        mValidator = new Validator(this);
        mValidator.setValidationListener(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Wraps the base context with Calligraphy so custom fonts apply to every view inflated by this
     * activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
