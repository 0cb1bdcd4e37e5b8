/*
 * Lets a driver ask for a password reset by mobile number. Tapping the send button runs Saripaar
 * validation over the annotated field, and only a pass reaches onValidationSucceeded. That method
 * posts the number to the server's forgot-password script through the app-wide Volley queue. The
 * JSON reply decides what happens next: success 1 shows a success dialog and closes the screen
 * after two seconds, any other value shows a not-registered error, and a network failure shows a
 * toast. Failed checks put their messages on the field itself.
 */
package com.Dorsanex.driver.Activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.Dorsanex.driver.Classes.MyApplication;
import com.Dorsanex.driver.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ForgotPasswordActivity extends AppCompatActivity implements Validator.ValidationListener {

    /**
     * Together the two rules demand exactly 10 characters. For input such as 98765 the length rule
     * fails, and onValidationFailed sets its message on the field.
     */
    @Length(max = 10, min = 10)
    @NotEmpty(message = "Please enter mobile number !", sequence = 2)
    EditText etmobile;

    Button btnsend;
    private Validator mValidator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        getSupportActionBar().setTitle("Forgot password");
        etmobile = (EditText) findViewById(R.id.etfmobileno);
        btnsend = (Button) findViewById(R.id.btnfsend);
        // The validator scans this activity's annotated fields, so it is built after etmobile is
        // looked up. Its listener callbacks are this activity's two validation methods.
        mValidator = new Validator(this);
        mValidator.setValidationListener(this);
        btnsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mValidator.validate();
            }
        });
    }

    @Override
    public void onValidationSucceeded() {
        // The full URL is the base from MyApplication.getserver() plus the fixed script path, so
        // changing the base moves this request too.
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, MyApplication.getserver() + "/admin/taxi/android_webservice/forgotpassword.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String stringResponse) {
                try {
                    JSONObject response = new JSONObject(stringResponse);
                    // getInt throws JSONException when the key is missing or not a number. That
                    // lands in the catch below, which only prints the stack trace and shows
                    // nothing to the user.
                    if (response.getInt("success") == 1) {
                        final SweetAlertDialog swe = new SweetAlertDialog(ForgotPasswordActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                        swe.setTitleText("Done..");
                        swe.setContentText("Password sent to your mobile number..!");
                        swe.show();
                        // The Handler is created on the main thread, so the dismissal and finish()
                        // run there 2000 ms after the dialog appears.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swe.dismissWithAnimation();
                                finish();
                            }
                        }, 2000);
                    } else {
                        new SweetAlertDialog(ForgotPasswordActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Oops..").setContentText("Mobile number not registered..!").show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ForgotPasswordActivity.this, "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("drivermobileno", etmobile.getText().toString());
                return params;
            }
        };
        // A 30000 ms timeout with 0 retries means a single attempt; a silent server reaches the
        // error listener's toast after about 30 seconds.
        stringPostRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringPostRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // getCollatedErrorMessage merges every failing rule for a view into one message. The cast
        // assumes each annotated view is an EditText, which holds because etmobile is the only
        // annotated field.
        for (ValidationError error : errors) {
            ((EditText) error.getView()).setError(error.getCollatedErrorMessage(this));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
