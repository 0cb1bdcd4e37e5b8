/*
 * Shows a driver the order currently offered to them and lets them accept or decline it. When the
 * view is created, every 10 seconds through a self-restarting timer, and on each local
 * "Live_ORDER_REFRESH" broadcast, it polls the server for the order type unless the stored
 * "orderaccepted" flag is "1". It then fetches a regular or outstation order, copies its fields
 * into the default SharedPreferences and fills the order card. Accepting posts "accept", stores
 * the route and the acceptance flag, notifies the passenger, requests a confirmation SMS and opens
 * MapActivity. Declining loads reasons into a spinner dialog, posts the chosen reason to the
 * cancel service, then posts "decline".
 */
package com.Dorsanex.driver.Fragments;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.Dorsanex.driver.Activity.MapActivity;
import com.Dorsanex.driver.Classes.LocationService;
import com.Dorsanex.driver.Classes.MyApplication;
import com.Dorsanex.driver.Classes.StringsSpinnerAdapter;
import com.Dorsanex.driver.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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

/**
 * The default SharedPreferences act as the store shared with other screens: this fragment writes
 * the order details there and reads driver identity, "orderaccepted" and "otp" from it.
 */
public class OrderFragment extends Fragment {
    /**
     * Views of the order card, bound in initialiseview; setdata and setdataoutstation fill them,
     * and each uses a different subset of the package and depart-time views.
     */
    TextView tvorderid,tvusername,tvmobileno,tvfrom,tvto,tvdate,tvdist,tvamount,tvpackage,tvselectedpackage,tvdeparttime;
    /**
     * Values of the current order, assigned when getorder parses a server response and then also
     * committed to preferences under mostly the same key names.
     */
    String userfirebaseid,userid,orderdatetime
            ,username,usermobileno,useremail,extrakmcharge,extrahrcharge,wallet,nightcharge,category,subcategory,promocode,promocoders,otp;
    Button btndecline,btncancel,btncancelridedialog;
    Button btnaccept;
    /**
     * The start and end coordinates here are written to preferences again by responseorder after
     * an accept, so they must already hold the loaded order's values at that point; only getorder
     * assigns endlatitude and endlongitude.
     */
    String pickupaddress,dropaddress,distance,amount,orderid,startlatitude,startlongitude,endlatitude,endlongitude,package1,packagecost,packageid;
    /**
     * Assigned in initialiseview, which onCreateView calls first, so every later method can rely
     * on both being non-null.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    CardView cvorder;
    LinearLayout llemptyresult,llcat,llpackage;
    StringsSpinnerAdapter reasonadaptor;
    Spinner spreason;
    Dialog dialog;
    AlertDialog.Builder alertDialogBuilder;
    /**
     * Reason texts for the decline spinner; getreasons always puts the placeholder "Select Reason"
     * at index 0, which the cancel confirmation checks for.
     */
    List<String> reasons;
    /**
     * Timestamp taken once in onCreateView, so cancelride sends the time the view was built rather
     * than the time of cancelling.
     */
    String strDate;
    /**
     * Ten-second timer whose onFinish starts it again, which turns it into a repeating poll.
     */
    CountDownTimer ctrefresh;
    /**
     * A new instance is created on every onResume and unregistered in onPause.
     */
    MyReceiver receiver;
    /**
     * Runs the same check as the timer: if an order is already accepted it only marks "secondtime"
     * as "1" in preferences, otherwise it asks the server for a new order. MyReceiver calls it
     * when the refresh broadcast arrives.
     */
    public void refresh()
    {
        // The flag is a string; any value other than "1", including the missing-key default "0",
        // leads to a new poll.
        if (preferences.getString("orderaccepted", "0").equals("1"))
        {
            editor.putString("secondtime", "1").commit();
        }
        else{
            getordertype();
        }
        Log.i("Refresh","YES");
    }

    /**
     * Android recreates fragments through this no-argument constructor, so it has to stay public
     * and empty.
     */
    public OrderFragment() {
        // Required empty public constructor
    }


