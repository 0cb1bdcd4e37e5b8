/*
 * Shows the live seat state of one shared taxi, identified by the "carno" value in default shared
 * preferences: vehicle number, driver, route, today's date, seven seat icons and a list of booked
 * passengers. fetchdetails runs once in onCreate and then again each time a self-restarting
 * three-second CountDownTimer finishes, until onDestroy cancels the timer. Each poll rebuilds
 * customerlist, hands it to a fresh CustAdapter and recolours the seats through SeatArrangement.
 * Long-pressing a seat leads through alerts to UnbookedApi, and the reset button leads through a
 * confirmation to ResetApi. Every request is a GET placed on the queue held by MyApplication.
 */
package com.Dorsanex.driver.ShareTaxiDriver;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.Dorsanex.driver.Adapter.CustAdapter;
import com.Dorsanex.driver.Classes.MyApplication;
import com.Dorsanex.driver.Classes.SessionManager;
import com.Dorsanex.driver.Model.CustdetailModel;
import com.Dorsanex.driver.R;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity state is shared between the UI thread callbacks and the request listeners, which Volley
 * delivers on the main thread, so fields are touched without locking.
 */
public class DriverActivitySecond extends AppCompatActivity {
    SessionManager sessionManager;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    //Variables
    public  List<CustdetailModel> customerlist = new ArrayList<>();
    /**
     * Backed by customerlist; it is given a new adapter on every successful poll rather than being
     * notified of changes.
     */
    public RecyclerView recyclerView;
    /**
     * Replaced by a new instance each poll, so any state held inside the adapter does not survive
     * a refresh.
     */
    public  CustAdapter custAdapter;
    Handler handler;
    Runnable runnable;
    /**
     * Drives the polling loop; it is started once in onCreate, restarts itself in onFinish and is
     * cancelled only in onDestroy.
     */
    CountDownTimer ctrefresh;
    //view
    TextView vehnum,drivername,to,datess,resetrote,sone,stwo,sthre,sfour,sfive,ssix,sseven,next;

