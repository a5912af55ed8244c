/*
 * Drives the trip planner end to end under Robolectric. Each test opens the planner from the home
 * and main screens, fills the origin and destination fields by typing and tapping autocomplete
 * suggestions, then taps Get trip plan. It then checks either the directions screen that gets
 * started or the alert that is shown. Stub servers, started once for the class, answer the
 * lookups, and the stub dispatcher's clock is pinned before each test so schedule times repeat.
 * Each test begins with an empty recent-search table, and the Geocoder shadow gives every reverse
 * lookup the same address.
 */
package com.cytario.elpasosunmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.database.DatabaseClient;
import com.cytario.elpasosunmetro.database.TripPlannerDao;
import com.cytario.elpasosunmetro.model.TripPlanner;
import com.cytario.elpasosunmetro.stubs.BusesDispatcher;
import com.cytario.elpasosunmetro.stubs.StubServers;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * The Geocoder shadow is registered for the whole class, so every reverse lookup the app makes
 * during any test is answered by DeviceGeocoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TripPlannerTest.DeviceGeocoder.class)
public class TripPlannerTest {

    /** The device's geocoder; the device stands at San Jacinto Plaza. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "114 W Mills Ave, El Paso, TX 79901, USA");
            return Collections.singletonList(address);
        }
    }

    /**
     * Runs once before any test and nothing here stops the servers, so all tests share them.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    @Before
    public void setUp() throws Exception {
        ZoneId zone = ZoneId.systemDefault();
        // Pins the clock the stub dispatcher reads to 9:50 local time, so the expected start
        // times, such as 10:00 and 9:58, are the same on every run.
        BusesDispatcher.clock = Clock.fixed(LocalDateTime.of(2024, 5, 6, 9, 50).atZone(zone).toInstant(), zone);
        // Blocks until the worker has deleted every stored search, so the row counts asserted
        // later start from zero.
        onWorker(() -> {
            for (TripPlanner t : dao().getAll()) dao().delete(t);
            return null;
        });
    }

    private static TripPlannerDao dao() {
        // Uses the test application as context, so the DAO reads the same database the activities
        // write through DatabaseClient.
        return DatabaseClient.getInstance(RuntimeEnvironment.getApplication()).getAppDatabase().tripPlannerDao();
    }

    private static <T> T onWorker(Callable<T> call) throws Exception {
        // Runs call on a new single-thread executor and blocks in get() for its result; an
        // exception thrown by call reaches the test wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /** Home -> My Bus -> Trip Planner. */
    private static TripPlannerActivity openTripPlanner() {
        // Taps the image of the first home tile, then builds each next screen from the intent the
        // previous one started, as a user's taps would.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((RecyclerView) home.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.image).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.btn_trip_planner).performClick();
        TripPlannerActivity activity = Robolectric.buildActivity(TripPlannerActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().windowFocusChanged(true).get();
        // Robolectric leaves the window hidden; suggestions drop down only in a shown one.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(), "handleAppVisibility",
                ClassParameter.from(boolean.class, true));
        // Runs a second of main-looper work so that whatever setup posted has finished before a
        // test starts typing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** Types into the field and taps the suggestion at index; returns the names suggested. */
    private static String pick(Activity activity, int field, String typed, int index) throws Exception {
        AutoCompleteTextView view = activity.findViewById(field);
        view.requestFocus();
        view.setText(typed);
        // Setting the text is what starts the suggestion filter; the test fails if no dropdown
        // shows within the limit.
        assertTrue(Idle.until(view::isPopupShowing, 10000));
        // The most recent popup window is the suggestion dropdown, and its content view lists one
        // row per suggestion.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        StringBuilder shown = new StringBuilder();
        // Keeps only the text before the first comma of each shown row. For example, "San Jacinto
        // Plaza, 114 W Mills Ave, ..." adds "San Jacinto Plaza|".
        for (int i = 0; i < list.getChildCount(); i++) shown.append(((TextView) list.getChildAt(i)).getText().toString().split(",")[0]).append('|');
        // Clicks the row at index, passing index as both position and id. The index must be below
        // the number of shown rows, or getChildAt gives null.
        list.performItemClick(list.getChildAt(index), index, index);
        return shown.toString();
    }

    /** Taps Get trip plan, waits for a screen or an alert; returns the screen opened, or null. */
    private static Intent plan(Activity activity) throws Exception {
        // Remembers the latest dialog so that only a new alert ends the wait; an alert left over
        // from an earlier plan would otherwise satisfy it at once.
        android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.btn_get_trip_plan).performClick();
        // peek leaves the started intent in place, so the getNextStartedActivity call below still
        // returns it; when only an alert appeared, that call returns null.
        assertTrue(Idle.until(() -> shadowOf(activity).peekNextStartedActivity() != null
                || ShadowAlertDialog.getLatestAlertDialog() != before, 10000));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent plan(Activity activity, String from, String to) throws Exception {
        // Always takes the first suggestion for each field, then plans.
        pick(activity, R.id.current_places_autocomplete, from, 0);
        pick(activity, R.id.dest_places_autocomplete, to, 0);
        return plan(activity);
    }

    private static String alert() {
        // Reads the message of the most recent AlertDialog; callers use it only after plan has
        // waited for one to appear.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String texts(View row, int... ids) {
        StringBuilder s = new StringBuilder();
        // Joins the text of each given view in the row, each followed by '|'. For example, price
        // then duration gives "$1.50|16 mins|".
        for (int id : ids) s.append(((TextView) row.findViewById(id)).getText()).append('|');
        return s.toString();
    }

    private static RecyclerView list(Activity activity, int id) {
        // Idles the main looper first so the list has bound and laid out its rows before a test
        // counts or reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(id);
    }

    @Test
    public void plansFromCurrentLocationToATypedPlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The fine-location grant plus a last known GPS fix let the current-location button find a
        // position without any real provider.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location("gps");
        here.setLatitude(31.7592);
        here.setLongitude(-106.4885);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", here);

        TripPlannerActivity activity = openTripPlanner();
        activity.findViewById(R.id.btn_current_location).performClick();
        TextView origin = activity.findViewById(R.id.current_places_autocomplete);
        // The origin is filled from the shadow's reverse-geocoded address, not from a typed
        // suggestion.
        assertTrue(Idle.until(() -> origin.getText().toString().equals("114 W Mills Ave, El Paso, TX 79901, USA"), 2000));
        // Typing "univ" shows four suggestions, and index 1 picks the second.
        assertEquals("Southwest University Park|University of Texas at El Paso|University Medical Center|Mesa / University|",
                pick(activity, R.id.dest_places_autocomplete, "univ", 1));

        // No alert is expected here, so plan returns the intent that opens the directions screen.
        Intent next = plan(activity);
        assertEquals(MapsDirectionActivity.class.getName(), next.getComponent().getClassName());
        // 10 Mesa leaves Oregon / Mills at 10:02, a minute's walk away; 16 Oregon leaves Oregon / Franklin at 10:02.
        RecyclerView routes = list(Robolectric.buildActivity(MapsDirectionActivity.class, next).setup().get(), R.id.routes_list);
        // Two routes. The first starts at 10:00 and reaches 10:16, which is 16 mins. The second
        // starts at 9:58 and also ends at 10:16, which is 18 mins.
        assertEquals(2, routes.getChildCount());
        int[] ids = {R.id.price, R.id.duration, R.id.start_time, R.id.end_time};
        assertEquals("$1.50|16 mins|10:00 AM|\u2014 10:16 AM|", texts(routes.getChildAt(0), ids));
        assertEquals("$1.50|18 mins|9:58 AM|\u2014 10:16 AM|", texts(routes.getChildAt(1), ids));
    }

