/*
 * Robolectric tests for the Home screen and the My Bus shell. They cover which screen each tile
 * opens for new and saved users, when the backend's notice appears or blocks the tiles, the
 * configured alert when My Bus opens, the update dialog, the bottom tabs, and keeping the tab
 * across a recreate. fresh() resets the servers, places the notice window around today, logs out
 * and blanks Common's static titles and messages, so each test sees its own fetch. home() waits
 * for the progress dialog to close and a short moment more before tests read dialogs. notice()
 * edits the backend's notice record in place, so the next Home built sees the change.
 */
package com.cytario.elpasosunmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.database.DatabaseClient;
import com.cytario.elpasosunmetro.database.PdfDao;
import com.cytario.elpasosunmetro.managers.UserManager;
import com.cytario.elpasosunmetro.model.User;
import com.cytario.elpasosunmetro.stubs.StubServers;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Home screen and My Bus shell, run from HomeActivity against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HomeTest {

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    @Before
    public void fresh() throws Exception {
        // Reset first, since notice() reads the record of the backend just reset.
        StubServers.reset();
        notice().put("startDate", day(-1)).put("endDate", day(2)); // a window around today
        UserManager.getInstance().setUser(null);
        // These Common fields are static and outlive a test. Blanking them lets
        // configuredMessageShowsWhenMyBusOpens wait for a fresh fetch.
        Common.TITLE_SUNMETROBUS = Common.MESSAGE_SUNMETROBUS = Common.TITLE_SUNMETROLIFT = "";
        Common.MESSAGE_SUNMETROLIFT = Common.TITLE_SUNMETROSTREETCAR = Common.MESSAGE_SUNMETROSTREETCAR = "";
    }

    @Test
    public void tilesOpenTheirScreensForANewUser() throws Exception {
        HomeActivity home = home();
        opens(home, 0, MainActivity.class, "object", "my_bus");
        opens(home, 1, WebViewActivity.class, "url", "https://book.smondemand.rideco.com/login", "title", "My Lift");
        // Tiles 2, 3 and 6 all open login for a logged-out user; tile 3 also sends "from" =
        // "MyTickets".
        opens(home, 2, LoginActivity.class);
        opens(home, 3, LoginActivity.class, "from", "MyTickets");
        opens(home, 4, StreetCarActivity.class);
        opens(home, 5, WebViewActivity.class, "url", "https://alive5.com/syVqOp2", "title", "Live Chat");
        opens(home, 6, LoginActivity.class);
        opens(home, 7, MoreActivity.class);
    }

    @Test
    public void savedUserIsRestoredAtStart() throws Exception {
        // Logs in directly through ApiController with empty callbacks, then waits up to 10 s for
        // the user to be set.
        ApiController.login(new User("rider@example.com", "Ride1234!"), new INetworkTask() {
            public void onCompleted(ApiResponse response) {}
            public void onTaskFailed(String error) {}
            public void onTaskFinished() {}
        });
        assertTrue(Idle.until(() -> UserManager.getInstance().isLoggedIn(), 10000));
        // The user is saved to preferences and then cleared from memory, so Home must restore it
        // from the saved copy.
        UserManager.getInstance().saveUserInPreference(RuntimeEnvironment.getApplication(), UserManager.getInstance().getUser());
        UserManager.getInstance().setUser(null);

        HomeActivity home = home();
        assertEquals(StubServers.transit().user("rider@example.com").getString("token"), UserManager.getInstance().getUser().getUserToken());
        // With the restored login, tiles 2, 3 and 6 go straight to their own screens instead of
        // login.
        opens(home, 2, PurchaseTicketsActivity.class);
        opens(home, 3, MyTicketsActivity.class, "isFrom", "Home");
        opens(home, 6, LogOutAndUpdateProfileActivity.class);
    }

    @Test
    public void noticeShowsOnlyInsideItsWindowAndForOlderVersions() throws Exception {
        assertEquals(notice().getString("title"), noticeTitle(home()));
        // A window that starts tomorrow keeps the notice hidden today.
        notice().put("startDate", day(1)).put("endDate", day(3));
        assertNull(noticeTitle(home()));
        notice().put("startDate", ""); // no start date: due until the end date
        assertEquals(notice().getString("title"), noticeTitle(home()));
        notice().put("startDate", day(-1)).put("versionCheck", 1.0); // versionName is 1.0
        // The notice shows only when versionCheck is above the app's version; at an equal version
        // it stays hidden.
        assertNull(noticeTitle(home()));
        StubServers.transit().keys.put("RideSunMetroStoreAndroid", JSONObject.NULL); // 204, no Content-Type
        // With no notice record, Home shows no notice dialog.
        assertNull(noticeTitle(home()));
    }

    @Test
    public void blockingNoticeStopsEveryTile() throws Exception {
        notice().put("blockingCall", true);
        HomeActivity home = home();
        // The notice is dismissed first; tapping a tile then starts nothing and shows the notice
        // again.
        ShadowDialog.getLatestDialog().dismiss();
        tap(home, 0);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(notice().getString("title"), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void configuredMessageShowsWhenMyBusOpens() throws Exception {
        HomeActivity home = home();
        // Idles the main looper for 300 ms, then waits until all three messages have been fetched
        // into Common.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(Idle.until(() -> !Common.MESSAGE_SUNMETROBUS.isEmpty() && !Common.MESSAGE_SUNMETROLIFT.isEmpty()
                && !Common.MESSAGE_SUNMETROSTREETCAR.isEmpty(), 10000));
        tap(home, 0);
        // Setting up MainActivity from the My Bus tile shows the bus title and message in an
        // AlertDialog.
        Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        JSONObject bus = StubServers.transit().messages.getJSONObject("SUNMETROBUS");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(bus.getString("title"), shadowOf(alert).getTitle().toString());
        assertEquals(bus.getString("message"), shadowOf(alert).getMessage().toString());
    }

    @Test
    public void updateDialogOpensTheStoreListing() throws Exception {
        HomeActivity home = home();
        // Constructing UpdateDialog is enough to show its alert.
        new UpdateDialog(home);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.title_update_available), shadowOf(alert).getTitle().toString());
        // The positive button starts a view of the app's store listing.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.cytario.elpasosunmetro", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void bottomTabsSwitchFragmentTitleAndIcons() throws Exception {
        // Saved PDFs are deleted on a worker thread and joined, so the tickets tab is checked with
        // an empty table.
        PdfDao pdfs = DatabaseClient.getInstance(RuntimeEnvironment.getApplication()).getAppDatabase().pdfDao();
        Thread clear = new Thread(() -> pdfs.getPdfList().forEach(pdfs::delete)); // Room refuses the main thread
        clear.start();
        clear.join();
        HomeActivity home = home();
        tap(home, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        BottomNavigationView nav = main.findViewById(R.id.nav_view);

        // The selected tab shows its "1" icon while the others show their "0" icon.
        Fragment tickets = select(main, nav, R.id.menu_tickets, TicketsFragment.class, R.string.title_tickets);
        assertSame(main.getDrawable(R.drawable.icon_tickets1).getConstantState(), nav.getMenu().findItem(R.id.menu_tickets).getIcon().getConstantState());
        assertSame(main.getDrawable(R.drawable.icon_mybus0).getConstantState(), nav.getMenu().findItem(R.id.menu_home).getIcon().getConstantState());
        RecyclerView rows = tickets.requireView().findViewById(R.id.list);
        // The second tickets row leads to login when nobody is logged in.
        rows.getChildAt(1).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Fragment favorites = select(main, nav, R.id.menu_favorites, FavoritesFragment.class, R.string.title_favorites);
        TextView message = favorites.requireView().findViewById(R.id.message);
        // With no favourites saved, the tab shows no_favorite_route once loading ends.
        assertTrue(Idle.until(() -> main.getString(R.string.no_favorite_route).contentEquals(message.getText()), 5000));

        WebView web = select(main, nav, R.id.menu_talk_to_us, WebFragment.class, R.string.text_talk_to_us).requireView().findViewById(R.id.web_view);
        // The talk-to-us tab loads the chat address from AppConstants with JavaScript enabled.
        assertEquals(AppConstants.getAliveChatUrl, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        select(main, nav, R.id.menu_home, MapsFragment.class, R.string.title_my_bus);
        assertSame(main.getDrawable(R.drawable.icon_mybus1).getConstantState(), nav.getMenu().findItem(R.id.menu_home).getIcon().getConstantState());
    }

    @Test
    public void leavingFavoritesBeforeTheyLoadAndTurningTheScreenKeepTheTab() throws Exception {
        HomeActivity home = home();
        tap(home, 0);
        // The controller is kept so the activity can be recreated later in this test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        BottomNavigationView nav = controller.get().findViewById(R.id.nav_view);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions from any thread are collected so a crash from the stalled favourites load can
        // be checked.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            RecyclerView list;
            synchronized (DatabaseClient.class) { // the favourites wait for the database until the tab is left
                // Favourites are opened and left while the lock is held, so their load cannot
                // finish before the tab changes.
                list = select(controller.get(), nav, R.id.menu_favorites, FavoritesFragment.class, R.string.title_favorites).requireView().findViewById(R.id.list);
                select(controller.get(), nav, R.id.menu_tickets, TicketsFragment.class, R.string.title_tickets);
            }
            // After the lock is released, the test waits for the adapter to be set or for a crash.
            assertTrue(Idle.until(() -> list.getAdapter() != null || !crashes.isEmpty(), 5000));
            // An empty list prints as "[]", so the message names any crash.
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }

        // Favourites are selected again, then the activity is recreated as on a screen turn.
        select(controller.get(), nav, R.id.menu_favorites, FavoritesFragment.class, R.string.title_favorites);
        MainActivity turned = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation the container, the title and the bottom bar still show favourites.
        assertEquals(FavoritesFragment.class, turned.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        assertEquals(turned.getString(R.string.title_favorites), turned.getTvTitle().getText().toString());
        assertEquals(R.id.menu_favorites, ((BottomNavigationView) turned.findViewById(R.id.nav_view)).getSelectedItemId());
    }

    private static Fragment select(MainActivity main, BottomNavigationView nav, int item, Class<?> type, int title) {
        // Selects the tab, runs the fragment swap, and checks the shown class, the title and the
        // title's "<title> heading" accessibility text.
        nav.setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(type, shown.getClass());
        assertEquals(main.getString(title), main.getTvTitle().getText().toString());
        assertEquals(main.getString(title) + " heading", main.getTvTitle().getContentDescription().toString());
        return shown;
    }

    /** Starts Home and waits until the notice request has finished. */
    private static HomeActivity home() throws Exception {
        // Shown dialogs without a title view are taken to be the progress; the wait ends when none
        // of them is showing.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(Idle.until(() -> ShadowDialog.getShownDialogs().stream() // the progress has no title
                .noneMatch(d -> d.isShowing() && d.findViewById(R.id.title) == null), 10000));
        Idle.until(() -> false, 200); // the notice is posted just after the progress is hidden
        return home;
    }

    /** The title of the notice on show, or null when none shows. */
    private static String noticeTitle(HomeActivity home) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(R.id.title);
        // Returns null when the latest dialog is hidden or has no title view, as with the
        // progress.
        return dialog.isShowing() && title != null ? title.getText().toString() : null;
    }

    private static void tap(HomeActivity home, int tile) {
        RecyclerView list = home.findViewById(R.id.list);
        // Uses the holder for the adapter position, which exists only for tiles that have been
        // laid out.
        list.findViewHolderForAdapterPosition(tile).itemView.findViewById(R.id.image).performClick();
    }

    private static void opens(HomeActivity home, int tile, Class<?> screen, String... extras) {
        tap(home, tile);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Extras come in name/value pairs, each compared as a string extra of the started intent.
        for (int i = 0; i < extras.length; i += 2) assertEquals(extras[i + 1], intent.getStringExtra(extras[i]));
    }

    private static JSONObject notice() throws Exception {
        // The notice is the live JSON object held in the backend's keys, so changes made to it
        // apply to the next request.
        return StubServers.transit().keys.getJSONObject("RideSunMetroStoreAndroid");
    }

    private static String day(int offset) {
        // Dates are written as yyyy/MM/dd; for example, day(-1) is yesterday and day(2) is two
        // days ahead.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
    }
}
