package com.Dorsanex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Dorsanex.driver.Activity.HomeActivity;
import com.Dorsanex.driver.Activity.MapActivity;
import com.Dorsanex.driver.Activity.RideDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RidesTest extends StandInTest {

    ListView rides;

    // "Your rides" from the drawer, with the rows the stand-in's orders give
    private HomeActivity history() throws Exception {
        loggedin();
        HomeActivity home = rides();
        // The list fills asynchronously, and its adapter is set once the orders arrive.
        await(() -> rides.getAdapter() != null);
        return home;
    }

    private HomeActivity rides() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        pick(home, R.id.nav_rides);
        rides = (ListView) home.findViewById(R.id.lvorders);
        return home;
    }

    private View row(int position) {
        // A null convert view builds a fresh row, so the row shows the adapter's current data.
        return rides.getAdapter().getView(position, null, rides);
    }

    private int statusimage(View row) {
        // Status is read as the drawable resource the row's image was created from.
        return shadowOf(row.findViewById(R.id.ivcancelorder).getBackground()).getCreatedFromResId();
    }

    private RideDetailsActivity details(int position) throws Exception {
        HomeActivity home = history();
        row(position).findViewById(R.id.llorder).performClick();
        // The details screen opens after a delay, so two seconds of looper time pass before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(RideDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RideDetailsActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void historyliststhedriversordersandopensthetappedone() throws Exception {
        history();
        // Four orders, in the order the server lists them. Row 0 is scheduled, row 2 completed,
        // and row 3 cancelled by the user.
        assertEquals(4, rides.getAdapter().getCount());
        assertEquals("Sedan Daily Ride . C101", ((TextView) row(0).findViewById(R.id.tvcartypenorderid)).getText().toString());
        assertEquals("01-12-2026 09:15:00", ((TextView) row(0).findViewById(R.id.tvordertime)).getText().toString());
        assertEquals(R.drawable.schedule, statusimage(row(0)));
        assertEquals(R.drawable.cpmpleted, statusimage(row(2)));
        assertEquals(R.drawable.cancelledbyuser, statusimage(row(3)));
        // A ride cancelled by the user hides its drop address but keeps its space (INVISIBLE, not
        // GONE).
        assertEquals(View.INVISIBLE, row(3).findViewById(R.id.tvdropaddress).getVisibility());
        server.find("order", "orderid", "102").put("status", "accept");
        // The refresh broadcast reloads the list, so order 102's new status shows in row 1.
        LocalBroadcastManager.getInstance(rides.getContext()).sendBroadcast(new Intent("Live_ORDER_REFRESH"));
        await(() -> statusimage(row(1)) == R.drawable.accepted);
        RideDetailsActivity details = details(0);
        assertEquals("Order Id : C101", text(details, R.id.tvorderid));
        assertEquals("Shivaji Nagar, Pune", text(details, R.id.tvpickaddress));
        assertEquals("₹ 246", text(details, R.id.tvorderamount));
        assertEquals("Username : Asha Patil", text(details, R.id.tvdrivername));
        details.findViewById(R.id.btntrackride).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MapActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adriverwithnoridesistoldso() throws Exception {
        // Driver 3 has no orders, so the list announces an empty history.
        preferences.edit().putString("driverid", "3").commit();
        rides();
        await(() -> "Order History Empty".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the first toast so that the next wait cannot pass on it.
        ShadowToast.reset();
        // The rides screen is left while the server's monitor is held, so its answer comes after
        // the switch. The empty-history toast must still appear.
        synchronized (server) {
            pick(rides(), R.id.nav_order);
        }
        await(() -> "Order History Empty".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ahistoryemptiedonrefreshisclearedfromthelist() throws Exception {
        history();
        server.rows("order").clear();
        LocalBroadcastManager.getInstance(rides.getContext()).sendBroadcast(new Intent("Live_ORDER_REFRESH"));
        // A refresh that returns nothing clears the rows instead of keeping the old ones.
        await(() -> rides.getAdapter().getCount() == 0);
        assertEquals("Order History Empty", ShadowToast.getTextOfLatestToast());
        // the driver scrolls the list
        rides.scrollListBy(300);
        // Scrolling an empty list must lay out no rows.
        assertEquals(0, rides.getChildCount());
    }

    @Test
    public void leavingbeforethetappedrideopensstaysaway() throws Exception {
        HomeActivity home = history();
        // A row is tapped and the screen left at once, so the delayed start of the details screen
        // must not happen.
        row(0).findViewById(R.id.llorder).performClick();
        pick(home, R.id.nav_order);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void apendingrideiscancelledwithareason() throws Exception {
        RideDetailsActivity details = details(1);
        assertTrue(details.findViewById(R.id.btncancelorder).isEnabled());
        details.findViewById(R.id.btncancelorder).performClick();
        // Reason index 1 is "Passenger not reachable". Only the pending ride has the cancel button
        // enabled.
        cancelwithreason(1);
        await(() -> "cancel".equals(server.find("order", "orderid", "102").get("status")) && server.rows("push").size() == 1);
        assertEquals("driver", server.find("order", "orderid", "102").get("canceltype"));
        assertEquals("Passenger not reachable", server.find("order", "orderid", "102").get("cancelreason"));
        assertEquals("Taxi order cancelled", server.rows("push").get(0).get("body"));
        assertEquals("user-token-2", server.rows("push").get(0).get("firebaseid"));
        // After the cancel, the details screen returns to the home screen after a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(HomeActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void acompletedridecannotbetrackedorcancelled() throws Exception {
        RideDetailsActivity details = details(2);
        // A completed ride can neither be tracked nor cancelled, and its payment is shown split
        // into cash, wallet and promocode.
        assertFalse(details.findViewById(R.id.btntrackride).isEnabled());
        assertFalse(details.findViewById(R.id.btncancelorder).isEnabled());
        assertEquals(R.drawable.cpmpleted, shadowOf(details.findViewById(R.id.ivorderstatus).getBackground()).getCreatedFromResId());
        assertEquals("Cash \n₹ 150", text(details, R.id.tvcashi));
        assertEquals("Wallet \n₹ 30", text(details, R.id.tvwalleti));
        assertEquals("Promocode \n₹ 0", text(details, R.id.tvpromocodei));
    }
}
