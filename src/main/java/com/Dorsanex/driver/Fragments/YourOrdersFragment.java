/*
 * Shows the signed-in driver's ride history as a list. When the view is created, and whenever a
 * "Live_ORDER_REFRESH" local broadcast arrives while the fragment is resumed, it POSTs the stored
 * driverid to the getdriverorders.php endpoint. It then parses the "orderinfo" array into
 * ListPojoOrders entries in mAppListorders, a list that the network callback and AppAdapter share.
 * Tapping a row commits that order's fields to the default SharedPreferences and shows a progress
 * dialog for two seconds. It then opens RideDetailsActivity with an Intent that carries no extras.
 */
package com.Dorsanex.driver.Fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.Dorsanex.driver.Activity.RideDetailsActivity;
import com.Dorsanex.driver.Classes.ListPojoOrders;
import com.Dorsanex.driver.Classes.MyApplication;
import com.Dorsanex.driver.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YourOrdersFragment extends Fragment {
    /**
     * Created once in onCreateView and then cleared and refilled in place by each response, so the
     * callback and every adapter instance work on the same list object.
     */
    private List<ListPojoOrders> mAppListorders;


    /**
     * Created in initialise; the row click listener writes the chosen order's fields through it.
     */
    SharedPreferences.Editor editor;

    private AppAdapter mAdapter;

    ProgressDialog progressDialog;
    private ArrayAdapter<String> adapter;
    ProgressDialog pd;
    SharedPreferences preferences;
    List<ListPojoOrders> listitem;
    List<String> name;

    String first_name;
    String last_name;
    String profileuri;
    /**
     * Registered in onResume and unregistered in onPause, so broadcast-driven reloads happen only
     * while the fragment is resumed.
     */
    MyReceiver r;

    int topicid;

    private ListView ordersListView;

    /**
     * Starts an asynchronous reload; the list changes only when the server response arrives, not
     * by the time this returns.
     */
    public void refresh() {

        getmyrides();
        Log.i("Refresh", "YES");
    }


    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(r);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new receiver is made on every resume, and onPause unregisters whichever instance r
        // holds at that moment.
        r = new MyReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(r,
                new IntentFilter("Live_ORDER_REFRESH"));
    }

    /**
     * Turns each "Live_ORDER_REFRESH" local broadcast into a full reload; the intent's extras are
     * not read.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

      final  View v=inflater.inflate(R.layout.fragment_your_orders, container, false);

        // Must run before getmyrides, because the request's getParams reads preferences and the
        // row click listener uses editor.
        initialise(v);
        name = new ArrayList<>();
        // Has to exist before the request is sent, since the response callback clears and fills
        // it.
        mAppListorders=new ArrayList<>();
        ordersListView = (ListView) v.findViewById(R.id.lvorders);

getmyrides();
        return v;
    }

    // format date

    private String formatdate(String datetime) {
        // Parses "yyyy-MM-dd HH:mm:ss" and rewrites the date part day first, keeping the time. A
        // value that does not parse prints a stack trace and yields "".
        DateFormat readFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat writeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date date = null;

        try {
            date = readFormat.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Stays empty when parsing failed, so the row shows a blank time instead of throwing.
        String formattedDate = "";
        if (date != null) {
            formattedDate = writeFormat.format(date);
        }
        return formattedDate;
    }



// initialise the variables

    public void initialise(View v)
    {
        // Default preferences are the source of the driverid sent with the request and the target
        // of the row click hand-off.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor= preferences.edit();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Your rides");

    }

// get the all rides

    public void getmyrides()
    {

        // Volley delivers this listener on the main thread, which lets it clear the list and set
        // the ListView adapter directly.
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, MyApplication.getserver() + "/admin/taxi/android_webservice/getdriverorders.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String stringResponse) {

                    // Clearing first and notifying any existing adapter means that an empty
                    // "orderinfo", or a parse failure before the first row, leaves an empty list
                    // rather than stale rows.
                    mAppListorders.clear();
                    if (mAdapter != null) mAdapter.notifyDataSetChanged();
                try {
                    JSONObject response = new JSONObject(stringResponse);

                    // getJSONArray throws JSONException when the key is missing; the catch below
                    // only logs it, so the list stays cleared.
                    JSONArray jsonArray = response.getJSONArray("orderinfo");


                    if (jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each getString throws on an absent key, which aborts the loop. For a
                            // JSON null it returns the text "null", which is why the checks below
                            // compare against "null".
                            String orderid = jsonArray.getJSONObject(i).getString("orderid");
                            String userid = jsonArray.getJSONObject(i).getString("userid");
                            String pickupaddress = jsonArray.getJSONObject(i).getString("pickupaddress");
                            String dropaddress = jsonArray.getJSONObject(i).getString("dropaddress");
                            String startlatitude = jsonArray.getJSONObject(i).getString("startlatitude");
                            String startlongitude = jsonArray.getJSONObject(i).getString("startlongitude");
                            String endlatitude = jsonArray.getJSONObject(i).getString("endlatitude");
                            String endlongitude = jsonArray.getJSONObject(i).getString("endlongitude");
                            String distance = jsonArray.getJSONObject(i).getString("distance");
                            String minute = jsonArray.getJSONObject(i).getString("minute");
                            String amount = jsonArray.getJSONObject(i).getString("amount");
                            String orderdatetime = jsonArray.getJSONObject(i).getString("orderdatetime");
                            String username = jsonArray.getJSONObject(i).getString("username");
                            String usermobileno = jsonArray.getJSONObject(i).getString("usermobileno");
                            String useremail = jsonArray.getJSONObject(i).getString("useremail");
                            String userfirebasetoken = jsonArray.getJSONObject(i).getString("firebasetoken");
                            String packageid = jsonArray.getJSONObject(i).getString("packageid");
                            String driverid = jsonArray.getJSONObject(i).getString("driverid");
                            String drivername = jsonArray.getJSONObject(i).getString("drivername");
                            String driverimage = jsonArray.getJSONObject(i).getString("driverimage");
                            String drivermobileno = jsonArray.getJSONObject(i).getString("drivermobileno");
                            String driverfirebasetoken = jsonArray.getJSONObject(i).getString("driverfirebasetoken");
                            String driveremail = jsonArray.getJSONObject(i).getString("driveremail");
                            String status = jsonArray.getJSONObject(i).getString("status");
                            String carimagename = jsonArray.getJSONObject(i).getString("carimagename");
                            String category = jsonArray.getJSONObject(i).getString("category");
                            String subcategory = jsonArray.getJSONObject(i).getString("subcategory");
                            String carname = jsonArray.getJSONObject(i).getString("carname1");
                            String carcolor = jsonArray.getJSONObject(i).getString("carcolor");
                            String carno = jsonArray.getJSONObject(i).getString("carno");
                            String carid = jsonArray.getJSONObject(i).getString("carid");
                            String departtime = jsonArray.getJSONObject(i).getString("departtime");
                            String otp = jsonArray.getJSONObject(i).getString("otp");
                            String canceltype = jsonArray.getJSONObject(i).getString("canceltype");
                            String startstatus= jsonArray.getJSONObject(i).getString("startstatus");
                            String cash= jsonArray.getJSONObject(i).getString("cash");
                            String promocode= jsonArray.getJSONObject(i).getString("promocode");
                            String wallet= jsonArray.getJSONObject(i).getString("wallet");
// replace the empty data

                            if(cash.equals("") || cash.equals("null"))
                            {


                                // Empty or "null" cash, wallet and promocode values become "0";
                                // for example, "null" becomes "0" while "12.5" passes through
                                // unchanged.
                                cash="0";
                            }
                            if(wallet.equals("") || wallet.equals("null"))
                            {

                                wallet="0";
                            }

                            if(promocode.equals("") || promocode.equals("null"))
                            {


                                promocode="0";
                            }

                            // The argument order differs from the parse order, with minute after
                            // departtime and cash, wallet and promocode last, so it must follow
                            // the ListPojoOrders constructor's parameter order.
                            mAppListorders.add(new ListPojoOrders(orderid, userid, pickupaddress, dropaddress, startlatitude, startlongitude, endlatitude, endlongitude, distance, amount, orderdatetime, username, usermobileno, useremail, userfirebasetoken, packageid, driverid, drivername, driverimage, drivermobileno, driverfirebasetoken, driveremail, status,carimagename,category,subcategory,carname,carcolor,carno,carid,departtime,minute,otp,canceltype,startstatus,cash,wallet,promocode));

                        }

                        // A fresh adapter is set on every non-empty response; the ListView reads
                        // getViewTypeCount, which depends on the item count here, when an adapter
                        // is set.
                        mAdapter = new AppAdapter();
                        ordersListView
                                .setAdapter(mAdapter);
                    }

                    else
                    {

                        // An empty array only shows a toast, because the list was already cleared
                        // at the top of the callback.
                        Toast.makeText(MyApplication.getInstance(), "Order History Empty", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; since clearing happens only on success, the rows
                // already shown stay in place.
                Log.e("Volley", error.toString());

            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sends the stored driverid, or an empty string when none is saved.
                params.put("driverid", ""+preferences.getString("driverid", ""));
                return params;
            }
        };

        int socketTimeout = 30000;//30 seconds
        // Uses a 30-second timeout with zero retries, so each refresh makes exactly one attempt.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringPostRequest.setRetryPolicy(policy);
        // With caching off, every refresh goes to the server instead of reusing an earlier
        // response.
        stringPostRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }

//Adapter to show the list of data

    class AppAdapter extends BaseAdapter {
        /**
         * Reads mAppListorders directly; changes to that list show up after notifyDataSetChanged
         * or after a new adapter is set.
         */
        @Override
        public int getCount() {
            return mAppListorders.size();
        }

        @Override
        public ListPojoOrders getItem(int position) {
            return mAppListorders.get(position);
        }

        @Override
        public int getViewTypeCount() {
            // Each position gets its own view type, numbered 0 to count minus 1, so a recycled row
            // is only handed back for the same position. For example, 3 orders give types 0, 1 and
            // 2.
            return getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A new row is inflated only when there is nothing to recycle. The ViewHolder
            // constructor stores itself as the row's tag, so the tag lookup below works in both
            // cases.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.myordersrow, null);
                vh = new ViewHolder(convertView);
            }
            vh = (ViewHolder) convertView.getTag();

            final ListPojoOrders item = getItem(position);
            // Builds the car image URL from the server base, a fixed assets path and the order's
            // car image name.
            String imagename=MyApplication.getserver() + "/admin/taxi/vkg1/taxi_admin/assets/image/carimage/"+item.getcarimagename();

            // Using the current time as the signature gives each bind a new cache key, so Glide
            // reloads the image every time the row is drawn.
            Glide.with(getActivity()).load(imagename).signature(new StringSignature(String.valueOf(System.currentTimeMillis()))).into(vh.ivcarimage);
            // For example, subcategory "Mini", category "Car" and orderid "42" give "Mini Car .
            // C42".
            vh.tvcartypenorderid.setText(item.getsubcategory()+" "+item.getcategory()+" . C" + item.getorderid());
            vh.tvordertime.setText("" +formatdate(item.getorderdatetime().replace("\n", ",")));
            // Newlines become commas and ",null" fragments are dropped, so "Street\nnull" is shown
            // as "Street".
            vh.tvpickaddress.setText("" + item.getpickupaddress().replace("\n", ",").replace(",null", ""));
            if(item.getdropaddress().equals(""))
            {
                // INVISIBLE hides the drop address text but keeps its space in the row layout.
                vh.tvdropaddress.setVisibility(View.INVISIBLE);

            }
            else {
                vh.tvdropaddress.setText("" + item.getdropaddress().replace("\n", ",").replace(",null", ""));
            }

            // The status selects the badge drawable. A cancel or decline whose canceltype is
            // neither "user" nor "driver", or any other status, leaves the badge background as
            // inflated.
            if(item.getstatus().equals("cancel") || item.getstatus().equals("decline"))
            {
                if(item.getCanceltype().equals("user"))
                {
                    vh.ivcancelorder.setBackground(getResources().getDrawable(R.drawable.cancelledbyuser));
                }

                if(item.getCanceltype().equals("driver"))
                {
                    vh.ivcancelorder.setBackground(getResources().getDrawable(R.drawable.cancelledbydriver));
                }


            }

           else if(item.getstatus().equals("pending")) {

                vh.ivcancelorder.setBackground(getResources().getDrawable(R.drawable.schedule));
            }

            else if(item.getstatus().equals("accept")) {
                vh.ivcancelorder.setBackground(getResources().getDrawable(R.drawable.accepted));
            }

            else  if(item.getstatus().equals("confirm") || item.getstatus().equals("completed")){
                vh.ivcancelorder.setBackground(getResources().getDrawable(R.drawable.cpmpleted));
            }

            vh.llorder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Each field is put and committed separately under its preference key. Several
                    // keys differ from the field names, such as departtime stored as "picktime",
                    // minute as "time", startstatus as "ridestatus" and cash as "cashi".
                    editor.putString("orderid", item.getorderid()).commit();
                    editor.putString("catname", item.getsubcategory()+" "+item.getcategory()).commit();
                    editor.putString("startlatitude", item.getstartlatitude()).commit();
                    editor.putString("startlongitude", item.getstartlongitude()).commit();
                    editor.putString("endlatitude", item.getendlatitude()).commit();
                    editor.putString("endlongitude", item.getendlongitude()).commit();
                   editor.putString("driverimage", item.getdriverimage()).commit();
                    editor.putString("username", item.getusername()).commit();
                    editor.putString("orderstatus", item.getstatus()).commit();
                    editor.putString("carimagename",item.getcarimagename()).commit();
                    editor.putString("pickupaddress",item.getpickupaddress()).commit();
                    editor.putString("dropaddress",item.getdropaddress()).commit();
                    editor.putString("distance",item.getdistance()).commit();
                    editor.putString("amount",item.getamount()).commit();
                    editor.putString("carname",item.getcarname()).commit();
                    editor.putString("carno",item.getcarno()).commit();
                    editor.putString("carcolor",item.getcarcolor()).commit();
                    editor.putString("orderid", item.getorderid()).commit();
                    editor.putString("carid",item.getcarid()).commit();
                    editor.putString("firebasetoken",item.getdriverfirebasetoken()).commit();
                    editor.putString("userfirebaseid",item.getuserfirebasetoken()).commit();
                    editor.putString("orderdatetime",item.getorderdatetime()).commit();
                    editor.putString("picktime",item.getdeparttime()).commit();
                    editor.putString("time",item.getminute()).commit();
                    editor.putString("otp",item.getotp()).commit();
                    editor.putString("canceltype",item.getCanceltype()).commit();
                    editor.putString("ridestatus",item.getStartstatus()).commit();
                    editor.putString("cashi",item.getCash()).commit();
                    editor.putString("walleti",item.getWallet()).commit();
                    editor.putString("promocodei",item.getPromocode()).commit();


                    // The progress dialog stays up for a fixed 2000 ms before the details screen
                    // opens; nothing is fetched during that time.
                    final SweetAlertDialog swe = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);

                    swe.setTitleText("Loading");
                    swe.setContentText("Fetching Data..!");

                    swe.show();

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                           swe.dismissWithAnimation();
                            // Checked after dismissal: if the fragment has been detached during
                            // the delay, getActivity is null and the launch is skipped.
                            if (getActivity() == null) return;

                            getActivity().startActivity(new Intent(getActivity(), RideDetailsActivity.class));
                            // Applies the slide-in and slide-out animations to the transition that
                            // startActivity just began.
                            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }
                    }, 2000);

                }
            });
            return convertView;
        }

        /**
         * Looks up the row's child views once per inflated row and attaches itself as the row's
         * tag, which getView reads back on every bind.
         */
        class ViewHolder {
            TextView tvordertime, tvcartypenorderid, tvpickaddress, tvdropaddress;
            LinearLayout llorder;
            ImageView ivcancelorder,ivcarimage;
            public ViewHolder(View v) {

                tvordertime = (TextView) v.findViewById(R.id.tvordertime);
                tvcartypenorderid = (TextView) v.findViewById(R.id.tvcartypenorderid);
                tvpickaddress = (TextView) v.findViewById(R.id.tvpickaddress);
                tvdropaddress = (TextView) v.findViewById(R.id.tvdropaddress);
                llorder = (LinearLayout) v.findViewById(R.id.llorder);
                ivcancelorder = (ImageView) v.findViewById(R.id.ivcancelorder);
                ivcarimage = (ImageView) v.findViewById(R.id.ivcarimage);
                v.setTag(this);
            }
        }
    }

}
