/*
 * Shows one ride's details, all read from the default SharedPreferences, and lets the driver track
 * or cancel that ride. onCreate binds the views and preferences, fills the screen through setdata,
 * wires the two buttons and records strDate. Cancelling runs as a chain: the cancel button calls
 * getreasons, which POSTs for reasons and fills the shared reasons list. It then opens
 * showreasons, whose spinner feeds cancelride after a confirmation. On success cancelride calls
 * sendnotification, clears the stored ride keys and returns to HomeActivity. The dialog, spreason
 * and reasons fields are shared by these steps, so their order matters.
 */
package com.Dorsanex.driver.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.Dorsanex.driver.Classes.MyApplication;
import com.Dorsanex.driver.Classes.StringsSpinnerAdapter;
import com.Dorsanex.driver.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RideDetailsActivity extends AppCompatActivity {

    /**
     * Each of these views is filled once by setdata from stored preference strings; the last three
     * show how the fare splits across cash, wallet and promocode.
     */
    TextView tvpickaddress, tvdropaddress, tvordertime, tvorderdistance, tvorderamount, tvcardetails, tvdrivername, tvpicktime, tvorderdatetime, tvorderid, tvcashi, tvwalleti, tvpromocodei;
    CircleImageView ivdriverimg;
    ImageView ivcarimage, ivorderstatus, ivstatmap;
    /**
     * btncancel and btncancelridedialog live in the reasons dialog, not in the activity layout, so
     * they stay null until showreasons has run at least once.
     */
    Button btncancelorder, btntrackride, btncancel, btncancelridedialog;
    AlertDialog.Builder alertDialogBuilder;
    /**
     * Kept as a field so that cancelride's success handler can close the reasons popup that
     * showreasons opened.
     */
    Dialog dialog;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    StringsSpinnerAdapter reasonadaptor;
    /**
     * Replaced by a new spinner each time showreasons builds a dialog; cancelride reads the
     * selection from whichever spinner was built last.
     */
    Spinner spreason;
    /**
     * Index 0 always holds the "Select Reason" placeholder, and the confirm handler compares
     * against that text to reject it.
     */
    List<String> reasons;
    /**
     * Set once at the end of onCreate, so the cancel request reports the time this screen was
     * opened, not the time of the cancel tap.
     */
    String strDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_details);
        // Must run before setdata because it assigns preferences and editor, which setdata and the
        // click handlers dereference.
        initialiseview();
        // Created before any click can reach getreasons, which clears and refills this same list.
        reasons = new ArrayList<>();

        setdata();
        btncancelorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getreasons();
            }
        });
        btntrackride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit writes synchronously, so the value is on disk before the delayed launch
                // of MapActivity below.
                editor.putString("onmap","ride").commit();
                final SweetAlertDialog sw = new SweetAlertDialog(RideDetailsActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                sw.setTitleText("Done..");
                sw.setContentText("Ride Track..!");
                sw.show();
                // The progress dialog stays up for 2000 ms before the map opens; this activity is
                // not finished, so back from the map returns here.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sw.dismiss();
                        startActivity(new Intent(RideDetailsActivity.this, MapActivity.class));
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                }, 2000);
            }
        });

        Calendar calendar = Calendar.getInstance();
        // Local time on a 24-hour clock with seconds; this string is sent as the datetime
        // parameter of the cancel request.
        SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        strDate = "" + mdformat.format(calendar.getTime());
    }

    /**
     * Fetches the cancel reasons and, if there is at least one, opens the reasons dialog and
     * attaches them to its spinner.
     */
    public void getreasons() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(RideDetailsActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setContentText("Getting Reasons");
        // The progress dialog cannot be dismissed by the user; only the response or error callback
        // closes it.
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
        // Cleared before the request and again in the response, so a repeated tap never stacks old
        // reasons.
        reasons.clear();
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, MyApplication.getserver() + "/admin/taxi/android_webservice/getreasons.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String stringResponse) {
                        pDialog.dismiss();
                        try {
                            JSONObject response = new JSONObject(stringResponse);
                            reasons.clear();
                            JSONArray jsonArray = response.getJSONArray("reasons");
                            // Added before the server entries, so real reasons start at index 1.
                            reasons.add("Select Reason");
                            // An empty array opens no dialog; the progress dialog just closes and
                            // nothing else is shown.
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject topObj = jsonArray.getJSONObject(i);
                                    String reason = topObj.getString("reason");

                                    reasons.add(reason);
                                }
                                // showreasons must run before the adapter is set because it
                                // creates spreason; the other order would hit a null spinner on
                                // the first call, or fill a spinner from an older dialog later.
                                showreasons();
                                reasonadaptor = new StringsSpinnerAdapter(RideDetailsActivity.this, reasons);
                                spreason.setAdapter(reasonadaptor);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing "reasons" or "reason" key is only
                            // logged, and no dialog appears.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Toast.makeText(RideDetailsActivity.this, "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };

        // 30-second timeout with zero retries, so each tap makes a single attempt; the backoff
        // multiplier has no effect with no retries.
        RetryPolicy policy = new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringPostRequest.setRetryPolicy(policy);
        // Caching is off so every tap fetches the current reason list.
        stringPostRequest.setShouldCache(false);

        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }

    /**
     * Builds the popup with the reason spinner and its two buttons; getreasons sets the spinner's
     * adapter after this returns.
     */
    private void showreasons() {
        final LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.spinnerdialog, null);
        alertDialogBuilder = new AlertDialog.Builder(this);

        dialog = new Dialog(this);
        // The title feature must be requested before setContentView, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the popup layout's own shape and margins show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(li.inflate(R.layout.spinnerdialog, null));
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.create();
        // Looked up on the dialog because these views belong to its content, not to the activity
        // layout.
        btncancel = (Button) dialog.findViewById(R.id.btncancel);
        btncancelridedialog = (Button) dialog.findViewById(R.id.btncancelride);
        spreason = (Spinner) dialog.findViewById(R.id.spreason);
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btncancelridedialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The warning dialog asks for confirmation first; the reason is only checked after
                // the driver confirms.
                final SweetAlertDialog sw = new SweetAlertDialog(RideDetailsActivity.this, SweetAlertDialog.WARNING_TYPE);
                sw.setTitleText("Are you sure,want to cancel ride?");
                sw.setConfirmText("Yes,Cancel!");
                sw.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sw.dismiss();
                        // If the placeholder is still selected, a toast appears and the reasons
                        // popup stays open so the driver can choose again.
                        if (spreason.getSelectedItem().toString().equals("Select Reason")) {
                            Toast.makeText(RideDetailsActivity.this, "Please Select Valid Reason", Toast.LENGTH_SHORT).show();
                        } else {
                            // cancelride reads the spinner selection later, when Volley builds the
                            // request body.
                            cancelride();
                        }
                    }
                });
                sw.show();
            }
        });

        spreason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        dialog.show();
    }

    /**
     * Posts the cancellation, then notifies the user, clears the stored ride keys and returns
     * home.
     */
    public void cancelride() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(RideDetailsActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        // Blocking progress dialog; only the response or error callback dismisses it.
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();

        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, MyApplication.getserver() + "/admin/taxi/android_webservice/cancelride.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {
                        pDialog.dismiss();
                        try {
                            JSONObject response = new JSONObject(stringResponse);
                            String success = response.getString("success");
                            // Only "1" counts as success; any other value closes the progress
                            // dialog with no message and leaves the stored ride state unchanged.
                            if (success.equals("1")) {
                                // Sent without waiting; its result does not affect the rest of
                                // this success path.
                                sendnotification(preferences.getString("userfirebaseid", ""), "Taxi order cancelled");
                                dialog.dismiss();
                                // Removes the ride's progress keys and sets completeride to "1";
                                // each commit writes synchronously before the home screen is
                                // started.
                                editor.remove("secondtime").commit();
                                editor.remove("orderaccepted").commit();
                                editor.putString("completeride", "1").commit();
                                editor.remove("totaltime").commit();
                                editor.remove("totaldistance").commit();
                                editor.remove("invisible").commit();
                                final SweetAlertDialog sw = new SweetAlertDialog(RideDetailsActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                                sw.setTitleText("Done..").setContentText("Order cancelled successfully..!").show();
                                // The success dialog shows for 2000 ms, then HomeActivity starts
                                // and finishAffinity closes this activity and the ones below it in
                                // the task.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivity(new Intent(RideDetailsActivity.this, HomeActivity.class));
                                        finishAffinity();
                                    }
                                }, 2000);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        Toast.makeText(RideDetailsActivity.this, "Could not connect", Toast.LENGTH_LONG).show();
                        Log.e("Volley", error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // getParams runs when the request body is built, so the reason is whatever the
                // spinner shows at that moment; a missing driverid or orderid is sent as an empty
                // string.
                Map<String, String> params = new HashMap<String, String>();
                params.put("driverid", preferences.getString("driverid", ""));
                params.put("orderid", preferences.getString("orderid", ""));
                params.put("reason", spreason.getSelectedItem().toString());
                // strDate is the timestamp taken in onCreate.
                params.put("datetime", strDate);

                return params;
            }
        };

        RetryPolicy policy = new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);

        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }

    /**
     * Asks the server to push msg to the given firebase id; the success value is parsed but
     * ignored, and only network errors reach the driver as a toast.
     */
    public void sendnotification(final String firebaseid, final String msg) {
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, MyApplication.getserver() + "/admin/taxi/android_webservice/SendNotificationtouser.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String stringResponse) {
                        try {
                            JSONObject response = new JSONObject(stringResponse);
                            String success = response.getString("success");
                            if (success.equals("1")) {

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(RideDetailsActivity.this, "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("body", msg);
                // An empty string is sent when no userfirebaseid was stored.
                params.put("firebaseid", firebaseid);
                return params;
            }
        };

        // Same single-attempt, uncached policy as the other requests in this class.
        RetryPolicy policy = new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);

        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }


    @Override
    public void onBackPressed() {
        // super finishes this activity; HomeActivity is then started as a new screen with the
        // reverse slide animation.
        super.onBackPressed();
        startActivity(new Intent(this, HomeActivity.class));
        overridePendingTransition(R.anim.push_out_left, R.anim.pull_in_right);
        finish();
    }

    /**
     * Fills every view from stored ride keys and sets the buttons and status image from
     * orderstatus.
     */
    public void setdata() {
        // When no pick time is stored, the booking time is shown in its place.
        if (preferences.getString("picktime", "").equals("")) {
            tvpicktime.setText("Pick up date: " + preferences.getString("orderdatetime", ""));
            editor.putString("picktime", "").commit();
        } else {
            tvpicktime.setText("Pick up date: " + preferences.getString("picktime", ""));
        }
        // Without an end point the static map shows one green start marker; otherwise it adds a
        // red end marker. size=350x150 with scale=2 requests a 700x300 image.
        if (preferences.getString("endlatitude", "").equals("")) {
            Picasso.with(this).load("http://maps.google.com/maps/api/staticmap?markers=color:green|" + preferences.getString("startlatitude", "")
                    + "," + preferences.getString("startlongitude", "") + "&size=350x150&scale=2").into(ivstatmap);
        } else {
            Picasso.with(this).load("http://maps.google.com/maps/api/staticmap?markers=color:green|" + preferences.getString("startlatitude", "") + "," + preferences.getString("startlongitude", "") + "&markers=color:red|"
                    + preferences.getString("endlatitude", "") + "," + preferences.getString("endlongitude", "") + "&size=350x150&scale=2").into(ivstatmap);
        }
        // The literal text "null" and an empty string both count as no username, and either shows
        // the scheduled message.
        if (!preferences.getString("username", "").equals("null") && !preferences.getString("username", "").equals("")) {
            tvdrivername.setText("Username : " + preferences.getString("username", ""));
        } else {
            tvdrivername.setText("Ride is scheduled.");
        }
        // cancel and decline disable both buttons and pick an image by canceltype; pending and
        // accept enable them; confirm and completed disable them. Any other status leaves the
        // buttons as the layout set them and sets no image.
        if (preferences.getString("orderstatus", "").equals("cancel") || preferences.getString("orderstatus", "").equals("decline")) {
            btntrackride.setEnabled(false);
            btncancelorder.setEnabled(false);
            if (preferences.getString("canceltype", "").equals("user")) {
                ivorderstatus.setBackground(getResources().getDrawable(R.drawable.cancelledbyuser));
            }
            if (preferences.getString("canceltype", "").equals("driver")) {
                ivorderstatus.setBackground(getResources().getDrawable(R.drawable.cancelledbydriver));
            }
        } else if (preferences.getString("orderstatus", "").equals("pending")) {
            btntrackride.setEnabled(true);
            btncancelorder.setEnabled(true);
            ivorderstatus.setBackground(getResources().getDrawable(R.drawable.schedule));
        } else if (preferences.getString("orderstatus", "").equals("confirm") || preferences.getString("orderstatus", "").equals("completed")) {
            btntrackride.setEnabled(false);
            btncancelorder.setEnabled(false);
            ivorderstatus.setBackground(getResources().getDrawable(R.drawable.cpmpleted));
        } else if (preferences.getString("orderstatus", "").equals("accept")) {
            btntrackride.setEnabled(true);
            btncancelorder.setEnabled(true);
            ivorderstatus.setBackground(getResources().getDrawable(R.drawable.accepted));
        }

        String imagename = MyApplication.getserver() + "/admin/taxi/vkg1/taxi_admin/assets/image/carimage/" + preferences.getString("carimagename", "");
        Glide.with(this)
                .load(imagename)
                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .into(ivcarimage);

        // The "0" default only applies when the key is absent; a stored empty string is handled
        // here and shown as 0.
        if (preferences.getString("amount", "0").equals("")) {
            tvorderamount.setText("₹ " + "0");
        } else {
            // Rounds up to whole rupees, e.g. "152.3" → 153; Double.parseDouble throws on
            // non-numeric text.
            tvorderamount.setText("₹ " + ((int) Math.ceil(Double.parseDouble(preferences.getString("amount", "0"))) + ""));
        }
        tvordertime.setText(preferences.getString("time", "0") + " Min");
        tvorderid.setText("Order Id : C" + preferences.getString("orderid", "0"));
        tvorderdatetime.setText("Booking Time : " + preferences.getString("orderdatetime", "0"));
        // An empty stored distance shows "0 Km"; any other text is shown as stored.
        if (!preferences.getString("distance", "0").equals("")) {
            tvorderdistance.setText(preferences.getString("distance", "0") + " Km");
        } else {
            tvorderdistance.setText("0 Km");
        }
        // Newlines become commas and ",null" pieces are removed, so "A\nnull" becomes "A,null" and
        // then "A".
        tvpickaddress.setText(preferences.getString("pickupaddress", "").replace("\n", ",").replace(",null", ""));
        if (preferences.getString("dropaddress", "").equals("")) {
            // INVISIBLE hides the drop address but keeps its space in the layout.
            tvdropaddress.setVisibility(View.INVISIBLE);
        } else {
            tvdropaddress.setText(preferences.getString("dropaddress", "").replace("\n", ",").replace(",null", ""));
        }
        // A color of "null" shows only the category; an empty color would still add the " - "
        // separator.
        if (!preferences.getString("carcolor", "").equals("null")) {
            tvcardetails.setText(preferences.getString("catname", "") + " - " + preferences.getString("carcolor", ""));
        } else {
            tvcardetails.setText(preferences.getString("catname", ""));
        }
        tvcashi.setText("Cash \n₹ " + preferences.getString("cashi", ""));
        tvwalleti.setText("Wallet \n₹ " + preferences.getString("walleti", ""));
        tvpromocodei.setText("Promocode \n₹ " + preferences.getString("promocodei", ""));

    }

    /**
     * Must run first: it sets preferences and editor and binds every activity-layout view that
     * setdata and the listeners use.
     */
    public void initialiseview() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        // getSupportActionBar returns null under a theme without an action bar, and setTitle would
        // then throw.
        getSupportActionBar().setTitle("Ride details");
        tvpickaddress = (TextView) findViewById(R.id.tvpickaddress);
        tvdropaddress = (TextView) findViewById(R.id.tvdropaddress);
        tvordertime = (TextView) findViewById(R.id.tvordertime);
        tvorderdistance = (TextView) findViewById(R.id.tvorderdistance);
        tvorderamount = (TextView) findViewById(R.id.tvorderamount);
        tvcardetails = (TextView) findViewById(R.id.tvcardetails);
        ivcarimage = (ImageView) findViewById(R.id.ivcarimage);
        ivstatmap = (ImageView) findViewById(R.id.ivstamap);
        tvdrivername = (TextView) findViewById(R.id.tvdrivername);
        ivorderstatus = (ImageView) findViewById(R.id.ivorderstatus);
        btncancelorder = (Button) findViewById(R.id.btncancelorder);
        btntrackride = (Button) findViewById(R.id.btntrackride);
        tvpicktime = (TextView) findViewById(R.id.tvpicktime);
        tvorderdatetime = (TextView) findViewById(R.id.tvorderdatetime);
        tvorderid = (TextView) findViewById(R.id.tvorderid);
        tvcashi = (TextView) findViewById(R.id.tvcashi);
        tvwalleti = (TextView) findViewById(R.id.tvwalleti);
        tvpromocodei = (TextView) findViewById(R.id.tvpromocodei);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply custom fonts to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