    /**
     * Unregistering here pairs with the registration in onResume, so broadcasts only trigger
     * refresh while the fragment is in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }
    /**
     * The filter matches only the "Live_ORDER_REFRESH" action, and LocalBroadcastManager delivers
     * only intents sent inside this app process.
     */
    @Override
    public void onResume() {
        super.onResume();
        receiver = new MyReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("Live_ORDER_REFRESH"));
    }
    /**
     * Stops the pending tick of the polling timer when the view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ctrefresh.cancel();
    }

    /**
     * Binds the views, runs a first order check, wires the accept and decline buttons, makes sure
     * LocationService is running, fills the navigation header with driver details from preferences
     * and starts the 10-second polling timer.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_order, container, false);
        // Must run before anything below, because it creates the preferences and editor that the
        // order check reads.
        initialiseview(rootView);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Your Order");
        // Created before any network call so getreasons can clear and refill it.
        reasons=new ArrayList<>();

        // The first check runs right away, so the card can fill without waiting for the timer's
        // first 10 seconds.
        if (preferences.getString("orderaccepted", "0").equals("1"))
        {
            editor.putString("secondtime", "1").commit();
        }
        else{
            getordertype();
        }

        // Accepting asks for confirmation first; only the confirm button of the warning dialog
        // sends the "accept" response.
        btnaccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SweetAlertDialog sw = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                sw.setTitleText("Are you sure,want to confirm ride?");
                sw.setConfirmText("Yes,Confirm!");
                sw.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sw.dismissWithAnimation();
                        responseorder("accept");
                    }
                });
                sw.show();

            }

        });
        // Decline does not reject straight away: it loads the reasons, and the dialog that follows
        // leads to cancelride and then responseorder("decline").
        btndecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getreasons();
            }
        });

        // Starts the service only when the scan of running services does not find it, so returning
        // to this screen does not start it again.
        if (!isMyServiceRunning(getActivity())) {
        getActivity().startService(new Intent(getActivity(), LocationService.class));
    }
        // Formats the current time as, for example, "2020-01-31 14:05:09" for the datetime
        // parameter of cancelride.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        strDate = "" + mdformat.format(c.getTime());
        // Assumes the host activity's layout holds a NavigationView with id nav_view; header 0 is
        // the first header view.
        NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
        View header = navigationView.getHeaderView(0);
        TextView tvdrivername = (TextView) header.findViewById(R.id.tvdrivername);
        tvdrivername.setText(preferences.getString("drivername",""));
        TextView tvdrivermobileno = (TextView) header.findViewById(R.id.tvdrivermobileno);
        tvdrivermobileno.setText(preferences.getString("drivermobileno",""));
        CircleImageView ivdriverimage=(CircleImageView) header.findViewById(R.id.ivdriverimage);
        // The image address is the server base, a fixed folder path and the file name stored under
        // "driverimage"; an empty stored name leaves just the folder path.
        Picasso.with(getActivity()).load(MyApplication.getserver() + "/admin/taxi/vkg1/taxi_admin/assets/image/driverimages/"+preferences.getString("driverimage","")).into(ivdriverimage);


        // 10000 ms total with 1000 ms ticks; onTick does nothing, so the only effect is the
        // onFinish check every 10 seconds.
        ctrefresh = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {

            }
            // Same logic as refresh: skip polling when an order has already been accepted,
            // otherwise fetch the order type.
            public void onFinish() {
                if (preferences.getString("orderaccepted", "0").equals("1"))
                {
                    editor.putString("secondtime", "1").commit();
                }
                else{
                    getordertype();
                }
                // Restarting from onFinish is what makes the timer repeat; without it the check
                // would run only once after 10 seconds.
                ctrefresh.start();
            }
        }.start();

        return rootView;
    }

    /**
     * Shows a blocking progress dialog, posts an empty parameter map to the reasons service and,
     * when the reply holds at least one reason, opens the reason dialog with the placeholder plus
     * the server's reasons.
     */
    public void getreasons()
    {
        final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
        // The request body is empty; the service is asked for the whole reason list.
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST,  MyApplication.getserver() + "/admin/taxi/android_webservice/getreasons.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {
                        pDialog.dismissWithAnimation();
                        try {
                            // Clearing first keeps reasons from a previous decline attempt from
                            // stacking up in the list.
                            reasons.clear();
                            JSONObject response = new JSONObject(stringResponse);
                            JSONArray jsonArray = response.getJSONArray("reasons");
                            // Index 0 is the placeholder that the cancel confirmation rejects.
                            reasons.add("Select Reason");
                            // With an empty "reasons" array no dialog appears at all, so the
                            // decline button then has no visible effect beyond the progress
                            // dialog.
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String  message = jsonArray.getJSONObject(i).getString("reason");
                                    reasons.add(message);
                                }
                                // showreasons must run before the adapter is set, because it is
                                // what looks up spreason inside the new dialog; setting the
                                // adapter first would use a spinner that is null or left over from
                                // an earlier dialog.
                                showreasons();
                                reasonadaptor = new StringsSpinnerAdapter(getActivity(), reasons);
                                spreason.setAdapter(reasonadaptor);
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
                        Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                        Log.e("Volley", error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        // 30000 ms timeout and 0 retries, so a slow or failed request fails once and is not
        // resent.
        RetryPolicy policy = new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }

    /**
     * Builds a fresh untitled dialog with a transparent window from the spinnerdialog layout and
     * binds its cancel button, cancel-ride button and reason spinner into fields that getreasons
     * and cancelride then use.
     */
    private void showreasons() {
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.spinnerdialog, null);
        alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // A new dialog is made on every call, so the dialog field always refers to the latest one.
        dialog = new Dialog(getActivity());
        // requestFeature has to be called before setContentView, which is why the no-title feature
        // is set here first.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The buttons and spinner below are looked up in this separate inflation, the one the
        // dialog shows, not in promptsView.
        dialog.setContentView(li.inflate(R.layout.spinnerdialog, null));
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.create();
        // findViewById on the dialog works because setContentView has already been called.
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
                final SweetAlertDialog sw = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                sw.setTitleText("Are you sure,want to cancel ride?");
                sw.setConfirmText("Yes,Cancel!");
                sw.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Compares the selected text with the placeholder; if it is still chosen,
                        // a toast appears and both dialogs stay open so the driver can pick again.
                        if (spreason.getSelectedItem().toString().equals("Select Reason"))
                        {
                            Toast.makeText(getActivity(),"Please Select Valid Reason",Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            // Closes the reason dialog and the confirmation before the cancel
                            // request starts, so the progress dialog of cancelride is not covered.
                            dialog.dismiss();
                            sw.dismissWithAnimation();
                            cancelride();
                        }
                    }
                });
                sw.show();

            }
        });



        // The listener does nothing; the selection is read directly from the spinner when the
        // cancel is confirmed and when cancelride builds its parameters.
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
     * Posts the driver id, stored order id, chosen reason and strDate to the cancel service. On
     * "success" equal to "1" it notifies the passenger, shows a toast and then reports "decline"
     * through responseorder.
     */
    public void cancelride() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, MyApplication.getserver() + "/admin/taxi/android_webservice/cancelride.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {
                        pDialog.dismissWithAnimation();
                        try {
                            JSONObject jsonObject = new JSONObject(stringResponse);
                            // Any other value of "success" only closes the progress dialog,
                            // leaving the order card as it is.
                            if (jsonObject.getString("success").equals("1")) {
                                sendnotification(preferences.getString("userfirebaseid",""),"Taxi order cancelled");
                                Toast.makeText(getActivity(), "Order cancelled successfully", Toast.LENGTH_SHORT).show();
                                // Runs only after a successful cancel, so a declined order always
                                // carries a reason on the server first.
                                responseorder("decline");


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
                        Log.e("Volley", error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("driverid", preferences.getString("driverid",""));
                params.put("orderid", preferences.getString("orderid",""));
                // Reads the spinner's current text, which the confirm handler has already checked
                // is not the placeholder.
                params.put("reason", spreason.getSelectedItem().toString());
                // strDate was set when the view was created, not at the moment of cancelling.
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
     * Sends a message to the passenger through the server's notification service, using the token
     * stored under "userfirebaseid". It never blocks the screen and reports failures only to the
     * log.
     */
    public void sendnotification(final String firebaseid, final String msg) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, MyApplication.getserver() + "/admin/taxi/android_webservice/SendNotificationtouser.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The parsed reply is not used; parsing only logs a reply that is not
                        // JSON.
                        try {
                            JSONObject jsonobject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Volley", error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("body", msg);
                params.put("firebaseid", firebaseid);
                return params;
            }
        };
        RetryPolicy policy = new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        postRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(postRequest);
    }
    /**
     * Scans every running service the ActivityManager reports, with Integer.MAX_VALUE as the
     * limit, and compares each class name with LocationService's full class name.
     */
    private boolean isMyServiceRunning(Context mContext) {
        ActivityManager manager = (ActivityManager)  mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningServices may list only a subset of services on newer Android versions, so a
        // false result here means not found in that list.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices( Integer.MAX_VALUE)) {
            if (LocationService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Posts the loaded order id and the given status, either "accept" or "decline", to the
     * order-response service. On success with "accept" it hands the order to the map screen; in
     * every parsed reply it hides the card and shows the empty view.
     */
    public void responseorder(final String status) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, MyApplication.getserver() + "/admin/taxi/android_webservice/responseorder.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {
                        pDialog.dismissWithAnimation();
                        try {
                            JSONObject jsonObject = new JSONObject(stringResponse);
                            // On "success" equal to "1" the accept branch runs; a decline or a
                            // reply with any other value ends with the card hidden.
                            if (jsonObject.getString("success").equals("1")) {

                                // The order id sent comes from the orderid field, so an order must
                                // have been loaded by getorder or getoutstationorder before this
                                // is called.
                                if(status.equals("accept")) {
                                    editor.remove("ridestatus").commit();
                                    sendnotification(preferences.getString("userfirebaseid",""),"Your order accepted..ride on the way");
                                    sendconfirmsms();
                                    // The coordinates come from the fields set by the last order
                                    // fetch; passing null to putString removes the key, which is
                                    // what happens for end coordinates that were never assigned.
                                    editor.putString("startlatitude", startlatitude).commit();
                                    editor.putString("startlongitude", startlongitude).commit();
                                    editor.putString("endlatitude", endlatitude).commit();
                                    editor.putString("endlongitude", endlongitude).commit();
                                    // Setting this flag to "1" is what makes refresh and the timer
                                    // stop polling for new orders.
                                    editor.putString("orderaccepted", "1").commit();
                                    editor.remove("ridestatus").commit();
                                    // Starts MapActivity and then finishAffinity closes this
                                    // activity and all activities below it in the same task, so
                                    // the map screen becomes the root.
                                    getActivity().startActivity(new Intent(getActivity(), MapActivity.class));
                                    // The notification and SMS requests were already queued above
                                    // and run on the application's queue after this activity is
                                    // finished.
                                    getActivity().finishAffinity();


                                }

                                // Also runs after an accept, on the view of the activity being
                                // finished.
                                cvorder.setVisibility(View.INVISIBLE);
                                llemptyresult.setVisibility(View.VISIBLE);


                            } else {
                                cvorder.setVisibility(View.INVISIBLE);
                                llemptyresult.setVisibility(View.VISIBLE);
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
                        Log.e("Volley", error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Uses the orderid field rather than the preferences copy; both are set together
                // in the order fetch.
                params.put("orderid", orderid);
                params.put("status", status);


                return params;
            }
        };
        RetryPolicy policy = new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }


    /**
     * Asks the server to send the passenger a confirmation SMS with driver, car and OTP details,
     * all read from preferences that the order fetch and earlier screens wrote.
     */
    public void sendconfirmsms() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, MyApplication.getserver() + "/admin/taxi/android_webservice/smsconfirmorder.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonobject = new JSONObject(response);

                        } catch (JSONException e) {

                            // Uses the application instance as the toast context because the
                            // calling activity may already be finished by finishAffinity in
                            // responseorder.
                            Toast.makeText(MyApplication.getInstance(), " " + e, Toast.LENGTH_SHORT).show();

                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(MyApplication.getInstance(), "Check Internet Connection first then try again ", Toast.LENGTH_SHORT).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", preferences.getString("userid",""));
                params.put("usermobileno", preferences.getString("usermobileno",""));
                params.put("drivername", preferences.getString("drivername",""));
                params.put("drivermobileno", preferences.getString("drivermobileno",""));
                params.put("carname", preferences.getString("carnamemsg",""));
                params.put("carcolor", preferences.getString("carcolormsg",""));
                params.put("carno", preferences.getString("carno",""));
                // The OTP committed by the order fetch is sent under the parameter name
                // "randomnumber".
                params.put("randomnumber", "" + preferences.getString("otp",""));


                return params;
            }
        };


        // 60000 ms timeout, twice the other requests, still with 0 retries.
        final RetryPolicy policy = new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        postRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(postRequest);
    }

    /**
     * Posts the driver id and car number to the order-type service and, for each entry in the
     * "ordertype" array, fetches an outstation order when its category is "Outstation" or a
     * regular order otherwise.
     */
    private void getordertype() {
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, MyApplication.getserver() + "/admin/taxi/android_webservice/getordertype.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {
                        Log.i("Response",stringResponse);
                        try {
                            JSONObject response = new JSONObject(stringResponse);
                            JSONArray jsonArray = response.getJSONArray("ordertype");
                            // One fetch is started for each entry, so an array with two entries
                            // starts two requests that each fill the same card.
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // The comparison is exact and case-sensitive, so "outstation"
                                    // would go to getorder.
                                    if (jsonArray.getJSONObject(i).getString("category").equals("Outstation")) {
                                        getoutstationorder();
                                    }
                                    else
                                    {
                                        getorder();
                                    }

                                }

                            } else {
                                // An empty array uses GONE for the card, while the fetch methods
                                // use INVISIBLE; either way the empty view is shown.
                                cvorder.setVisibility(View.GONE);
                                llemptyresult.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Volley", error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("driverid", preferences.getString("driverid",""));
                params.put("carno", preferences.getString("carno",""));
                return params;
            }
        };
        RetryPolicy policy = new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }

    /**
     * Posts the driver id and car number to the regular order service, copies every field of each
     * returned order into the fields and preferences, shows the card and fills it through setdata.
     */
    private void getorder() {
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST,  MyApplication.getserver() + "/admin/taxi/android_webservice/getorder.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {
                        Log.i("Response",stringResponse);
                        try {
                            JSONObject response = new JSONObject(stringResponse);
                            JSONArray jsonArray = response.getJSONArray("order");
                            if (jsonArray.length() > 0) {
                                // Each pass overwrites the same fields, keys and views, so with
                                // several orders the last one in the array is what stays shown and
                                // stored.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    orderid = jsonArray.getJSONObject(i).getString("orderid");
                                    userid = jsonArray.getJSONObject(i).getString("userid");
                                    pickupaddress = jsonArray.getJSONObject(i).getString("pickupaddress");
                                    dropaddress = jsonArray.getJSONObject(i).getString("dropaddress");
                                    startlatitude = jsonArray.getJSONObject(i).getString("startlatitude");
                                    startlongitude = jsonArray.getJSONObject(i).getString("startlongitude");
                                    endlatitude = jsonArray.getJSONObject(i).getString("endlatitude");
                                    endlongitude = jsonArray.getJSONObject(i).getString("endlongitude");
                                    distance = jsonArray.getJSONObject(i).getString("distance");
                                    amount = jsonArray.getJSONObject(i).getString("amount");
                                    orderdatetime = jsonArray.getJSONObject(i).getString("orderdatetime");
                                    username = jsonArray.getJSONObject(i).getString("username");
                                    usermobileno = jsonArray.getJSONObject(i).getString("usermobileno");
                                    useremail = jsonArray.getJSONObject(i).getString("useremail");
                                    userfirebaseid = jsonArray.getJSONObject(i).getString("firebasetoken");
                                    packageid = jsonArray.getJSONObject(i).getString("packageid");
                                    package1 = jsonArray.getJSONObject(i).getString("package");
                                    packagecost = jsonArray.getJSONObject(i).getString("packagecost");
                                    extrakmcharge = jsonArray.getJSONObject(i).getString("extrakmcharge");
                                    extrahrcharge = jsonArray.getJSONObject(i).getString("extrahrcharge");
                                    nightcharge = jsonArray.getJSONObject(i).getString("nightcharge");
                                    category = jsonArray.getJSONObject(i).getString("category");
                                    subcategory = jsonArray.getJSONObject(i).getString("subcategory");
                                    promocode = jsonArray.getJSONObject(i).getString("promocode");
                                    promocoders = jsonArray.getJSONObject(i).getString("promocoders");
                                    wallet = jsonArray.getJSONObject(i).getString("wallet");
                                    otp = jsonArray.getJSONObject(i).getString("otp");

                                    // Each commit writes synchronously; the keys written here are
                                    // what the map and later screens read for the active order.
                                    editor.putString("orderid", orderid).commit();
                                    editor.putString("userid", userid).commit();
                                    editor.putString("pickaddress", pickupaddress).commit();
                                    editor.putString("dropaddress", dropaddress).commit();
                                    editor.putString("startlatitude", startlatitude).commit();
                                    editor.putString("startlongitude", startlongitude).commit();
                                    editor.putString("endlatitude", endlatitude).commit();
                                    editor.putString("endlongitude", endlongitude).commit();
                                    editor.putString("distance", distance).commit();
                                    editor.putString("orderdatetime", orderdatetime).commit();
                                    editor.putString("amount", amount).commit();
                                    // The same amount is stored twice, under "amount" and
                                    // "amountgenerate".
                                    editor.putString("amountgenerate", amount).commit();
                                    editor.putString("username", username).commit();
                                    editor.putString("useremail", useremail).commit();
                                    editor.putString("usermobileno", usermobileno).commit();
                                    editor.putString("userfirebaseid", userfirebaseid).commit();
                                    editor.putString("packageid", packageid).commit();
                                    editor.putString("package", package1).commit();
                                    editor.putString("packagecost", packagecost).commit();
                                    editor.putString("extrakmcharge", extrakmcharge).commit();
                                    editor.putString("extrahrcharge", extrahrcharge).commit();
                                    editor.putString("nightcharge", nightcharge).commit();
                                    editor.putString("category", category).commit();
                                    editor.putString("subcategory", subcategory).commit();
                                    editor.putString("promocode", promocode).commit();
                                    editor.putString("promocoders", promocoders).commit();
                                    editor.putString("wallet", wallet).commit();
                                    editor.putString("otp", otp).commit();


                                    // Shows the card before filling it; the empty view is made
                                    // INVISIBLE, which keeps its space in the layout.
                                    cvorder.setVisibility(View.VISIBLE);
                                    llemptyresult.setVisibility(View.INVISIBLE);
                                    // Most arguments are passed through to setdata even though
                                    // setdata only shows some of them.
                                    setdata(orderid, userid, pickupaddress, dropaddress, startlatitude, startlongitude, endlatitude, endlongitude, distance, amount, orderdatetime, username, usermobileno,
                                            useremail,packageid,package1,packagecost,extrakmcharge,extrahrcharge,nightcharge,category,subcategory);

                                }

                            } else {
                                cvorder.setVisibility(View.INVISIBLE);
                                llemptyresult.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Volley", error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("driverid", preferences.getString("driverid",""));
                params.put("carno", preferences.getString("carno",""));
                return params;
            }
        };
        RetryPolicy policy = new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }

    /**
     * Fetches an outstation order for the same driver and car, stores its fields including per-day
     * charges and depart time in preferences, shows the card and fills it through
     * setdataoutstation.
     */
    private void getoutstationorder() {
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, MyApplication.getserver() + "/admin/taxi/android_webservice/getoutstationorder.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {
                        Log.i("Response",stringResponse);
                        try {
                            JSONObject response = new JSONObject(stringResponse);
                            JSONArray jsonArray = response.getJSONArray("order");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    orderid = jsonArray.getJSONObject(i).getString("orderid");
                                    userid = jsonArray.getJSONObject(i).getString("userid");
                                    pickupaddress = jsonArray.getJSONObject(i).getString("pickupaddress");
                                    dropaddress = jsonArray.getJSONObject(i).getString("dropaddress");
                                    startlatitude = jsonArray.getJSONObject(i).getString("startlatitude");
                                    startlongitude = jsonArray.getJSONObject(i).getString("startlongitude");
                                    distance = jsonArray.getJSONObject(i).getString("distance");
                                    amount = jsonArray.getJSONObject(i).getString("amount");
                                    orderdatetime = jsonArray.getJSONObject(i).getString("orderdatetime");
                                    username = jsonArray.getJSONObject(i).getString("username");
                                    usermobileno = jsonArray.getJSONObject(i).getString("usermobileno");
                                    useremail = jsonArray.getJSONObject(i).getString("useremail");
                                    userfirebaseid = jsonArray.getJSONObject(i).getString("firebasetoken");
                                    packageid = jsonArray.getJSONObject(i).getString("packageid");
                                    // These are local variables, so the same-named fields such as
                                    // category and extrakmcharge keep the values from the last
                                    // regular order.
                                    String name = jsonArray.getJSONObject(i).getString("package");
                                    String subcategory = jsonArray.getJSONObject(i).getString("subcategory");
                                    String perdaycharge = jsonArray.getJSONObject(i).getString("perdaycharge");
                                    String minkmperday = jsonArray.getJSONObject(i).getString("minkmperday");
                                    String extrakmcharge = jsonArray.getJSONObject(i).getString("extrakmcharge");
                                    String category = jsonArray.getJSONObject(i).getString("category");
                                    String driverchargeperday = jsonArray.getJSONObject(i).getString("driverchargeperday");
                                    String departtime = jsonArray.getJSONObject(i).getString("departtime");

                                    String OTP = jsonArray.getJSONObject(i).getString("otp");

                                    // Unlike getorder, no end coordinates are read or stored here,
                                    // while per-day charges, minimum km per day, driver charge and
                                    // depart time are.
                                    editor.putString("orderid", orderid).commit();
                                    editor.putString("userid", userid).commit();
                                    editor.putString("pickaddress", pickupaddress).commit();
                                    editor.putString("dropaddress", dropaddress).commit();
                                    editor.putString("startlatitude", startlatitude).commit();
                                    editor.putString("startlongitude", startlongitude).commit();
                                    editor.putString("distance", distance).commit();
                                    editor.putString("orderdatetime", orderdatetime).commit();
                                    editor.putString("amount", amount).commit();
                                    editor.putString("amountgenerate", amount).commit();
                                    editor.putString("username", username).commit();
                                    editor.putString("usermobileno", usermobileno).commit();
                                    editor.putString("userfirebaseid", userfirebaseid).commit();
                                    editor.putString("packageid", packageid).commit();
                                    editor.putString("package", name).commit();
                                    editor.putString("subcategory", subcategory).commit();
                                    editor.putString("perdaycharge", perdaycharge).commit();
                                    editor.putString("minkmperday", minkmperday).commit();
                                    editor.putString("category", category).commit();
                                    editor.putString("extrakmcharge", extrakmcharge).commit();
                                    editor.putString("driverchargeperday", driverchargeperday).commit();
                                    editor.putString("departtime", departtime).commit();
                                    editor.putString("otp", OTP).commit();

                                    // Same visibility switch as in getorder: card visible, empty
                                    // view invisible.
                                    cvorder.setVisibility(View.VISIBLE);
                                    llemptyresult.setVisibility(View.INVISIBLE);
                                    setdataoutstation(orderid, userid, pickupaddress, dropaddress, distance, amount, orderdatetime, username, usermobileno,
                                            useremail, packageid, name,extrakmcharge, category, departtime);

                                }

                            } else {
                                cvorder.setVisibility(View.INVISIBLE);
                                llemptyresult.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Volley", error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("driverid", preferences.getString("driverid",""));
                params.put("carno", preferences.getString("carno",""));


                return params;
            }
        };
        RetryPolicy policy = new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }


    /**
     * Fills the card for an outstation order; it always shows the package row, package name and
     * depart time, and leaves llcat untouched.
     */
    public void setdataoutstation(String orderid1, String userid1, String pickupaddress1,String dropaddress1, String distance1, String amount1,
                     String orderdatetime1,String username1,String usermobileno1,String useremail1,String packageid1,String package1,
                                  String extrakmcharge,String category,String departtime)
    {


        // Turns on the views that setdata hides, since a card filled by setdata earlier would
        // otherwise keep them hidden.
        llpackage.setVisibility(View.VISIBLE);
        tvdeparttime.setVisibility(View.VISIBLE);
        tvpackage.setVisibility(View.VISIBLE);
        tvorderid.setText("Order ID : C" +orderid1);
        tvusername.setText("Passenger Name: "+username1);
        tvmobileno.setText("Mobile No: "+usermobileno1);
        // Line breaks become commas so the address fits one line, for example "12 Main St\nTown"
        // turns into "12 Main St,Town".
        String newpickup=pickupaddress1.replace("\n",",");
        tvfrom.setText("From : " +newpickup);
        tvto.setText("To : " +dropaddress1);
        tvdate.setText("Order Date and Time: " +orderdatetime1);
        // An empty distance is shown as "0 Km"; any other text, even non-numeric, is shown as
        // given followed by " Km".
        if (!distance1.equals(""))
        {
            tvdist.setText("Distance : "+distance1+" Km");
        }
        else{
            tvdist.setText("Distance : " +"0 Km");
        }

        tvamount.setText("Amount : \u20b9 " +amount1);
        tvpackage.setText("package  :  "+package1);
        tvdeparttime.setText("Depart time  :  "+departtime);

    }

    /**
     * Fills the card for a regular order. A package id of "0" or "" shows the category row and
     * hides the package row, any other id does the reverse, and the outstation-only views are
     * hidden.
     */
    public void setdata(String orderid1, String userid1, String pickupaddress1,String dropaddress1, String startlatitude1,String startlongitude1, String endlatitude1,
                        String endlongitude1, String distance1, String amount1,
                        String orderdatetime1,String username1,String usermobileno1,String useremail1,String packageid1,String package1,String packagecost1
            ,String extrakmcharge1,String extrahrcharge1,String nightcharge1,String category1,String subcategory1) {

            // For example packageid "0" gives llcat VISIBLE and llpackage GONE, while "5" gives
            // llcat GONE and llpackage VISIBLE; a null packageid would throw here.
            if (packageid1.equals("0") || packageid1.equals("")) {
                llcat.setVisibility(View.VISIBLE);
                llpackage.setVisibility(View.GONE);
            } else {
                llcat.setVisibility(View.GONE);
                llpackage.setVisibility(View.VISIBLE);

            }
            // Hides the two views that only setdataoutstation shows, so they do not remain from an
            // outstation order shown before.
            tvdeparttime.setVisibility(View.GONE);
            tvpackage.setVisibility(View.GONE);
       tvorderid.setText("Order ID : C" +orderid1);
        tvusername.setText("Passenger Name: "+username1);
        tvmobileno.setText("Mobile No: "+usermobileno1);
        String newpickup=pickupaddress1.replace("\n",",");
        tvfrom.setText("From : " +newpickup);
        tvto.setText("To : " +dropaddress1);
        tvdate.setText("Date and Time: " +orderdatetime1);
        if (!distance1.equals(""))
        {
            tvdist.setText("Distance : "+distance1+" Km");
        }
        else{
            tvdist.setText("Distance : " +"0 Km");
        }

        tvamount.setText("Amount : \u20b9 " +amount1);
        // The package name goes to tvselectedpackage here, while setdataoutstation uses tvpackage.
        tvselectedpackage.setText("package  :  "+package1);

    }

    /**
     * Binds the card views from the inflated layout and sets the starting state: the card hidden
     * and the empty view shown until an order arrives.
     */
    public void initialiseview(View view)
    {
        // Creates the default preferences and one shared editor that every method of the fragment
        // uses to commit its values.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor=preferences.edit();
        tvorderid=(TextView)view.findViewById(R.id.tvorderid);
        tvusername=(TextView)view.findViewById(R.id.tvusername);
        tvmobileno=(TextView)view.findViewById(R.id.tvmobileno);
        tvfrom=(TextView)view.findViewById(R.id.tvfrom);
        tvto=(TextView)view.findViewById(R.id.tvto);
        tvdate=(TextView)view.findViewById(R.id.tvdate);
        tvdist=(TextView)view.findViewById(R.id.tvdist);
        tvamount=(TextView)view.findViewById(R.id.tvamount);
        tvselectedpackage=(TextView)view.findViewById(R.id.tvselectedpackage);
        btndecline=(Button)view.findViewById(R.id.btndecline);
        btnaccept=(Button)view.findViewById(R.id.btnaccept);
        cvorder=(CardView)view.findViewById(R.id.cvorder);
        llemptyresult=(LinearLayout)view.findViewById(R.id.llemptyresult);
        llcat=(LinearLayout)view.findViewById(R.id.llcat);
        llpackage=(LinearLayout)view.findViewById(R.id.llpackage);
        tvpackage=(TextView)view.findViewById(R.id.tvpackage);
        tvdeparttime=(TextView)view.findViewById(R.id.tvdeparttime);
        // The card starts INVISIBLE, so nothing shows until getorder or getoutstationorder
        // switches it on.
        cvorder.setVisibility(View.INVISIBLE);
        llemptyresult.setVisibility(View.VISIBLE);
    }


    /**
     * An inner class so that onReceive can call refresh on this fragment; onResume registers it
     * for the "Live_ORDER_REFRESH" action.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();

        }
    }

}
