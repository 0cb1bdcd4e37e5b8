package com.Dorsanex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Dorsanex.driver.Activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import stubs.TaxiServer;

// Starts the server stand-in on loopback for each test and points the app at it.
public abstract class StandInTest {

    protected TaxiServer server;
    protected SharedPreferences preferences;

    @Before
    public void startserver() throws IOException {
        server = new TaxiServer(Paths.get("stubs/taxi-data.txt"));
        server.start(0);
        System.setProperty("dorsanex.server", "http://127.0.0.1:" + server.port());
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopserver() {
        server.stop();
    }

    // Volley answers on the main looper: run it until the condition holds
    protected void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    // the message of the SweetAlertDialog shown last, "" while none shows one
    protected String dialogtext() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text);
        return content == null ? "" : content.getText().toString();
    }

    // picks an item of the home screen's drawer and lets what it opens start
    protected void pick(HomeActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void confirmdialog() {
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    // in the cancel-reason dialog, once its reasons arrived: "Select Reason" is refused, then the one at position is sent
    protected void cancelwithreason(int position) throws Exception {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.spreason) != null);
        Dialog reasons = ShadowDialog.getLatestDialog();
        Spinner spinner = (Spinner) reasons.findViewById(R.id.spreason);
        assertEquals(4, spinner.getAdapter().getCount());
        reasons.findViewById(R.id.btncancelride).performClick();
        confirmdialog();
        assertEquals("Please Select Valid Reason", ShadowToast.getTextOfLatestToast());
        spinner.setSelection(position);
        reasons.findViewById(R.id.btncancelride).performClick();
        confirmdialog();
    }

    // what a login as driver 1 (Ravi Kumar, car MH12AB1234) leaves in the preferences
    protected void loggedin() {
        preferences.edit().putString("driverid", "1").putString("drivername", "Ravi Kumar")
                .putString("drivermobileno", "9876543210").putString("driveremail", "ravi@example.com")
                .putString("driverpassword", "ravi123").putString("carno", "MH12AB1234")
                .putString("carnamemsg", "Swift Dzire").putString("carcolormsg", "White").commit();
    }
}
