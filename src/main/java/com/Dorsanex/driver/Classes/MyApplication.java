/*
 * Keeps a process-wide handle to the Application and one lazily built Volley request queue that
 * screens post their requests to.
 */
package com.Dorsanex.driver.Classes;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MyApplication extends Application {

    private static MyApplication mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set when Android creates the application, so getInstance() returns null if called before
        // this runs.
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    // the taxi admin web service; the system property dorsanex.server points it elsewhere
    public static String getserver() {
        return System.getProperty("dorsanex.server", "http://203.0.113.10");
    }

    public <T> void addToReqQueue(Request<T> req) {
        // The queue is made on the first request and reused afterwards. It is tied to the
        // application context, so it outlives any activity.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(req);
    }
}
