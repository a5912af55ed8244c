/*
 * Covers My Tickets from sign-in onward: status order, activating and transferring, countdowns
 * that expire tickets, guest tickets kept on the device, promo codes, and moving device tickets to
 * the account at login. Before each test: a fixed time zone, reset servers, no signed-in user, an
 * empty ticket table and a fresh HomeActivity; afterwards the zone and the account flag are
 * restored. The post helper sets server state by sending a status update the same way the app
 * does, and checks read TransitBackend's recorded posts and tickets. Database work runs through db
 * on a worker thread. Rows are read by binding fresh view holders, which also works for positions
 * off screen.
 */
package com.cytario.elpasosunmetro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cytario.elpasosunmetro.database.DatabaseClient;
import com.cytario.elpasosunmetro.database.TicketDao;
import com.cytario.elpasosunmetro.managers.UserManager;
import com.cytario.elpasosunmetro.model.Ticket;
import com.cytario.elpasosunmetro.stubs.StubServers;
import com.cytario.elpasosunmetro.stubs.TransitBackend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class MyTicketsTest {

    private static final String RIDER = "rider@example.com", COMMUTER = "commuter@example.com";
    /**
     * One hour in milliseconds. From the timer checks, an activated single trip runs two hours and
     * a transfer runs one.
     */
    private static final long HOUR = 3_600_000;
    /**
     * Captured when JUnit creates the instance for a test, which is before clean replaces it, so
     * zone() can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Fetched again after each reset, so the checks read the current backend.
     */
    private TransitBackend backend;
    /**
     * Every path into login and My Tickets starts from this screen's fourth tile.
     */
    private HomeActivity home;

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    @Before
    public void clean() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-07:00")); // El Paso's standard time, not UTC+5
        StubServers.reset();
        backend = StubServers.transit();
        // Each test starts signed out.
        UserManager.getInstance().setUser(null);
        // The table is emptied before the activity exists, so no leftover ticket is shown.
        db(dao -> { dao.getAll().forEach(dao::delete); return null; });
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void zone() {
        TimeZone.setDefault(zone);
        // The flag is static and one test turns it off. @After runs even when that test fails, so
        // it is set back to true here.
        Common.isUserAccountEnable = true;
    }

    @Test
    public void listIsTransferActiveInactiveExpiredNewestFirstAndPullRefreshes() throws Exception {
        List<String> ids = login(COMMUTER); // Single Trip Fare, Student Fare, Day Pass, Weekly Pass, Senior...: newest first
        long now = System.currentTimeMillis();
        // Indices follow the newest-first order that login returns. Each post records a status and
        // its times as another phone would.
        post(ids.get(4), "Transfer", now - 60_000, 0);
        post(ids.get(3), "Active", now - HOUR, 0);
        post(ids.get(0), "Expired", now - 3 * HOUR, now - HOUR);
        MyTicketsActivity tickets = myTickets(5);
        // Expected order: Transfer, then Active, then Inactive, then Expired. Within Inactive,
        // Student Fare, the newer purchase, comes before Day Pass.
        assertEquals(Arrays.asList("Senior/Disability Single Fare Pass Transfer", "Weekly Pass Active", "Student Fare Inactive",
                "Day Pass Inactive", "Single Trip Fare Expired"), rows(tickets));

        // This Active status reaches the server after the list has loaded, so only a pull can pick
        // it up.
        post(ids.get(1), "Active", now, 0);
        SwipeRefreshLayout swipe = pull(tickets);
        // The wait's result is not asserted; the assertion on the next line checks the outcome.
        Idle.until(() -> !swipe.isRefreshing() && rows(tickets).get(1).equals("Student Fare Active"), 5000);
        // Student Fare, now Active, sits just before Weekly Pass, which was activated an hour
        // earlier.
        assertEquals("[Student Fare Active, Weekly Pass Active]", rows(tickets).subList(1, 3).toString());
    }

    @Test
    public void activateThenTransferAreStoredAndPostedWithTheTimeLeft() throws Exception {
        String id = login(RIDER).get(0);
        TicketDetailsActivity details = open(myTickets(2), 0);
        TextView button = details.findViewById(R.id.button_custom), timer = details.findViewById(R.id.tv_timer);
        // A new ticket offers Activate on its details screen.
        assertEquals("Single Trip Fare Activate", text(details.findViewById(R.id.ticket_name)) + " " + button.getText());

        button.performClick();
        // Activating stores Active on the device and sends one status post.
        assertTrue(Idle.until(() -> "Active".equals(stored(id)) && backend.statusPosts(id).size() == 1, 5000));
        // The timer starts at two hours, so it reads 02:00:00, or 01:59:59 if a second has already
        // ticked.
        assertTrue(text(timer).matches("01:59:59|02:00:00"));

        // A second click on the same button makes it a transfer.
        button.performClick();
        assertTrue(Idle.until(() -> "Transfer".equals(stored(id)) && backend.statusPosts(id).size() == 2, 5000));
        // The timer restarts from one hour with an Expires in prefix. The button is then hidden,
        // and the server's ticket shows Transfer.
        assertTrue(text(timer).matches("Expires in (00:59:59|01:00:00)"));
        assertEquals(View.GONE, button.getVisibility());
        assertEquals("Transfer", backend.tickets(RIDER).get(0).getString("status"));
    }

    @Test
    public void singleTripCountsDownToExpiredAndPassesExpireAfterTheirDays() throws Exception {
        List<String> ids = login(COMMUTER);
        long now = System.currentTimeMillis();
        post(ids.get(0), "Active", now - 2 * HOUR + 60_000, 0); // a minute left
        post(ids.get(2), "Active", now - 48 * HOUR, 0); // a day pass from the day before yesterday
        post(ids.get(1), "Transfer", now - HOUR + 60_000, 0); // a minute of its transfer hour left
        post(ids.get(4), "Transfer", now - HOUR - 60_000, 0); // its transfer hour ran out while the app was closed
        // Noon seven calendar days back in the fixed test zone.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -7);
        day.set(Calendar.HOUR_OF_DAY, 12);
        post(ids.get(3), "Active", day.getTimeInMillis(), now + HOUR); // ran out at midnight; the server's own end is ahead
        MyTicketsActivity tickets = myTickets(5);
        // The Senior pass's transfer hour ended before the list loaded, so it already lists as
        // Expired.
        assertTrue(rows(tickets).contains("Senior/Disability Single Fare Pass Expired"));
        // The app posts EXPIRED for it, which is the second post after the test's own.
        assertTrue(Idle.until(() -> backend.statusPosts(ids.get(4)).size() == 2, 5000));
        assertEquals("EXPIRED", backend.statusPosts(ids.get(4)).get(1).getString("status"));
        // Details screens are opened and their timers kept, so they can be read again after time
        // passes.
        View timer = open(tickets, rows(tickets).indexOf("Single Trip Fare Active")).findViewById(R.id.tv_timer);
        View transfer = open(tickets, rows(tickets).indexOf("Student Fare Transfer")).findViewById(R.id.tv_timer);
        // The weekly pass shows Expired even though the server's own expiry is still an hour
        // ahead.
        assertEquals("Expired", text(open(tickets, rows(tickets).indexOf("Weekly Pass Active")).findViewById(R.id.tv_timer)));
        // With about a minute left, the timer reads 00:00 and some seconds.
        assertTrue(text(timer).matches("00:00:[0-5]\\d"));
        // Moves the main looper's clock 61 seconds forward, so the countdowns run past zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Expired", text(timer));
        assertEquals("Expired", text(transfer));
        // The expiry is also written to the ticket table on the device.
        assertTrue(Idle.until(() -> "Expired".equals(stored(ids.get(0))), 5000));
        assertTrue(Idle.until(() -> backend.statusPosts(ids.get(1)).size() > 1, 5000)); // one post a bound row
        assertEquals("EXPIRED", backend.statusPosts(ids.get(1)).get(1).getString("status"));

        // A day pass activated two days ago lists as Expired. It is stored and posted as such.
        assertTrue(rows(tickets).contains("Day Pass Expired"));
        assertTrue(Idle.until(() -> "Expired".equals(stored(ids.get(2))) && backend.statusPosts(ids.get(2)).size() == 2, 5000));
        assertEquals("EXPIRED", backend.statusPosts(ids.get(2)).get(1).getString("status"));
    }

    @Test
    public void countdownsRunOncePerTicketAndEndWithTheirScreens() throws Exception {
        String id = login(COMMUTER).get(0);
        post(id, "Active", System.currentTimeMillis() - 2 * HOUR + 60_000, 0); // a minute left
        // Two My Tickets screens over the same five tickets. left is destroyed before the minute
        // runs out.
        ActivityController<MyTicketsActivity> list = shown(), left = shown();
        RecyclerView rows = list.get().findViewById(R.id.recycler_view);
        for (int i = 0; i < 3; i++) { // redrawn, as after a refresh
            rows.getAdapter().notifyDataSetChanged();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The first row opens a details screen built from the Intent that list queued.
        rows.getChildAt(0).performClick();
        ActivityController<TicketDetailsActivity> details = Robolectric.buildActivity(TicketDetailsActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup();
        // The details screen and the second list are both destroyed, so only the remaining list
        // may still count down.
        details.pause().stop().destroy();
        left.pause().stop().destroy();
        // The minute left runs out on the looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(Idle.until(() -> backend.statusPosts(id).size() > 1, 5000));
        Idle.until(() -> false, 500); // any later ones
        assertEquals(2, backend.statusPosts(id).size()); // the other phone's and one EXPIRED
        // The destroyed details screen's timer stopped before it reached Expired.
        assertNotEquals("Expired", text(details.get().findViewById(R.id.tv_timer)));
    }

    @Test
    public void guestsKeepDozensOfTicketsInStatusOrderWhenTheyPull() throws Exception {
        Common.isUserAccountEnable = false; // tickets kept on the device alone
        long now = System.currentTimeMillis();
        db(dao -> {
            for (int i = 0; i < 32; i++) { // every other one used up
                Ticket ticket = new Ticket("g" + i, "Day Pass", "Multiple Ride Passes", "3.50", 1, 0, 0);
                // Purchases are an hour apart: g0 was bought 32 hours ago and g31 one hour ago.
                ticket.setPurchasedDateTime(now - (32 - i) * HOUR);
                if (i % 2 == 1) {
                    ticket.setStatus("Expired");
                    ticket.setExpiredDate(now - HOUR);
                }
                dao.insert(ticket);
            }
            return null;
        });
        MyTicketsActivity tickets = myTickets(32);
        // All sixteen unused tickets come first.
        assertEquals(Collections.nCopies(16, "Day Pass Inactive"), rows(tickets).subList(0, 16));
        // Remembers the latest alert, so any new alert after the pull would be noticed.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        SwipeRefreshLayout swipe = pull(tickets);
        assertTrue(Idle.until(() -> !swipe.isRefreshing(), 5000));
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog()); // no account asked of a guest
        // The pull must neither drop nor duplicate the tickets stored on the device.
        assertEquals(32, (int) db(dao -> dao.getAll().size()));
        assertEquals(32, rows(tickets).size());
    }

    @Test
    public void promoCodesGiveOneFreeTicketAndTellWrongUsedEmptyAndOffline() throws Exception {
        // A user with no tickets, so My Tickets shows its empty message and the purchase button.
        login("walker@example.com");
        MyTicketsActivity tickets = myTickets(0);
        assertEquals(View.VISIBLE, tickets.findViewById(R.id.purchase_tickets_button).getVisibility());
        tickets.findViewById(R.id.button_redeem_code).performClick();
        // Redeem is started for a result, which is handed back to My Tickets below.
        IntentForResult started = shadowOf(tickets).getNextStartedActivityForResult();
        RedeemCodeActivity redeem = Robolectric.buildActivity(RedeemCodeActivity.class, started.intent).setup().get();

        redeem.findViewById(R.id.submit).performClick();
        // An empty code only toasts; no alert is expected.
        assertEquals(redeem.getString(R.string.enter_promo), ShadowToast.getTextOfLatestToast());
        assertAlert(redeem, "nope", redeem.getString(R.string.msg_incorrect_promo_code));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) // no spinner left over the alert: the rider can try again
            assertTrue(dialog instanceof AlertDialog || !dialog.isShowing());
        // The message names the free ticket the code gave.
        assertAlert(redeem, "freeday", "Your promo code was redeemed. Free Day Pass has been added to My Tickets.");
        // Dismissing the success alert is expected to finish with RESULT_OK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(redeem).getResultCode());
        // The result is delivered by hand because the two activities were built separately.
        shadowOf(tickets).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(Idle.until(() -> rows(tickets).equals(Arrays.asList("Free Day Pass Inactive")), 5000));

        redeem = Robolectric.buildActivity(RedeemCodeActivity.class, started.intent).setup().get();
        // The same code in upper case is refused as already used.
        assertAlert(redeem, "FREEDAY", redeem.getString(R.string.msg_already_used_promo_code));
        // With no active network, the connection error alert is expected.
        shadowOf(redeem.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertAlert(redeem, "FREERIDE", redeem.getString(R.string.internet_connection_error));
    }

    @Test
    public void ticketsOnTheDeviceGoToTheAccountAtLogin() throws Exception {
        // The backend supplies the ticket id, and the device holds it as a Weekly Pass bought just
        // now.
        String id = backend.guestTicket("7");
        Ticket guest = new Ticket(id, "Weekly Pass", "Multiple Ride Passes", "12.00", 7, 0, 0);
        guest.setCount(1);
        guest.setPurchasedDateTime(System.currentTimeMillis());
        db(dao -> { dao.insert(guest); return null; });
        login(RIDER);
        // Signing in moves the device's ticket to the account with exactly one import.
        assertTrue(Idle.until(() -> backend.imports.size() == 1, 5000));
        // The imported pass lists first among the account's tickets.
        assertEquals(Arrays.asList("Weekly Pass Inactive", "Single Trip Fare Inactive", "Day Pass Inactive"), rows(myTickets(3)));
    }

    /** Logs in from Home's My Tickets tile; returns the user's user_ticket_ids, newest first. */
    private List<String> login(String email) throws Exception {
        // The login screen is built from the Intent that the My Tickets tile queued.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, tapMyTickets()).setup().get();
        ((TextView) login.findViewById(R.id.edit_text_email)).setText(email);
        ((TextView) login.findViewById(R.id.edit_text_password)).setText("Ride1234!");
        login.findViewById(R.id.button_login).performClick();
        // Login must finish itself and UserManager must report a signed-in user.
        assertTrue(Idle.until(() -> login.isFinishing() && UserManager.getInstance().isLoggedIn(), 5000));
        List<String> ids = new ArrayList<>();
        // Ids are taken from what the backend holds for this email, in the order it returns them.
        for (JSONObject ticket : backend.tickets(email)) ids.add(ticket.getString("user_ticket_id"));
        return ids;
    }

    /**
     * The Intent is only returned; each caller builds whichever activity it needs from it.
     */
    private Intent tapMyTickets() {
        ((RecyclerView) home.findViewById(R.id.list)).getChildAt(3).findViewById(R.id.image).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private MyTicketsActivity myTickets(int count) throws Exception {
        MyTicketsActivity tickets = Robolectric.buildActivity(MyTicketsActivity.class, tapMyTickets()).setup().get();
        // A count of 0 means waiting for tv_message to appear, as it does for a user without
        // tickets.
        assertTrue(Idle.until(() -> count > 0 ? rows(tickets).size() == count
                : tickets.findViewById(R.id.tv_message).getVisibility() == View.VISIBLE, 5000));
        return tickets;
    }

    /** My Tickets opened from Home, its list of the user's five tickets laid out. */
    private ActivityController<MyTicketsActivity> shown() throws Exception {
        ActivityController<MyTicketsActivity> tickets = Robolectric.buildActivity(MyTicketsActivity.class, tapMyTickets()).setup();
        RecyclerView list = tickets.get().findViewById(R.id.recycler_view);
        assertTrue(Idle.until(() -> {
            // Each check moves the looper 50 ms forward, so delayed posts such as layout and timer
            // ticks get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.getAdapter().getItemCount() == 5 && list.getChildCount() > 0;
        }, 5000));
        return tickets;
    }

    /** Pulls the list down, as a rider's finger does. */
    private static SwipeRefreshLayout pull(MyTicketsActivity tickets) throws Exception {
        SwipeRefreshLayout swipe = tickets.findViewById(R.id.swipe_refresh);
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener with no
        // getter. It is read by reflection and called directly.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true); // as a pull does
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    private static List<String> rows(MyTicketsActivity tickets) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = tickets.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            rows.add(text(row(list, i).findViewById(R.id.tv_ticket_title)) + " " + text(row(list, i).findViewById(R.id.tv_status)));
        return rows;
    }

    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Binds a new holder of view type 0 for any position, so rows off screen can be read and
        // clicked without scrolling.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static TicketDetailsActivity open(MyTicketsActivity tickets, int position) {
        row(tickets.findViewById(R.id.recycler_view), position).performClick();
        return Robolectric.buildActivity(TicketDetailsActivity.class, shadowOf(tickets).getNextStartedActivity()).setup().get();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void assertAlert(RedeemCodeActivity redeem, String code, String message) throws Exception {
        ((TextView) redeem.findViewById(R.id.edittext_promo)).setText(code);
        redeem.findViewById(R.id.submit).performClick();
        Idle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 5000);
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** What another of the user's phones tells ticket_status.htm. */
    private void post(String id, String status, long activated, long expired) throws Exception {
        // Only the id, the status and the two times matter to the update; the other fields are
        // blank.
        Ticket ticket = new Ticket(id, "", "", "0", 0, 0, 0);
        ticket.setStatus(status);
        ticket.setActivatedDate(activated);
        ticket.setExpiredDate(expired);
        // The callbacks do nothing; the wait for the server's record confirms delivery.
        ApiController.logTicketStatusUpdate(ticket, new INetworkTask() {
            public void onCompleted(ApiResponse response) { }
            public void onTaskFailed(String message) { }
            public void onTaskFinished() { }
        });
        // Each call adds to the posts recorded for the id, so later counts include this one.
        assertTrue(Idle.until(() -> !backend.statusPosts(id).isEmpty(), 5000));
    }

    private static String stored(String id) {
        // If the id is not stored, get() throws, so the caller gets an exception instead of a
        // false condition.
        return db(dao -> dao.getAll().stream().filter(t -> t.getId().equals(id)).findFirst().get().getStatus());
    }

    private static <T> T db(Function<TicketDao, T> query) {
        try {
            // Runs the query on a new single thread and blocks on get() for its result.
            return Executors.newSingleThreadExecutor().submit(() -> query.apply(
                    DatabaseClient.getInstance(RuntimeEnvironment.getApplication()).getAppDatabase().ticketDao())).get();
        } catch (Exception e) {
            // Checked exceptions from the query or the wait become unchecked, so lambdas passed to
            // Idle.until can call db.
            throw new IllegalStateException(e);
        }
    }
}
