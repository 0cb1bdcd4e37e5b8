/*
 * Shows a static map image of a ride, built from pickup and drop coordinates stored in the default
 * shared preferences and loaded into the image view by Picasso.
 */
package com.Dorsanex.driver.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.Dorsanex.driver.R;
import com.squareup.picasso.Picasso;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MapActivity extends AppCompatActivity {

    ImageView ivmap;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        getSupportActionBar().setTitle("Ride map");
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        ivmap = (ImageView) findViewById(R.id.ivmap);
        // pickup in green, drop in red, on a static map image as the ride details show it
        String url = "http://maps.google.com/maps/api/staticmap?markers=color:green|" + preferences.getString("startlatitude", "")
                + "," + preferences.getString("startlongitude", "");
        // An empty end latitude, which is also the default when the key is absent, means there is
        // no drop point, so only the pickup marker is drawn.
        if (!preferences.getString("endlatitude", "").equals("")) {
            url += "&markers=color:red|" + preferences.getString("endlatitude", "") + "," + preferences.getString("endlongitude", "");
        }
        // The 350x350 size with scale 2 asks for an image with twice as many pixels on each side,
        // for sharper display on dense screens.
        Picasso.with(this).load(url + "&size=350x350&scale=2").into(ivmap);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
