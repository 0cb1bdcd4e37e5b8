package com.Dorsanex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.Dorsanex.driver.Activity.ForgotPasswordActivity;
import com.Dorsanex.driver.Activity.HomeActivity;
import com.Dorsanex.driver.Activity.LoginActivity;
import com.Dorsanex.driver.Classes.LocationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StandInTest {

    Application application;

    /**
     * Grants phone-state and location permissions, so login can read the device id set here and
     * start LocationService.
     */
    @Before
    public void device() {
        application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240050000001");
    }

    /**
     * Opens a fresh login screen, fills both fields and taps login. It returns without waiting for
     * the server.
     */
    private LoginActivity login(String mobile, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etmobileno)).setText(mobile);
        ((EditText) activity.findViewById(R.id.etpassword)).setText(password);
        activity.findViewById(R.id.btnlogin).performClick();
        return activity;
    }

    @Test
    public void launchershowstheloginform() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.etmobileno).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.etpassword).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnlogin).getVisibility());
    }

    @Test
    public void loginstoresthedriverandopensthehomescreen() throws Exception {
        LoginActivity activity = login("9876543210", "ravi123");
        // Login answers asynchronously, so the stored driver id is awaited before the other values
        // are read.
        await(() -> preferences.getString("driverid", "").equals("1"));
        assertEquals("ravi@example.com", preferences.getString("driveremail", ""));
        assertEquals("MH12AB1234", preferences.getString("carno", ""));
        assertEquals(12.5f, preferences.getFloat("rateperkm", 0), 0);
        // The device id set in device() is written to the driver's row on the server.
        assertEquals("358240050000001", server.find("driver", "driverid", "1").get("imeinumber"));
        assertEquals(LocationService.class.getName(), shadowOf(application).getNextStartedService().getComponent().getClassName());
        // Advances the main-looper clock so that a delayed start of the home screen has run before
        // it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adevicethatkeepsitsidstillloginswithoutone() throws Exception {
        // With the phone-state permission withdrawn, login still succeeds and stores an empty
        // device id.
        shadowOf(application).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        login("9876543210", "ravi123");
        await(() -> preferences.getString("driverid", "").equals("1"));
        assertEquals("", server.find("driver", "driverid", "1").get("imeinumber"));
    }

    @Test
    public void aloggedindrivergoesstraighttothehomescreen() {
        // With a driver already stored, the login screen forwards to the home screen as soon as it
        // is created.
        loggedin();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedloginskeepthedriverout() throws Exception {
        // The three refusals come in turn, each on a fresh login screen: wrong password, driver
        // already logged in elsewhere, and no car assigned.
        login("9876543210", "wrong12");
        await(() -> dialogtext().equals("Please check login details..!"));
        login("9876500002", "sunil123");
        await(() -> dialogtext().equals("Already login in another device..!"));
        login("9876500003", "manoj123");
        await(() -> "Car not assign yet..Contact Admin..".equals(ShadowToast.getTextOfLatestToast()));
        // None of the refusals stores a driver id, and driver 2's stored device id is left
        // unchanged.
        assertEquals("", preferences.getString("driverid", ""));
        assertEquals("358240051111110", server.find("driver", "driverid", "2").get("imeinumber"));
    }

    @Test
    public void badfieldssendnothing() throws Exception {
        // A five-digit or empty number and a three-letter password are refused on the form. No
        // progress dialog means nothing was sent.
        LoginActivity activity = login("98765", "ravi123");
        assertNotNull(((EditText) activity.findViewById(R.id.etmobileno)).getError());
        activity = login("", "ravi123");
        assertNotNull(((EditText) activity.findViewById(R.id.etmobileno)).getError());
        activity = login("9876543210", "abc");
        assertNotNull(((EditText) activity.findViewById(R.id.etpassword)).getError());
        // This third screen is fresh, so the valid number carries no error from the earlier tries.
        assertNull(((EditText) activity.findViewById(R.id.etmobileno)).getError());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void forgottenpasswordissentbysmsonlytoaknownnumber() throws Exception {
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        EditText mobile = (EditText) activity.findViewById(R.id.etfmobileno);
        // A short number is refused on the form. An unknown one is refused by the server and sends
        // no text message.
        mobile.setText("12345");
        activity.findViewById(R.id.btnfsend).performClick();
        assertNotNull(mobile.getError());
        mobile.setText("9000000000");
        activity.findViewById(R.id.btnfsend).performClick();
        await(() -> dialogtext().equals("Mobile number not registered..!"));
        assertTrue(server.rows("sms").isEmpty());
        mobile.setText("9876543210");
        activity.findViewById(R.id.btnfsend).performClick();
        await(() -> dialogtext().equals("Password sent to your mobile number..!"));
        // Only the registered number gets the message, and the message carries the driver's
        // password.
        assertEquals("9876543210", server.rows("sms").get(0).get("to"));
        assertTrue(server.rows("sms").get(0).get("message").contains("ravi123"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locationservicereportseachnewposition() throws Exception {
        loggedin();
        // create() runs onCreate, which requests updates because the @Before method granted fine
        // location.
        Robolectric.buildService(LocationService.class).create();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(18.52);
        location.setLongitude(73.85);
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // The coordinates reach the server as the decimal strings of the doubles.
        await(() -> "18.52".equals(server.find("driver", "driverid", "1").get("latitude")));
        assertEquals("73.85", server.find("driver", "driverid", "1").get("longitude"));
    }
}
