package com.Dorsanex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.Dorsanex.driver.Activity.HomeActivity;
import com.Dorsanex.driver.Activity.MapActivity;
import com.Dorsanex.driver.Activity.ProfileActivity;
import com.Dorsanex.driver.Fragments.YourOrdersFragment;
import com.Dorsanex.driver.ShareTaxiDriver.DriverActivityFirst;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OrderTest extends StandInTest {

    HomeActivity activity;

    @Before
    public void driver() {
        loggedin();
    }

    /**
     * Keeps the screen in the field that text() and shows() read.
     */
    private HomeActivity home() {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        return activity;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shows(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void drawershowsthedriverandopenseachscreen() throws Exception {
        NavigationView navigation = (NavigationView) home().findViewById(R.id.nav_view);
        View header = navigation.getHeaderView(0);
        assertEquals("Ravi Kumar", ((TextView) header.findViewById(R.id.tvdrivername)).getText().toString());
        assertEquals("9876543210", ((TextView) header.findViewById(R.id.tvdrivermobileno)).getText().toString());
        // A drawer item swaps the fragment through a posted transaction, so the main looper is
        // idled before the container is checked.
        navigation.getMenu().performIdentifierAction(R.id.nav_rides, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof YourOrdersFragment);
        assertEquals("Your rides", activity.getSupportActionBar().getTitle());
        navigation.getMenu().performIdentifierAction(R.id.nav_profile, 0);
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        navigation.getMenu().performIdentifierAction(R.id.nav_sharetaxi, 0);
        assertEquals(DriverActivityFirst.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void apendingorderisshownandaccepted() throws Exception {
        home();
        // Orders load asynchronously. The card appears once the first pending order arrives.
        await(() -> shows(R.id.cvorder));
        assertEquals("Order ID : C101", text(R.id.tvorderid));
        assertEquals("Passenger Name: Asha Patil", text(R.id.tvusername));
        assertEquals("From : Shivaji Nagar, Pune", text(R.id.tvfrom));
        assertEquals("Distance : 11.2 Km", text(R.id.tvdist));
        activity.findViewById(R.id.btnaccept).performClick();
        confirmdialog();
        // The map screen, the text message and the push arrive independently, so all three are
        // awaited together.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null && server.rows("sms").size() == 1 && server.rows("push").size() == 1);
        assertEquals("accept", server.find("order", "orderid", "101").get("status"));
        assertEquals("9123456780", server.rows("sms").get(0).get("to"));
        assertEquals("Your ride is confirmed. Driver Ravi Kumar (9876543210), Swift Dzire White MH12AB1234. OTP 4821",
                server.rows("sms").get(0).get("message"));
        assertEquals("user-token-1", server.rows("push").get(0).get("firebaseid"));
        assertEquals("Your order accepted..ride on the way", server.rows("push").get(0).get("body"));
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // Accepting also stores "orderaccepted" as "1".
        assertEquals("1", preferences.getString("orderaccepted", ""));
        Robolectric.buildActivity(MapActivity.class, map).setup();
    }

    @Test
    public void anoutstationordershowsitsdeparturetime() throws Exception {
        // With order 101 completed, the next pending order, 102, is offered and shows its
        // departure time and package.
        server.find("order", "orderid", "101").put("status", "completed");
        home();
        await(() -> shows(R.id.cvorder));
        assertEquals("Order ID : C102", text(R.id.tvorderid));
        assertTrue(shows(R.id.tvdeparttime));
        assertEquals("Depart time  :  2026-12-02 06:00:00", text(R.id.tvdeparttime));
        assertEquals("package  :  One way", text(R.id.tvpackage));
    }

    @Test
    public void adeclineneedsareasonandisnotofferedagain() throws Exception {
        home();
        await(() -> shows(R.id.cvorder));
        activity.findViewById(R.id.btndecline).performClick();
        // Reason index 2 is "Vehicle breakdown", and the decline is recorded as cancelled by the
        // driver.
        cancelwithreason(2);
        await(() -> "decline".equals(server.find("order", "orderid", "101").get("status")) && shows(R.id.llemptyresult));
        assertEquals("Vehicle breakdown", server.find("order", "orderid", "101").get("cancelreason"));
        assertEquals("driver", server.find("order", "orderid", "101").get("canceltype"));
        assertEquals("Taxi order cancelled", server.rows("push").get(0).get("body"));
        // A refresh broadcast reloads the offer. The declined order 101 is not offered again, so
        // 102 appears.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("Live_ORDER_REFRESH"));
        await(() -> shows(R.id.cvorder));
        assertEquals("Order ID : C102", text(R.id.tvorderid));
    }

    @Test
    public void nopendingordershowstheemptyviewuntilonecomes() throws Exception {
        server.find("order", "orderid", "101").put("status", "completed");
        server.find("order", "orderid", "102").put("status", "completed");
        home();
        // With no pending order the card is hidden (GONE) and the empty view is shown.
        await(() -> activity.findViewById(R.id.cvorder).getVisibility() == View.GONE);
        assertTrue(shows(R.id.llemptyresult));
        server.find("order", "orderid", "101").put("status", "pending");
        // Ten seconds of looper time let the periodic refresh fetch again and find the order that
        // was made pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> shows(R.id.cvorder));
        assertEquals("Order ID : C101", text(R.id.tvorderid));
    }

    @Test
    public void anunreachableserverclosestheprogressofadeclineandanaccept() throws Exception {
        home();
        await(() -> shows(R.id.cvorder));
        activity.findViewById(R.id.btndecline).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.spreason) != null);
        // The server stops while the reason dialog is open, so both the decline and the accept
        // then fail. Their progress dialogs must still close, and the card stays.
        server.stop();
        cancelwithreason(2);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.btnaccept).performClick();
        confirmdialog();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shows(R.id.cvorder));
    }

    @Test
    public void afailedconfirmationsmsafterthescreenclosedistoldstill() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        await(() -> shows(R.id.cvorder));
        activity.findViewById(R.id.btnaccept).performClick();
        confirmdialog();
        // the push and the text message that follow the accept find no such page, and answer once the screen is gone
        System.setProperty("dorsanex.server", System.getProperty("dorsanex.server") + "/gone");
        // Waits up to 250 × 20 ms = 5 s for the accept to be recorded before going on.
        for (int i = 0; i < 250 && !"accept".equals(server.find("order", "orderid", "101").get("status")); i++) {
            Thread.sleep(20);
        }
        // The screen is destroyed while the server's monitor is held, so the failing answers come
        // after it is gone.
        synchronized (server) {
            await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            controller.pause().stop().destroy();
        }
        // The failure toast must still appear even though its screen is destroyed.
        await(() -> "Check Internet Connection first then try again ".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingtheorderscreenstopsitsrefresh() {
        // With an order accepted, the home screen refreshes periodically. The "secondtime" key
        // serves here only as a sign that a refresh ran.
        preferences.edit().putString("orderaccepted", "1").commit();
        home();
        preferences.edit().remove("secondtime").commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(preferences.contains("secondtime"));
        // After switching to the rides list, 20 s pass with no refresh writing the key.
        pick(activity, R.id.nav_rides);
        preferences.edit().remove("secondtime").commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertFalse(preferences.contains("secondtime"));
    }
}
