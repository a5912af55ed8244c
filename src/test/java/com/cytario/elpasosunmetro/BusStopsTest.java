/*
 * Robolectric tests for the My Bus screens. They cover the map's stop markers and radius circle,
 * the stop sheet with one timetable page per line and direction, the stop-ID search dialog, the
 * switch between map and list, and leaving the map while times are still loading.
 * BusesDispatcher.clock is a static clock that the backend's stop times are computed from, so
 * tests that depend on the hour set it first. The helpers locate the fragment shown in the
 * container, the map fragment inside it, the marker views by their tags, and the stop sheet once
 * its view exists.
 */
package com.cytario.elpasosunmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cytario.elpasosunmetro.model.BusStop;
import com.cytario.elpasosunmetro.stubs.BusesDispatcher;
import com.cytario.elpasosunmetro.stubs.StubServers;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class BusStopsTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Servers start once per class; this class does not reset them between tests.
        StubServers.start();
    }

    static void clockAt(int hour, int minute) {
        // Fixes the backend's "now" at today's date and the given time in the system zone. For
        // example, clockAt(23, 50) leaves ten minutes of the day for trips.
        BusesDispatcher.clock = Clock.fixed(LocalDate.now().atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
    }

    /** HomeActivity -> My Bus, until the map shows its markers. */
    static MainActivity openMyBus() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView tiles = home.findViewById(R.id.list);
        // Tile 0 on Home is My Bus; its started intent is replayed into a built MainActivity.
        tiles.getChildAt(0).findViewById(R.id.image).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Markers appear only after the stops load, so the screen is returned once at least one
        // marker view exists, waiting up to 10 s.
        assertTrue(Idle.until(() -> !markers(main).isEmpty(), 10000));
        return main;
    }

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static SupportMapFragment mapFragment(MainActivity main) {
        // The map is a child fragment of whatever fragment the container shows, so it is null when
        // another tab is shown.
        return (SupportMapFragment) shown(main).getChildFragmentManager().findFragmentById(R.id.map);
    }

    /** The stop ids of the marker views the map shows. */
    static Set<String> markers(MainActivity main) {
        // A TreeSet keeps ids sorted so the result compares directly with the expected sets.
        Set<String> ids = new TreeSet<>();
        // When the map is not shown, an empty set is returned rather than an error, which lets
        // openMyBus keep waiting.
        if (!(shown(main) instanceof MapsFragment) || mapFragment(main) == null) return ids;
        ViewGroup layer = (ViewGroup) mapFragment(main).getView();
        for (int i = 0; layer != null && i < layer.getChildCount(); i++) {
            // Only child views tagged with a Marker count; each marker's own tag is the BusStop it
            // marks.
            if (layer.getChildAt(i).getTag() instanceof Marker) {
                ids.add(((BusStop) ((Marker) layer.getChildAt(i).getTag()).getTag()).getId());
            }
        }
        return ids;
    }

    static View markerView(MainActivity main, String stopId) {
        ViewGroup layer = (ViewGroup) mapFragment(main).getView();
        for (int i = 0; i < layer.getChildCount(); i++) {
            Object tag = layer.getChildAt(i).getTag();
            if (tag instanceof Marker && ((BusStop) ((Marker) tag).getTag()).getId().equals(stopId)) return layer.getChildAt(i);
        }
        // Fails the test outright when no marker view carries that stop id.
        throw new AssertionError("no marker " + stopId);
    }

    static StopTimePagerFragment sheet(MainActivity main) {
        for (Fragment f : shown(main).getChildFragmentManager().getFragments()) {
            // The sheet counts only once its view is created, so callers can wait on a non-null
            // result.
            if (f instanceof StopTimePagerFragment && f.getView() != null) return (StopTimePagerFragment) f;
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void mapMarksStopsWithinTheRadiusAndRedrawsWhenTheCameraSettles() throws Exception {
        MainActivity main = openMyBus();
        // Stops within the radius of the starting camera are marked; 5008 lies outside it.
        assertEquals(new TreeSet<>(Arrays.asList("5001", "5002", "5003", "5004", "5005", "5006", "5007", "5009")), markers(main));

        GoogleMap[] map = new GoogleMap[1];
        // The map arrives through the async callback, and the one-slot array captures it for the
        // checks below.
        mapFragment(main).getMapAsync(m -> map[0] = m);
        Idle.until(() -> map[0] != null, 2000);
        assertEquals(1, map[0].getCircles().size());
        // A single circle of radius 400 marks the search area; the Maps API gives radius in
        // metres.
        assertEquals(400, map[0].getCircles().get(0).getRadius(), 0);

        LatLng kansasMills = new LatLng(31.7599, -106.4849);
        map[0].moveCamera(CameraUpdateFactory.newLatLngZoom(kansasMills, 16));
        // Once the camera settles on the new centre, the markers are redrawn for it, leaving only
        // the five stops near that point.
        assertTrue(Idle.until(() -> markers(main).equals(new TreeSet<>(Arrays.asList("5001", "5003", "5004", "5005", "5009"))), 2000));
        // The circle is replaced, not added to, and is recentred exactly on the new camera target.
        assertEquals(1, map[0].getCircles().size());
        assertEquals(kansasMills.latitude, map[0].getCircles().get(0).getCenter().latitude, 1e-9);
        assertEquals(kansasMills.longitude, map[0].getCircles().get(0).getCenter().longitude, 1e-9);
    }

    @Test
    public void tappingAStopShowsEachLinesNextTimesWithTheirAmPm() throws Exception {
        // Fixed at 11:00, so the next times run from late morning into the afternoon.
        clockAt(11, 0);
        MainActivity main = openMyBus();
        markerView(main, "5001").performClick();
        assertTrue(Idle.until(() -> sheet(main) != null, 10000));
        View sheet = sheet(main).requireView();
        // The sheet title is the stop id, " @ ", then the stop name.
        assertEquals("5001 @ Oregon / Mills", text(sheet, R.id.stop_name_txt));

        ViewPager pager = sheet.findViewById(R.id.pager);
        TabLayout tabs = sheet.findViewById(R.id.tab_layout);
        // Lines 4 and 10 pass 5001 both ways.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, tabs.getTabCount());
        // Rows show 12-hour times with AM/PM, parsed here in US English so "PM" is read.
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
        for (int i = 0; i < 4; i++) {
            // Each page is selected and given time to create its view before it is read.
            pager.setCurrentItem(i, false);
            Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
            Idle.until(() -> page.getView() != null, 2000);
            // Each tab's label matches the line name on its page, so tabs and pages stay in the
            // same order.
            assertEquals(tabs.getTabAt(i).getText().toString(), text(page.requireView(), R.id.line_name));
            assertTrue(text(page.requireView(), R.id.direction_name).length() > 0);
            RecyclerView list = page.requireView().findViewById(R.id.list);
            // Ten times from 11:00 on, in order: morning ones AM, from noon PM.
            assertEquals(10, list.getAdapter().getItemCount());
            // Starting from 11:00 means the first listed time must not be earlier than the clock.
            LocalTime previous = LocalTime.of(11, 0);
            for (int k = 0; k < 10; k++) {
                RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
                list.getAdapter().bindViewHolder(row, k);
                LocalTime time = LocalTime.parse(text(row.itemView, R.id.current_time_value), shown);
                // Times must never go backwards; an AM/PM mix-up would break this ordering.
                assertTrue(time + " after " + previous, !time.isBefore(previous));
                previous = time;
            }
            // The last of the ten is after noon, which proves the PM times parse as afternoon.
            assertTrue(previous.isAfter(LocalTime.NOON));
        }
    }

    @Test
    public void aStopWithNoMoreTripsTodaySaysSo() throws Exception {
        // At 23:50 no trips remain today, so the sheet shows the no_stop_times message with no
        // pages.
        clockAt(23, 50);
        MainActivity main = openMyBus();
        markerView(main, "5001").performClick();
        assertTrue(Idle.until(() -> sheet(main) != null, 10000));
        View sheet = sheet(main).requireView();
        assertEquals(main.getString(R.string.no_stop_times), text(sheet, R.id.message));
        assertEquals(0, ((ViewPager) sheet.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void stopIdSearchOpensTheFilteredStopsTimetable() throws Exception {
        clockAt(14, 0);
        MainActivity main = openMyBus();
        // Pressing OK before choosing a stop only shows a toast and keeps the dialog open.
        main.findViewById(R.id.btn_stop_id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok_btn).performClick();
        assertEquals("Please select a stop", ShadowToast.getTextOfLatestToast());

        RecyclerView rows = dialog.findViewById(R.id.recycler_view);
        ((EditText) dialog.findViewById(R.id.search_edt)).setText("Kansas");
        // The filter runs asynchronously, so the test waits for both the adapter count and the
        // laid-out rows to reach one.
        assertTrue(Idle.until(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1, 2000));
        rows.getChildAt(0).findViewById(R.id.mainView).performClick();
        dialog.findViewById(R.id.ok_btn).performClick();
        assertFalse(dialog.isShowing());

        // The selected stop opens BusScheduleActivity with the intent checked here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BusScheduleActivity.class.getName(), intent.getComponent().getClassName());
        BusScheduleActivity schedule = Robolectric.buildActivity(BusScheduleActivity.class, intent).setup().get();
        assertEquals("Kansas / Mills", text(schedule, R.id.tv_title).trim());
        RecyclerView times = schedule.findViewById(R.id.list);
        // Times load asynchronously, so the list is awaited before its first row is bound.
        assertTrue(Idle.until(() -> times.getAdapter().getItemCount() > 0, 10000));
        // The pattern accepts any time from 5:10 to 5:59 AM for the first row.
        RecyclerView.ViewHolder first = times.getAdapter().createViewHolder(times, 0);
        times.getAdapter().bindViewHolder(first, 0);
        // Lines 2 and 4 serve Kansas / Mills; line 2's first trip leaves at 5:15.
        assertTrue(text(first.itemView, R.id.current_time_value).matches("5:[1-5]\\d AM"));
    }

    @Test
    public void theToolbarSwitchShowsTheStopsListAndBack() throws Exception {
        MainActivity main = openMyBus();
        // The switch shows on the map; clicking it and idling the main looper lets the fragment
        // swap run.
        SwitchCompat toList = main.findViewById(R.id.switch_map_to_listview);
        assertEquals(View.VISIBLE, toList.getVisibility());
        toList.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof BusStopsListFragment);
        RecyclerView list = main.findViewById(R.id.recycler_view_bus_stops);
        // Rows list stops in id order here, with 5001 first.
        View first = list.getChildAt(0);
        assertEquals("5001", text(first, R.id.route_number_text));
        assertEquals("Oregon / Mills", text(first, R.id.title_text).trim());
        assertEquals("Oregon St at Mills Ave", text(first, R.id.description_text));

        // The list's own Stop ID dialog (same layout as the map's) and Route button.
        main.findViewById(R.id.btn_stop_id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok_btn).performClick();
        assertEquals("Please select a stop", ShadowToast.getTextOfLatestToast());
        RecyclerView rows = dialog.findViewById(R.id.recycler_view);
        ((EditText) dialog.findViewById(R.id.search_edt)).setText("Yandell");
        // "Yandell" leaves three rows, and the third is the stop whose id the started intent must
        // carry.
        assertTrue(Idle.until(() -> rows.getChildCount() == 3, 2000));
        assertEquals("Oregon / Yandell", text(rows.getChildAt(2), R.id.tv_bus_stop_name).trim());
        rows.getChildAt(2).findViewById(R.id.mainView).performClick();
        dialog.findViewById(R.id.ok_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BusScheduleActivity.class.getName(), intent.getComponent().getClassName());
        // The chosen stop travels in the "busStop" parcelable extra.
        assertEquals("5040", ((BusStop) intent.getParcelableExtra("busStop")).getId());
        main.findViewById(R.id.btn_route).performClick();
        assertEquals(RoutesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Clicking the switch again returns to the map fragment.
        toList.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof MapsFragment);
    }

    @Test
    public void onlyTheTickedStopIsSaidSelectedAndASearchDropsTheTick() throws Exception {
        MainActivity main = openMyBus();
        main.findViewById(R.id.btn_stop_id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.recycler_view);
        // Idling lays out the dialog's rows before they are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 is ticked and then row 0, so only the last tap should remain selected.
        for (int row : new int[]{1, 0}) {
            rows.getChildAt(row).findViewById(R.id.mainView).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        int said = 0;
        // Counts the rows whose accessibility description ends in " selected"; exactly one may.
        for (int i = 0; i < rows.getChildCount(); i++) said += String.valueOf(rows.getChildAt(i).getContentDescription()).endsWith(" selected") ? 1 : 0;
        assertTrue(String.valueOf(rows.getChildAt(0).getContentDescription()).endsWith(" selected"));
        assertEquals(1, said);

        ((EditText) dialog.findViewById(R.id.search_edt)).setText("Kansas");
        assertTrue(Idle.until(() -> rows.getChildCount() == 1, 2000));
        // Filtering drops the earlier tick, so the only remaining row shows no tick.
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.cb_tick).getVisibility());
        dialog.findViewById(R.id.ok_btn).performClick();
        // With the tick gone, OK again asks for a stop.
        assertEquals("Please select a stop", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheMapBeforeTheTimesArriveHidesTheSpinner() throws Exception {
        MainActivity main = openMyBus();
        // Exceptions from any thread are collected instead of ending the test, so a crash after
        // the tab change can be seen.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        // The clock blocks each time it is read until the latch opens, so the stop-times reply
        // stays pending while the tab changes.
        CountDownLatch reply = new CountDownLatch(1);
        BusesDispatcher.clock = new Clock() { // the times are served once the test lets them
            public ZoneId getZone() { return ZoneId.systemDefault(); }
            public Clock withZone(ZoneId zone) { return this; }
            public Instant instant() {
                try { reply.await(); } catch (InterruptedException ignored) { }
                return Instant.now();
            }
        };
        try {
            markerView(main, "5001").performClick();
            // Tapping the marker shows a progress dialog while the times are requested.
            Dialog progress = ShadowDialog.getLatestDialog();
            shadowOf(Looper.getMainLooper()).idle();
            ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.menu_tickets);
            shadowOf(Looper.getMainLooper()).idle();
            reply.countDown();
            // Once the reply is released, the progress dialog must still be hidden although the
            // map is gone.
            assertTrue(Idle.until(() -> !progress.isShowing(), 5000));
            // Gives a late crash up to a second to surface; the result is ignored because the next
            // line checks the list.
            Idle.until(() -> !crashes.isEmpty(), 1000);
            // An empty list prints as "[]", so the message names any crash.
            assertEquals("[]", crashes.toString());
        } finally {
            // Releasing the latch again ensures no thread is left blocked if an assertion failed
            // early. The clock and the exception handler are then restored for later tests.
            reply.countDown();
            BusesDispatcher.clock = Clock.systemDefaultZone();
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
