/*
 * Exercises the street car map screen under Robolectric against stub servers: which cars and
 * speeds appear, the routes and stops drawn, polling again 15 s after each reply, alerts for no
 * connection, no running cars or a refused login, and cars that arrive before the map. The
 * server's fleet JSON is shared by all tests; tests change it only while holding its lock, and
 * open holds that same lock while the screen sets up, so replies wait until the screen is laid
 * out. Polls replaces the screen's timer so scheduled polls are captured and run by hand, and
 * fleet changes are undone in finally blocks.
 */
package com.cytario.elpasosunmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.managers.StreetCarManager;
import com.cytario.elpasosunmetro.model.StreetCar;
import com.cytario.elpasosunmetro.stubs.StubServers;
import com.cytario.elpasosunmetro.stubs.ZonarDispatcher;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class StreetCarTest {

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    /** Takes what the screen schedules instead of running it 15 s later on the timer's thread. */
    static class Polls extends Timer {
        final List<TimerTask> tasks = new CopyOnWriteArrayList<>();
        final List<Long> delays = new CopyOnWriteArrayList<>();

        Polls() {
            // A daemon timer, so its thread never keeps the test JVM alive.
            super(true);
        }

        @Override
        public void schedule(TimerTask task, Date time) {
            // The delay is measured on capture, so a poll scheduled 15 s ahead is recorded as
            // slightly under 15000 ms.
            delays.add(time.getTime() - System.currentTimeMillis());
            tasks.add(task);
        }
    }

    /** The stand-in's account and fleet; the stand-in answers no one while a test holds it. */
    private static JSONObject fleet() {
        // The returned object is both the data the server replies with and the lock that holds its
        // replies back.
        return ((ZonarDispatcher) StubServers.dispatcher("omi.zonarsystems.net")).fleet;
    }

    /** Opens the screen; the stand-in answers only once it is up and laid out (the map ready), as on a device. */
    private static ActivityController<StreetCarActivity> open(Intent intent, Polls polls) {
        // While the lock is held the server cannot reply, so the first fleet reply lands after
        // setup and the 1 s idle.
        synchronized (fleet()) {
            ActivityController<StreetCarActivity> screen = Robolectric.buildActivity(StreetCarActivity.class, intent).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (polls != null) {
                // The activity's own timer is cancelled before the swap, so no real poll fires
                // behind the captured ones.
                screen.get().timer.cancel();
                screen.get().timer = polls;
            }
            return screen;
        }
    }

    private static GoogleMap map(StreetCarActivity screen) throws InterruptedException {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.streetCarsMapFragment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        assertTrue(Idle.until(() -> map[0] != null, 5000));
        return map[0];
    }

    private static List<String> cars(GoogleMap map) {
        // Car markers are tagged with a StreetCar and stop markers with a LatLng; only car titles
        // are returned, in marker order.
        return map.getMarkers().stream().filter(m -> m.getTag() instanceof StreetCar).map(Marker::getTitle).collect(Collectors.toList());
    }

    private static boolean alert(String text) {
        // Every dialog shown is searched, not only the latest, since one screen can raise several
        // alerts.
        return ShadowAlertDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).map(d -> String.valueOf(shadowOf((AlertDialog) d).getMessage())).anyMatch(m -> m.contains(text));
    }

    @Test
    public void runningCarsShowWithFleetAndSpeedOverRoutesAndStops() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView tiles = home.findViewById(R.id.list);
        for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
            // RecyclerView binds only rows in view, so each tile is scrolled to and laid out
            // before it is looked up.
            tiles.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View tile = tiles.findViewHolderForAdapterPosition(i).itemView;
            // Opens the tile whose title reads My Street Car.
            if (((TextView) tile.findViewById(R.id.title)).getText().toString().equals("My Street Car")) tile.findViewById(R.id.image).performClick();
        }
        ActivityController<StreetCarActivity> controller = open(shadowOf(home).getNextStartedActivity(), null);
        StreetCarActivity screen = controller.get();
        GoogleMap map = map(screen);
        assertTrue(Idle.until(() -> !cars(map).isEmpty(), 10000));

        // 1504 (power off) and the Brio fleet are left out
        assertEquals(Arrays.asList("Street car name is Streetcar 1501. Speed is 11 Mile per Hour",
                "Street car name is Streetcar 1502. Speed is 14 Mile per Hour",
                "Street car name is Streetcar 1503. Speed is 0 Mile per Hour"), cars(map));
        // The progress bar is hidden once cars are drawn.
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());
        // uptown (13 points) then downtown (11), and the 13 stops of the assets
        assertEquals(Arrays.asList(13, 11), map.getPolylines().stream().map(p -> p.getPoints().size()).collect(Collectors.toList()));
        assertEquals(13, map.getMarkers().stream().filter(m -> m.getTag() instanceof LatLng).count());

        ArrayList<View> pins = new ArrayList<>();
        // A car pin is found through a content description equal to its marker title.
        screen.getWindow().getDecorView().findViewsWithText(pins, cars(map).get(1), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        pins.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a pin fills the info panel with that car's fleet name and speed.
        assertEquals("Streetcar 1502", ((TextView) screen.findViewById(R.id.textViewFleet)).getText().toString());
        assertEquals("Speed: 14 Mile/Hour", ((TextView) screen.findViewById(R.id.textViewSpeed)).getText().toString());

        screen.findViewById(R.id.btn_initial_location).performClick();
        LatLng centre = map.getCameraPosition().target;
        // The initial location button recentres the camera on a fixed point at zoom 14.
        assertEquals(Arrays.asList(31.7529119, -106.4893609, 14.0), Arrays.asList(centre.latitude, centre.longitude, (double) map.getCameraPosition().zoom));

        screen.findViewById(R.id.back_btn).performClick();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void pollsAgain15sAfterEachReplyAndNotAfterTheScreenCloses() throws Exception {
        JSONObject fleet = fleet();
        // Index 1 of the assets is car 1502, the second car listed in the first test.
        JSONObject car1502 = fleet.getJSONArray("assets").getJSONObject(1);
        Polls polls = new Polls();
        ActivityController<StreetCarActivity> controller = open(null, polls);
        GoogleMap map = map(controller.get());
        assertTrue(Idle.until(() -> cars(map).size() == 3 && polls.tasks.size() == 1, 10000));
        // The next poll is scheduled about 15 s after the reply, checked as more than 14000 ms and
        // at most 15000 ms.
        assertTrue(polls.delays.get(0) > 14000 && polls.delays.get(0) <= 15000);

        LiveData<ArrayList<StreetCar>> cars = StreetCarManager.getInstance().observeStreetCars();
        try {
            synchronized (fleet) {
                car1502.put("power", "off");
            }
            // Each reply schedules the following poll, so running one captured task must leave two
            // captured tasks.
            polls.tasks.get(0).run(); // what the timer runs once the 15 s are up
            assertTrue(Idle.until(() -> cars(map).size() == 2 && polls.tasks.size() == 2, 10000));

            // the reply to a poll made as the screen closes comes after onDestroy: no crash, nothing scheduled
            ArrayList<StreetCar> before = cars.getValue();
            synchronized (fleet) {
                polls.tasks.get(1).run();
                // Both steps run under the lock, so the server's reply to this poll can only
                // arrive after onDestroy.
                controller.pause().stop().destroy();
            }
            assertTrue(Idle.until(() -> cars.getValue() != before, 10000));
            // A reply that arrives after the screen is destroyed must not schedule another poll.
            assertEquals(2, polls.tasks.size());
        } finally {
            // Turned back on so later tests see all three running cars.
            car1502.put("power", "on");
        }
    }

    @Test
    public void alertsWhenOfflineWithNoRunningCarsOrOnAnErrorReply() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, setup must alert, create no timer and add no fragments; the
        // network is restored right after setup so later steps can connect.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<StreetCarActivity> offline = Robolectric.buildActivity(StreetCarActivity.class).setup();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alert(context.getString(R.string.internet_connection_error)));
        assertNull(offline.get().timer);
        assertTrue(offline.get().getSupportFragmentManager().getFragments().isEmpty());
        offline.pause().stop().destroy();

        JSONObject fleet = fleet();
        JSONArray assets = fleet.getJSONArray("assets");
        JSONObject account = fleet.getJSONObject("account");
        // A copy with every car powered off, so the original array can be put back afterwards.
        JSONArray parked = new JSONArray(assets.toString());
        for (int i = 0; i < parked.length(); i++) parked.getJSONObject(i).put("power", "off");
        try {
            synchronized (fleet) {
                fleet.put("assets", parked);
            }
            ActivityController<StreetCarActivity> none = open(null, null);
            assertTrue(Idle.until(() -> alert(context.getString(R.string.no_street_car_present)), 10000));
            GoogleMap map = map(none.get());
            assertTrue(cars(map).isEmpty());
            // With no running cars the routes are still drawn and an alert is raised.
            assertEquals(2, map.getPolylines().size());
            none.pause().stop().destroy();

            synchronized (fleet) {
                // The server now rejects the login; the error text shown comes from its reply.
                account.put("password", "changed");
            }
            ActivityController<StreetCarActivity> refused = open(null, null);
            assertTrue(Idle.until(() -> alert("Invalid username, password or customer"), 10000));
            // The progress bar is hidden even when the reply is an error.
            assertEquals(View.GONE, refused.get().findViewById(R.id.progress_bar).getVisibility());
            refused.pause().stop().destroy();
        } finally {
            synchronized (fleet) {
                // The original assets and password are put back even if an assertion fails.
                fleet.put("assets", assets);
                account.put("password", "YOUR_PASSWORD");
            }
        }
    }

    @Test
    public void carsKnownBeforeTheMapKeepItsRoutesAndMyLocationWithoutAFixDoesNotCrash() throws Exception {
        // Location permissions are granted so the map's my-location features can be enabled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<StreetCarActivity> controller = Robolectric.buildActivity(StreetCarActivity.class).create();
        // Only onCreate has run; waiting until the manager holds cars makes the map get built
        // after the car data already exists.
        assertTrue(Idle.until(() -> StreetCarManager.getInstance().observeStreetCars().getValue() != null, 10000));
        controller.start();
        GoogleMap map = map(controller.get());
        assertEquals(3, cars(map).size());
        assertEquals(2, map.getPolylines().size());
        // Cars known before the map still show, along with both routes and all 13 stops.
        assertEquals(13, map.getMarkers().stream().filter(m -> m.getTag() instanceof LatLng).count());

        // the my-location button, as the map's own button calls it, before the device has a fix
        Field button = GoogleMap.class.getDeclaredField("myLocationButtonClickListener");
        button.setAccessible(true);
        ((GoogleMap.OnMyLocationButtonClickListener) button.get(map)).onMyLocationButtonClick();
        controller.resume(); // resuming sets its own listener
        ((GoogleMap.OnMyLocationButtonClickListener) button.get(map)).onMyLocationButtonClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
    }
}