    @Test
    public void aRouteShowsItsStepsAndBackListsTheRoutesAgain() throws Exception {
        // Keeps the controller rather than just the activity so the screen can be recreated later,
        // as on rotation.
        ActivityController<MapsDirectionActivity> screen = Robolectric.buildActivity(MapsDirectionActivity.class, plan(openTripPlanner(), "San Jac", "zoo")).setup();
        MapsDirectionActivity maps = screen.get();
        RecyclerView routes = list(maps, R.id.routes_list);
        RecyclerView chips = routes.getChildAt(0).findViewById(R.id.steps_list);
        assertEquals("5 mins|2|3 mins|", texts(chips.getChildAt(0), R.id.image_description)
                + texts(chips.getChildAt(1), R.id.image_description) + texts(chips.getChildAt(2), R.id.image_description));

        // Tapping a route turns the same activity into route details; no new screen is started.
        routes.getChildAt(0).performClick();
        RecyclerView steps = list(maps, R.id.steps_list);
        assertEquals("Route Details", maps.tvTitle.getText().toString());
        // The trip runs 10:10 to 10:38, which is 28 mins, and the 10:15 to 10:35 bus leg falls
        // inside it.
        assertEquals("10:10 AM \u2014 10:38 AM (28 mins)", ((TextView) maps.findViewById(R.id.route_summary)).getText().toString());
        RecyclerView turns = steps.getChildAt(0).findViewById(R.id.list);
        // The first step row is the walk, and its nested list holds one row per turn, each with
        // its own instruction and distance.
        assertEquals("Walk to Downtown Transfer Center|0.2 mi|Head south|0.2 mi|Turn right|124 ft|", texts(steps.getChildAt(0), R.id.instructions,
                R.id.distance) + texts(turns.getChildAt(0), R.id.instructions, R.id.distance) + texts(turns.getChildAt(1), R.id.instructions, R.id.distance));
        // Line 2 leaves Downtown Transfer Center at 10:15 and is at Paisano / Zoo 20 minutes later.
        assertEquals("Bus towards UMC / Alameda|Scheduled Departure Time: 10:15 AM|Exit at: Paisano / Zoo|Scheduled Arrival Time: 10:35 AM|",
                texts(steps.getChildAt(1), R.id.instructions, R.id.departure_time, R.id.exit_at, R.id.arrival_time));

        // Turning the device keeps the details, and back still lists the routes, which open again.
        maps = screen.recreate().get();
        assertEquals("Route Details", maps.tvTitle.getText().toString());
        // Three steps remain after recreation: walk, bus, walk.
        assertEquals(3, list(maps, R.id.steps_list).getAdapter().getItemCount());
        maps.ivBackButton.performClick();
        // Back shows the single route for this pair again, in the same activity.
        assertEquals(1, list(maps, R.id.routes_list).getChildCount());
        assertEquals("Directions", maps.tvTitle.getText().toString());
        list(maps, R.id.routes_list).getChildAt(0).performClick();
        assertEquals(3, list(maps, R.id.steps_list).getAdapter().getItemCount());
    }

