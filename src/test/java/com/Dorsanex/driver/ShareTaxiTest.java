package com.Dorsanex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.Dorsanex.driver.Classes.SessionManager;
import com.Dorsanex.driver.ShareTaxiDriver.DriverActivityFirst;
import com.Dorsanex.driver.ShareTaxiDriver.DriverActivitySecond;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareTaxiTest extends StandInTest {

    SessionManager sessionManager;

    @Before
    public void driver() {
        loggedin();
        // Reads the same taxi state that the screens write.
        sessionManager = new SessionManager(RuntimeEnvironment.getApplication());
    }

    private static RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    private static int seat(Activity activity, int id) {
        // Seat state is read as the drawable resource the seat was created from.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void aroutewithaneditedrateissetonthecar() throws Exception {
        final DriverActivityFirst activity = Robolectric.buildActivity(DriverActivityFirst.class).setup().get();
        final Spinner routes = (Spinner) activity.findViewById(R.id.route);
        // The route list fills asynchronously and holds three entries once the server's routes
        // arrive.
        await(() -> routes.getAdapter().getCount() == 3);
        // Position 2 is route 2, whose two cities load into the rate list.
        routes.setSelection(2);
        await(() -> list(activity, R.id.drcustlist).getAdapter() != null && list(activity, R.id.drcustlist).getChildCount() == 2);
        RecyclerView cities = list(activity, R.id.drcustlist);
        assertEquals("Nashik", ((TextView) cities.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cityname)).getText().toString());
        ((EditText) cities.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cityrate)).setText("425");
        // The edited rate is sent as typed, and the other city keeps its listed rate.
        activity.findViewById(R.id.submit).performClick();
        // Submitting marks the taxi as set and stores the route on the car, plus one rate row per
        // city in list order.
        await(() -> sessionManager.isTaxiIn());
        assertEquals("2", server.find("car", "carno", "MH12AB1234").get("root_id"));
        Map<String, String> sangamner = server.rows("carrate").get(0), nashik = server.rows("carrate").get(1);
        assertEquals("4", sangamner.get("root_city_id"));
        assertEquals("250", sangamner.get("rate"));
        assertEquals("5", nashik.get("root_city_id"));
        assertEquals("425", nashik.get("rate"));
        assertEquals(DriverActivitySecond.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void submitneedsaroute() throws Exception {
        // Adds a fourth route that has no cities.
        server.rows("route").add(new HashMap<>(Map.of("root_id", "3", "root_name", "Pune - Satara")));
        final DriverActivityFirst activity = Robolectric.buildActivity(DriverActivityFirst.class).setup().get();
        final Spinner routes = (Spinner) activity.findViewById(R.id.route);
        await(() -> routes.getAdapter().getCount() == 4);
        // With no route chosen (position 0), submit is refused and the car keeps an empty route.
        activity.findViewById(R.id.submit).performClick();
        assertEquals("Please Make Route Selection", ShadowToast.getTextOfLatestToast());
        assertEquals("", server.find("car", "carno", "MH12AB1234").get("root_id"));
        // a route with no cities is set with no rates
        routes.setSelection(3);
        await(() -> routes.getSelectedItemPosition() == 3);
        activity.findViewById(R.id.submit).performClick();
        await(() -> sessionManager.isTaxiIn());
        assertEquals("3", server.find("car", "carno", "MH12AB1234").get("root_id"));
        // A route without cities stores no rate rows.
        assertTrue(server.rows("carrate").isEmpty());
        sessionManager.IsTaxiSet(true);
        // Once the taxi is set, the first screen forwards straight to the second.
        DriverActivityFirst again = Robolectric.buildActivity(DriverActivityFirst.class).setup().get();
        assertEquals(DriverActivitySecond.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    // Volley's network threads now running
    private static long dispatchers() {
        // Counts threads whose class is Volley's NetworkDispatcher. Each started request queue
        // runs its own set of them.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getSimpleName().equals("NetworkDispatcher")).count();
    }

    @Test
    public void seatsshowthebookingsandarefreedandreset() throws Exception {
        preferences.edit().putString("carno", "MH14CD5678").commit();
        sessionManager.IsTaxiSet(true);
        long before = dispatchers();
        final DriverActivitySecond activity = Robolectric.buildActivity(DriverActivitySecond.class).setup().get();
        await(() -> list(activity, R.id.custlist).getAdapter() != null);
        // the seats are fetched again every three seconds, through the app's one request queue
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // Nine seconds give three refetches. At most four new dispatchers, one default queue's
        // worth, means no new queue is made per fetch.
        assertTrue(dispatchers() - before <= 4);
        assertEquals("MH14CD5678", ((TextView) activity.findViewById(R.id.vehnumb)).getText().toString());
        assertEquals("Sunil Jadhav", ((TextView) activity.findViewById(R.id.drvername)).getText().toString());
        assertEquals("Pune - Mumbai", ((TextView) activity.findViewById(R.id.destinat)).getText().toString());
        // fseat and frthseat are booked (green) and sseat is free. The list has one row per
        // booking.
        assertEquals(R.drawable.ic_seatupgreen, seat(activity, R.id.fseat));
        assertEquals(R.drawable.ic_seatdown, seat(activity, R.id.sseat));
        assertEquals(R.drawable.ic_seatdowngreen, seat(activity, R.id.frthseat));
        assertEquals(2, list(activity, R.id.custlist).getAdapter().getItemCount());
        // A long press frees a booked seat after a confirmation, followed by a success dialog that
        // is confirmed too.
        activity.findViewById(R.id.fseat).performLongClick();
        confirmdialog();
        await(() -> dialogtext().equals("Unbooked Successfull!"));
        confirmdialog();
        await(() -> seat(activity, R.id.fseat) == R.drawable.ic_seatup);
        assertEquals(1, list(activity, R.id.custlist).getAdapter().getItemCount());
        // Freeing the seat removes its booking on the server.
        assertEquals(1, server.rows("booking").size());
        // Reset, once confirmed, closes the screen and clears the taxi flag, the car's route and
        // all bookings.
        activity.findViewById(R.id.resets).performClick();
        confirmdialog();
        await(() -> activity.isFinishing());
        assertFalse(sessionManager.isTaxiIn());
        assertEquals("", server.find("car", "carno", "MH14CD5678").get("root_id"));
        assertTrue(server.rows("booking").isEmpty());
    }
}
