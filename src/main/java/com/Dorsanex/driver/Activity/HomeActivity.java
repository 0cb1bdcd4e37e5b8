/*
 * Hosts the driver's main screen: a navigation drawer whose items either swap a fragment into the
 * container or start another activity. onCreate wires the drawer toggle to the action bar and
 * shows the order list first. onNavigationItemSelected handles each drawer choice and then closes
 * the drawer, and onOptionsItemSelected lets the toggle open the drawer from the home button.
 */
package com.Dorsanex.driver.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.Dorsanex.driver.Fragments.OrderFragment;
import com.Dorsanex.driver.Fragments.YourOrdersFragment;
import com.Dorsanex.driver.R;
import com.Dorsanex.driver.ShareTaxiDriver.DriverActivityFirst;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawer;
    ActionBarDrawerToggle toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // On recreation the fragment manager restores the last shown fragment itself, so a new
        // OrderFragment is added only on a fresh start. Without the check, a rotation would throw
        // the user back to orders.
        if (savedInstanceState == null) {
            showfragment(new OrderFragment());
        }
    }

    private void showfragment(Fragment fragment) {
        // replace removes whatever the container holds, so only one of these fragments shows at a
        // time, and nothing goes on the back stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_order:
                showfragment(new OrderFragment());
                break;
            case R.id.nav_rides:
                showfragment(new YourOrdersFragment());
                break;
            case R.id.nav_profile:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            case R.id.nav_sharetaxi:
                startActivity(new Intent(this, DriverActivityFirst.class));
                break;
        }
        // Runs for every item, including ids not matched above; returning true marks the item as
        // selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button tap to open or close the drawer; other items fall
        // through to the default handling.
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