    @Test
    public void aStepRowReusedForAnotherStepShowsOnlyThatStep() throws Exception {
        // From a stop the first walk has no turns; the last walk has two.
        MapsDirectionActivity maps = Robolectric.buildActivity(MapsDirectionActivity.class, plan(openTripPlanner(), "Downtown Transfer", "zoo")).setup().get();
        list(maps, R.id.routes_list).getChildAt(0).performClick();
        RecyclerView steps = list(maps, R.id.steps_list);
        // Child 2 is the last walk and child 1 is the bus; both holders are taken before any
        // rebinding.
        RecyclerView.ViewHolder walk = steps.getChildViewHolder(steps.getChildAt(2)), bus = steps.getChildViewHolder(steps.getChildAt(1));
        assertEquals(2, ((RecyclerView) walk.itemView.findViewById(R.id.list)).getChildCount());
        // As scrolling does: the last walk's row takes the bus, the bus's row the first walk.
        steps.getAdapter().bindViewHolder(walk, 1);
        steps.getAdapter().bindViewHolder(bus, 0);
        assertEquals(0, ((RecyclerView) walk.itemView.findViewById(R.id.list)).getChildCount());
        // A walk step leaves the mode icon empty, so the image the bus set must be cleared when
        // the bus's row shows the first walk.
        assertNull(((ImageView) bus.itemView.findViewById(R.id.icon_mode)).getDrawable());
    }

    @Test
    public void recentSearchesAreStoredOncePerPairReplayedAndDeleted() throws Exception {
        TripPlannerActivity activity = openTripPlanner();
        plan(activity, "San Jac", "zoo");
        RecyclerView history = activity.findViewById(R.id.recycler_view_recent_search);
        // Planning stores the search, and the history list shows it as its only row.
        assertTrue(Idle.until(() -> history.getChildCount() == 1, 5000));
        assertEquals("From: San Jacinto Plaza, 114 W Mills Ave, El Paso, TX 79901, USA|To: El Paso Zoo, 4001 E Paisano Dr, El Paso, TX 79905, USA|",
                texts(history.getChildAt(0), R.id.tv_current_loc, R.id.tv_destination_loc));

        // Tapping the stored search plans the same pair again and starts the directions screen.
        history.getChildAt(0).findViewById(R.id.mainView).performClick();
        assertTrue(Idle.until(() -> shadowOf(activity).getNextStartedActivity() != null, 10000));
        // The condition never holds, so this simply waits a second to let any late database write
        // land before the rows are counted.
        Idle.until(() -> false, 1000);
        // Replaying a stored pair must not add a second row.
        assertEquals(1, (int) onWorker(() -> dao().getAll().size()));

        // A finger held on the row and lifted: only the delete question, no new plan.
        View row = history.getChildAt(0).findViewById(R.id.mainView);
        // A down and an up one second apart, with the looper run in between, make a long press at
        // point (5, 5) of the row.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // assertFalse passes only if the wait times out, meaning the long press started no screen.
        assertFalse(Idle.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 2000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Idle.until(() -> history.getChildCount() == 0, 5000));
        assertEquals(0, (int) onWorker(() -> dao().getAll().size()));
    }

    @Test
    public void missingPlacesAndPlacesNoLineServesAlert() throws Exception {
        TripPlannerActivity activity = openTripPlanner();
        // With both fields empty, plan returns null and the origin alert is checked first.
        assertNull(plan(activity));
        assertEquals("Please enter a starting address.", alert());
        pick(activity, R.id.current_places_autocomplete, "San Jac", 0);
        // Clearing a picked origin must make the field count as empty again.
        activity.findViewById(R.id.current_loc_clear_btn).performClick();
        assertNull(plan(activity));
        assertEquals("Please enter a starting address.", alert());
        pick(activity, R.id.current_places_autocomplete, "San Jac", 0);
        assertNull(plan(activity));
        // With the origin set, the missing destination is reported next.
        assertEquals("Please enter a destination address.", alert());

        // The place picked from "Cielo" is one no line serves, so planning ends in the no-route
        // alert.
        pick(activity, R.id.dest_places_autocomplete, "Cielo", 0);
        assertNull(plan(activity));
        assertEquals("No route was found between these places.", alert());
        // Waits half a second so any write would have landed, then checks that none of the failed
        // plans stored a search.
        Idle.until(() -> false, 500);
        assertEquals(0, (int) onWorker(() -> dao().getAll().size()));
    }
}
