/*
 * Lets a driver choose a route, loads that route's cities and rates into a list, and posts the
 * chosen route with its per-city rates to the server before moving on to DriverActivitySecond.
 * onCreate wires the views and starts fetchroute, which fills two parallel lists behind the route
 * spinner. Choosing a real route calls fetchroutecity, which replaces citylist and binds a new
 * DriverCustAdapter. The submit click calls callapi, which posts the route id, the driver id and
 * indexed rate and city-id pairs. When the server answers with status "1", a session flag is set
 * so later launches skip straight to the second screen.
 */
package com.Dorsanex.driver.ShareTaxiDriver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.Dorsanex.driver.Adapter.DriverCustAdapter;
import com.Dorsanex.driver.Classes.MyApplication;
import com.Dorsanex.driver.Classes.SessionManager;
import com.Dorsanex.driver.Model.CityModel;
import com.Dorsanex.driver.R;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverActivityFirst extends AppCompatActivity {
    public RecyclerView recyclerView;
    public Spinner routes;
    public DriverCustAdapter dcustAdapter;
    /**
     * Holds the cities of the route selected most recently, refilled by fetchroutecity; callapi
     * sends it when no adapter has been created yet.
     */
    private List<CityModel> citylist = new ArrayList<CityModel>();
    /**
     * routelist and routelistid are parallel: the spinner row at index i has the name at
     * routelist[i] and the id at routelistid[i], and index 0 holds the "Select"/"0" placeholder.
     */
    private ArrayList<String> routelist = new ArrayList<String>();
    /**
     * Reassigned inside getParams at submission time and read only there.
     */
    private List<CityModel> routepricelist = new ArrayList<>();
    private ArrayList<String> routelistid = new ArrayList<String>();
    TextView drivername;
    /**
     * Set on every spinner selection; "0" marks the placeholder row.
     */
    String routeid;
    TextView next;
    TextView datess;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driverfirst);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        sessionManager = new SessionManager(getApplicationContext());
        recyclerView = (RecyclerView) findViewById(R.id.drcustlist);
        next = (TextView) findViewById(R.id.submit);
        datess=(TextView) findViewById(R.id.datess);
        drivername = (TextView) findViewById(R.id.drvername);
        routes = (Spinner) findViewById(R.id.route);
        // When the session already records a taxi, the second screen opens and this activity
        // finishes; neither call returns early, so the rest of onCreate still runs.
        if (sessionManager.isTaxiIn()) {
            Intent intent = new Intent(getApplicationContext(), DriverActivitySecond.class);
            startActivity(intent);
            finish();
        }
        // Puts the placeholder at index 0 of both lists, so the route names and ids appended later
        // by fetchroute stay aligned by position.
        routelist.clear();
        routelist.add("Select");
        routelistid.add("0");
        ArrayAdapter rt = new ArrayAdapter(this, android.R.layout.simple_spinner_item, routelist);
        rt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        routes.setAdapter(rt);
        // Android also calls onItemSelected for the initial selection, which is the placeholder at
        // position 0, so nothing is fetched until the driver picks a real route.
        routes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String routename = routelist.get(position);
                routeid = routelistid.get(position);
                // The name and the id are read at the same position, e.g. position 2 gives
                // routelist[2] and routelistid[2], and that id is passed to fetchroutecity.
                if (!routename.equals("Select")) {
                    fetchroutecity(routeid);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Shows today's date as day-month-year separated by dashes, formatted for the default
        // locale.
        String date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        datess.setText(date);
        // Not fixed size, because the number of rows changes with each route that is loaded.
        recyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(
                getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Asynchronous; the spinner gains its routes only when the response arrives.
        fetchroute();
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A routeid of "0" means the placeholder is selected. Otherwise the driver id is
                // read from the default preferences, falling back to an empty string.
                if (routeid.equals("0")) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Please Make Route Selection", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    callapi(routeid, preferences.getString("driverid", "") + "");
                }
            }
        });

    }

    /**
     * Sends a GET for the route list and appends each entry of "root_data" to routelist and
     * routelistid. A JSON error is only logged. A network error shows a dialog whose confirm
     * button runs this request again.
     */
    private void fetchroute() {
        String url = MyApplication.getserver() + "/admin/taxi/vkg1/taxi_admin/admin/api?apikey=YOUR_API_KEY";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonRootObject;
                        try {
                            jsonRootObject = new JSONObject(response);
                            JSONArray applist = jsonRootObject.getJSONArray("root_data");
                            // An empty array leaves only the placeholder in the spinner.
                            if (applist != null && applist.length() > 0) {
                                for (int i = 0; i < applist.length(); i++) {
                                    JSONObject getOne = applist.getJSONObject(i);
                                    routelist.add(getOne.getString("root_name"));
                                    routelistid.add(getOne.getString("root_id"));
                                    // The spinner adapter is rebuilt on every pass, so after the
                                    // loop it shows every route appended so far.
                                    ArrayAdapter rt = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_spinner_item, routelist);
                                    rt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    routes.setAdapter(rt);
                                }
                            }
                        } catch (JSONException e) {
                            Log.e("TAG", "Something Went Wrong");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new SweetAlertDialog(DriverActivityFirst.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                        .setTitleText("Network Error!")
                        .setContentText("Please Check Your Network Connection and Try Again")
                        .setCustomImage(R.drawable.ic_wifi)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                fetchroute();
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            }
        });
        // Goes on the application-wide Volley queue; Volley delivers both callbacks on the main
        // thread, so they can touch views directly.
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    /**
     * Sends a GET for one route's cities, passing the route id as the root_id query parameter, and
     * shows them in the RecyclerView.
     */
    private void fetchroutecity(String routeid) {
        String url = MyApplication.getserver() + "/admin/taxi/vkg1/taxi_admin/admin/api?root_id=" + routeid
                + "&apikey=YOUR_API_KEY";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonRootObject;
                        // Cleared at the start of each response so cities from the previous route
                        // are not carried over.
                        citylist.clear();
                        try {
                            jsonRootObject = new JSONObject(response);
                            JSONArray applist = jsonRootObject.getJSONArray("root_city");
                            // A new adapter is bound only when the array has entries; with an
                            // empty array the previously bound adapter stays on the RecyclerView.
                            if (applist != null && applist.length() > 0) {
                                for (int i = 0; i < applist.length(); i++) {
                                    // Each entry maps root_city_id to ids, city to city and rate
                                    // to rate, all as strings.
                                    CityModel model = new CityModel();
                                    JSONObject getOne = applist.getJSONObject(i);
                                    model.setIds(getOne.getString("root_city_id"));
                                    model.setCity(getOne.getString("city"));
                                    model.setRate(getOne.getString("rate"));
                                    citylist.add(model);
                                }
                                dcustAdapter = new DriverCustAdapter(getApplicationContext(), citylist);
                                recyclerView.setAdapter(dcustAdapter);
                            }
                        } catch (JSONException e) {
                            Log.e("TAG", "Something Went Wrong");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new SweetAlertDialog(DriverActivityFirst.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                        .setTitleText("Network Error!")
                        .setContentText("Please Check Your Network Connection and Try Again")
                        .setCustomImage(R.drawable.ic_wifi)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // Confirming the dialog requests the route list again and then
                                // closes the dialog.
                                fetchroute();
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            }
        });
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    /**
     * Shows a non-cancelable progress dialog and posts the selection as form parameters. On status
     * "1" it shows the server's msg, opens the second screen, sets the taxi flag and finishes. Any
     * other status only closes the dialog.
     */
    private void callapi(final String routeid, final String driverid) {
        final ProgressDialog showMe = new ProgressDialog(this);
        showMe.setMessage("Please wait");
        showMe.setCancelable(false);
        showMe.show();
        String url = MyApplication.getserver() + "/admin/taxi/vkg1/taxi_admin/admin/api?";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so a malformed response cannot leave the blocking
                // dialog on screen.
                showMe.dismiss();
                Log.e("Tag", response);
                try {
                    JSONObject j = new JSONObject(response);
                    String Status = j.getString("status");
                    String message = j.getString("msg");
                    if (Status.equals("1")) {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getApplicationContext(), DriverActivitySecond.class);
                        startActivity(intent);
                        // Persisted through SessionManager, so the isTaxiIn check in onCreate
                        // sends later launches straight to the second screen.
                        sessionManager.IsTaxiSet(true);
                        finish();
                    }
                } catch (JSONException ej) {
                    Toast.makeText(getApplicationContext(), "Smething Went Wrong", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error dialog's retry runs fetchroute and does not repeat this submission.
                showMe.dismiss();
                new SweetAlertDialog(DriverActivityFirst.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                        .setTitleText("Network Error!")
                        .setContentText("Please Check Your Network Connection and Try Again")
                        .setCustomImage(R.drawable.ic_wifi)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                fetchroute();
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Prefers the adapter's list when an adapter exists, otherwise falls back to
                // citylist, which is empty if no route's cities have loaded.
                routepricelist = dcustAdapter == null ? citylist : dcustAdapter.getCitylist();
                params.put("apikey", "YOUR_API_KEY");
                params.put("root_id1", routeid);
                params.put("driverid", driverid);
                // Keys are indexed pairs: with two cities the body carries rate[0],
                // root_city_id[0], rate[1] and root_city_id[1].
                for (int i = 0; i < routepricelist.size(); i++) {
                    try {
                        params.put("rate[" + i + "]", routepricelist.get(i).getRate());
                        params.put("root_city_id[" + i + "]", routepricelist.get(i).getIds());
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Error while loading", Toast.LENGTH_SHORT).show();
                    }
                }
                return params;
            }
        };
        // Single attempt, no retries
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // With a timeout of 0 ms, Volley's HurlStack sets the connection timeouts to 0, which
        // HttpURLConnection treats as no limit, so the progress dialog stays up until the server
        // answers or the connection fails.
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }
}