    /**
     * Views must be looked up before unbooked and the first fetch, because both dereference the
     * seat and header TextViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driversecond);

        // The "carno" key read from these preferences goes into every request URL; if it is
        // absent, an empty string is sent instead.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        sessionManager = new SessionManager(getApplicationContext());

        //find View
        vehnum = (TextView)findViewById(R.id.vehnumb);
        drivername = (TextView)findViewById(R.id.drvername);
        to = (TextView)findViewById(R.id.destinat);
        datess = (TextView)findViewById(R.id.datess);
        resetrote = (TextView)findViewById(R.id.resets);

        //recyclerview
        recyclerView = (RecyclerView)findViewById(R.id.custlist);

        //seat arrangement textiew
        sone = (TextView)findViewById(R.id.fseat);
        stwo = (TextView)findViewById(R.id.sseat);
        sthre = (TextView)findViewById(R.id.tseat);
        sfour = (TextView)findViewById(R.id.frthseat);
        sfive = (TextView)findViewById(R.id.ffthseat);
        ssix = (TextView)findViewById(R.id.sxthseat);
        sseven = (TextView)findViewById(R.id.svnthseat);

        // The pattern gives a zero-padded day, month and four-digit year joined by dashes,
        // formatted in the device's default locale.
        String formate = "dd-MM-yyyy";
        String currentDate = new SimpleDateFormat(formate, Locale.getDefault()).format(new Date());
        datess.setText(currentDate);
        // Registered only after the seven seat views are assigned; called earlier it would fail on
        // null views.
        unbooked();
        // The reset runs only after the driver confirms in the warning dialog; cancelling just
        // closes the dialog.
        resetrote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SweetAlertDialog(DriverActivitySecond.this,SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Route Reset")
                        .setContentText("Are you sure you want to reset route")
                        .setCancelText("No,Cancel it")
                        .setConfirmText("Yes,Do it")
                        .showCancelButton(true)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                // The confirmation dialog is dismissed first, and ResetApi then
                                // shows its own progress dialog.
                                ResetApi();
                            }
                        })
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            }
        });
        // Size is not fixed because the passenger count changes from poll to poll.
        recyclerView.setHasFixedSize(false);
        // Without a layout manager the RecyclerView lays out no items, so it is set before the
        // first response can attach an adapter.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // First load happens at once, without waiting for the first three-second timer cycle.
        fetchdetails();
        //calling again and again per 3 second
        ctrefresh = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                fetchdetails();
                // Restarting from inside onFinish is what turns the one-shot countdown into a
                // repeating loop.
                ctrefresh.start();
            }
        };
        ctrefresh.start();
    }

    /**
     * Requests the car's status with the carno2 parameter. Each element of "seat_status"
     * overwrites the header texts and seat icons, so when there are several elements the last one
     * stays visible, while passengers from all elements are collected into customerlist.
     */
    private void fetchdetails() {
        String url = MyApplication.getserver() + "/admin/taxi/vkg1/taxi_admin/admin/api?carno2="+preferences.getString("carno","")+"&apikey=API_KEY_PLACEHOLDER";
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    //parsing the response
                    JSONObject j = new JSONObject(response);

                    // Cleared only after the response parses as JSON, so a malformed response
                    // leaves the previous list on screen; clearing stops passengers from piling up
                    // across polls.
                    customerlist.clear();
                    //getting jsonarray
                    JSONArray applist = j.getJSONArray("seat_status");

                    //checking list is null or not empty
                    if (applist !=null && applist.length()>0) {
                        for (int i = 0; i < applist.length(); i++) {// setting jsonarray length
                            //seting json object
                            JSONObject getOne = applist.getJSONObject(i);
                            //set data into textview
                            vehnum .setText(getOne.getString("carno"));
                            drivername. setText(getOne.getString("driver_name"));
                            to.setText(getOne.getString("root_name"));
                            String seat1 = getOne.getString("seat_1");
                            String seat2 = getOne.getString("seat_2");
                            String seat3 = getOne.getString("seat_3");
                            String seat4 = getOne.getString("seat_4");
                            String seat5 = getOne.getString("seat_5");
                            String seat6 = getOne.getString("seat_6");
                            String seat7 = getOne.getString("seat_7");
                            //show seat layout
                            SeatArrangement(seat1,seat2,seat3,seat4,seat5,seat6,seat7);

                            // Required key; an element without it aborts the loop through the
                            // JSONException handler.
                            JSONArray custlist = getOne.getJSONArray("seat_no_details");

                            //checking list is null or not empty
                            if (custlist!=null && custlist.length()>0){
                                for (int c = 0; c < custlist.length(); c++) {
                                    // One model per passenger; the seat_no string is stored as
                                    // given, not checked against the seven seats.
                                    CustdetailModel model = new CustdetailModel();

                                    JSONObject getCust = custlist.getJSONObject(c);
                                    model.setUsername(getCust.getString("username"));
                                    model.setMobile(getCust.getString("usermobileno"));
                                    model.setCity(getCust.getString("city"));
                                    model.setSeatno(getCust.getString("seat_no"));
                                    customerlist.add(model);
                                }
                                //set data
                                custAdapter = new CustAdapter(getApplicationContext(), customerlist);
                                recyclerView.setAdapter(custAdapter);
                            }

                            // Runs even when seat_no_details is empty, so a car whose passengers
                            // have all been removed gets an adapter over an empty list and its old
                            // rows disappear.
                            custAdapter = new CustAdapter(getApplicationContext(), customerlist);
                            recyclerView.setAdapter(custAdapter);
                        }
                    }
                } catch (JSONException e) {
                    //catch if error
                    Log.e("TAG", "Something Went Wrong"+preferences.getString("carno",""));
                }
            }
            //if error found in read json from server
        }, new Response.ErrorListener() {
            // Network failures are ignored here; the next timer cycle simply tries again.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        MyApplication.getInstance().addToReqQueue(stringRequest);//adding request to queue
    }

    /**
     * Cancels the booking of one seat through the carno3 and booking_seat1 parameters, where
     * number is the seat's position "1" to "7". On status "1" a success dialog is shown, and
     * confirming it refreshes at once instead of waiting for the next poll; any other status
     * closes the progress dialog silently.
     */
    private void UnbookedApi(final String number) {
        final ProgressDialog showMe = new ProgressDialog(this);
        showMe.setMessage("Please wait");
        // Back can close the progress dialog but a touch outside cannot; closing it does not
        // cancel the queued request.
        showMe.setCancelable(true);
        showMe.setCanceledOnTouchOutside(false);
        showMe.show();
        String url = MyApplication.getserver() + "/admin/taxi/vkg1/taxi_admin/admin/api?carno3="+preferences.getString("carno","")+"&booking_seat1="+number+"&apikey=API_KEY_PLACEHOLDER";
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing so the progress dialog closes even when the body is not
                // valid JSON.
                showMe.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing "status" key throws and is only logged, so the driver sees no
                    // message.
                    if (jObj.getString("status").equals("1")){

                        new SweetAlertDialog(DriverActivitySecond.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("Done...!")
                                .setContentText("Unbooked Successfull!")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        fetchdetails();
                                        sDialog.dismissWithAnimation();
                                    }
                                })
                                .show();
                    }
                } catch (JSONException e) {
                    //catch if error
                    Log.e("TAG", "Something Went Wrong");
                }
            }
            //if error found in read json from server
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error dialog offers a retry that calls this method again with the same seat
                // number, so repeated failures can loop as often as the driver confirms.
                showMe.dismiss();
                new SweetAlertDialog(DriverActivitySecond.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                        .setTitleText("Network Error!")
                        .setContentText("Please Check Your Network Connection and Try Again")
                        .setCustomImage(R.drawable.ic_wifi)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                UnbookedApi(number);
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            }
        });
        MyApplication.getInstance().addToReqQueue(stringRequest);//adding request to queue
    }
    /**
     * Asks the server to reset this car's route through the carno5 parameter. Status "1" marks the
     * session as having no taxi set and closes the activity; any other status shows a retry hint;
     * a network error offers the same retry loop as UnbookedApi.
     */
    private void ResetApi() {
        final ProgressDialog showMe = new ProgressDialog(this);
        showMe.setMessage("Please wait");
        showMe.setCancelable(true);
        showMe.setCanceledOnTouchOutside(false);
        showMe.show();
        String url = MyApplication.getserver() + "/admin/taxi/vkg1/taxi_admin/admin/api?carno5="+preferences.getString("carno","")+"&apikey=API_KEY_PLACEHOLDER";
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showMe.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getString("status").equals("1")){
                        // The session flag is cleared before finish so the next screen sees the
                        // taxi as unset.
                        sessionManager.IsTaxiSet(false);
                        Toast toast = Toast. makeText(DriverActivitySecond.this, "Reset Successfull", Toast. LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        // Finishing leads to onDestroy, which stops the polling timer.
                        finish();
                    }
                    else {
                        Toast toast = Toast. makeText(DriverActivitySecond.this, "Something Went Wrong!! Try Again..", Toast. LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (JSONException e) {
                    //catch if error
                    Log.e("TAG", "Something Went Wrong");
                }
            }
            //if error found in read json from server
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showMe.dismiss();
                new SweetAlertDialog(DriverActivitySecond.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                        .setTitleText("Network Error!")
                        .setContentText("Please Check Your Network Connection and Try Again")
                        .setCustomImage(R.drawable.ic_wifi)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // Retries call the whole method again, which opens a new progress
                                // dialog and queues a new request.
                                ResetApi();
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            }
        });
        MyApplication.getInstance().addToReqQueue(stringRequest);//adding request to queue
    }

    /**
     * Maps each seat's status string to an icon: "1" gives the green variant, "0" the plain one.
     * Seats 1, 5, 6 and 7 use the "up" images and seats 2, 3 and 4 the "down" images; for example
     * seat3 equal to "1" gives sthre ic_seatdowngreen. Any other value leaves that seat unchanged,
     * and a null argument would throw.
     */
    public void SeatArrangement(String seat1,String seat2,String seat3,String seat4,String seat5,String seat6,String seat7){
        if (seat1.equals("1")){
            sone.setBackgroundResource(R.drawable.ic_seatupgreen);
        }
        if (seat2.equals("1")){
            stwo.setBackgroundResource(R.drawable.ic_seatdowngreen);
        }
        if (seat3.equals("1")){
            sthre.setBackgroundResource(R.drawable.ic_seatdowngreen);
        }
        if (seat4.equals("1")){
            sfour.setBackgroundResource(R.drawable.ic_seatdowngreen);
        }
        if (seat5.equals("1")){
            sfive.setBackgroundResource(R.drawable.ic_seatupgreen);
        }
        if (seat6.equals("1")){
            ssix.setBackgroundResource(R.drawable.ic_seatupgreen);
        }
        if (seat7.equals("1")){
            sseven.setBackgroundResource(R.drawable.ic_seatupgreen);
        }
        if (seat1.equals("0")){
            sone.setBackgroundResource(R.drawable.ic_seatup);
        }
        if (seat2.equals("0")){
            stwo.setBackgroundResource(R.drawable.ic_seatdown);
        }

        if (seat3.equals("0")){
            sthre.setBackgroundResource(R.drawable.ic_seatdown);
        }
        if (seat4.equals("0")){
            sfour.setBackgroundResource(R.drawable.ic_seatdown);
        }

        if (seat5.equals("0")){
            sfive.setBackgroundResource(R.drawable.ic_seatup);
        }
        if (seat6.equals("0")){
            ssix.setBackgroundResource(R.drawable.ic_seatup);
        }
        if (seat7.equals("0")){
            sseven.setBackgroundResource(R.drawable.ic_seatup);
        }
    }
    //Dialog for booked seat
    public void alerts(final String number){
        new SweetAlertDialog(this,SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Booking Status")
                .setContentText("Are you sure you want to cancel booked Seat")
                .setCancelText("No,Cancel it")
                .setConfirmText("Yes,Do it")
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The request is queued before the dialog animates away, so its progress
                        // dialog appears over the closing confirmation.
                        UnbookedApi(number);
                        sweetAlertDialog.dismissWithAnimation();
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                        sweetAlertDialog.dismissWithAnimation();
                    }
                })
                .show();
    }
    /**
     * Gives each seat view a long-press handler carrying its fixed position, "1" for sone up to
     * "7" for sseven, matching the order used in SeatArrangement. The handlers are set regardless
     * of the seat's booked state, so an empty seat can also be sent for cancellation.
     */
    public void unbooked() {
        sone.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                alerts("1");
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        stwo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                alerts("2");
                return true;
            }
        });
        sthre.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                alerts("3");
                return true;
            }
        });
        sfour.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                alerts("4");
                return true;
            }
        });
        sfive.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                alerts("5");
                return true;
            }
        });
        ssix.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                alerts("6");
                return true;
            }
        });
        sseven.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                alerts("7");
                return true;
            }
        });
    }

    /**
     * Cancelling the timer ends the refresh loop; without it onFinish would keep queuing requests
     * and updating views of a destroyed activity. Requests already queued can still deliver their
     * responses.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ctrefresh.cancel();
    }
}
