/*
 * Drives the ticket purchase flow end to end under Robolectric against stub servers: log in from
 * the home tile, fill the fare catalogue, review the cart, follow checkout through the WebView,
 * and check what the backend and the local Room table end up holding. Each test starts from a
 * reset server, no user, an empty cart singleton and an empty Room table, and records the rider's
 * existing ticket count in owned so later counts compare against it. Robolectric only records the
 * intents an activity starts, so the helpers build each next screen from the intent the previous
 * one started.
 */
package com.cytario.elpasosunmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.database.DatabaseClient;
import com.cytario.elpasosunmetro.database.TicketDao;
import com.cytario.elpasosunmetro.managers.TicketsManager;
import com.cytario.elpasosunmetro.managers.UserManager;
import com.cytario.elpasosunmetro.model.Ticket;
import com.cytario.elpasosunmetro.stubs.StubServers;
import com.cytario.elpasosunmetro.stubs.TransitBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Account used both to log in and to count tickets on the backend; its password is typed in
     * loginAndOpenCatalogue.
     */
    private static final String RIDER = "rider@example.com";
    private TransitBackend backend;
    /**
     * Tickets the rider already holds on the freshly reset server; assertions use owned or owned +
     * 3 rather than fixed totals.
     */
    private int owned;

    @BeforeClass
    public static void servers() throws Exception {
        // Servers start once per class; each test only resets them in clean.
        StubServers.start();
    }

    @Before
    public void clean() throws Exception {
        // Reset comes before reading backend and owned, so the baseline counts the fresh server
        // state and not tickets bought by an earlier test.
        StubServers.reset();
        backend = StubServers.transit();
        owned = backend.tickets(RIDER).size();
        // With no user, the first tap on the buy tile opens LoginActivity, which
        // loginAndOpenCatalogue relies on.
        UserManager.getInstance().setUser(null);
        // The cart lives in a singleton, so without clearing it one test's fares would carry into
        // the next.
        TicketsManager.getInstance().getTicketsToBePurchased().clear();
        // Empties Room so the later roomTickets(false) count reflects only what the app writes
        // during this test.
        roomTickets(true);
    }

    @Test
    public void catalogueQuantitiesTotalsAndEmptyCartAlert() throws Exception {
        PurchaseTicketsActivity purchase = loginAndOpenCatalogue();
        assertEquals("Single Trip Fare", text(row(purchase, 0), R.id.tv_title));
        // Next with an empty cart must alert and start nothing.
        purchase.findViewById(R.id.button_next).performClick();
        assertEquals(purchase.getString(R.string.ticket_purchase_required_message), alertMessage());
        assertEquals(null, shadowOf(purchase).getNextStartedActivity());

        // Two adds on row 0 at $1.50 each give quantity 2 and $3.00.
        tap(purchase, 0, R.id.iv_add, 2);
        assertEquals("2", text(row(purchase, 0), R.id.tv_quantity));
        assertEquals("$3.00", text(row(purchase, 0), R.id.tv_total_tickets_price));
        // Three subtracts from 2 stop at 0 rather than going to -1, and the fare then leaves the
        // cart entirely.
        tap(purchase, 0, R.id.iv_subtract, 3);
        assertEquals("0", text(row(purchase, 0), R.id.tv_quantity));
        assertEquals("$0.00", text(row(purchase, 0), R.id.tv_total_tickets_price));
        assertTrue(TicketsManager.getInstance().getTicketsToBePurchased().isEmpty());

        tap(purchase, 1, R.id.iv_add, 1);
        purchase.findViewById(R.id.button_next).performClick();
        IntentForResult next = shadowOf(purchase).getNextStartedActivityForResult();
        assertEquals(ReviewCartActivity.class.getName(), next.intent.getComponent().getClassName());
        // The review screen is started for a result with request code 2.
        assertEquals(2, next.requestCode);
    }

    @Test
    public void reviewCartListsDeletesAndTotals() throws Exception {
        PurchaseTicketsActivity purchase = loginAndOpenCatalogue();
        ReviewCartActivity review = reviewCart(purchase);
        RecyclerView list = review.findViewById(R.id.recycler_view);
        // reviewCart adds two Single Trip Fares and one Student Fare, giving two rows and $3.00 +
        // $1.00 = $4.00.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("2", text(row(review, 0), R.id.tv_quantity));
        assertEquals("Total: $4.00", text(review.findViewById(R.id.text_view_total)));

        // Deleting a row removes the whole line, both Single Trip units, leaving only the $1.00
        // Student Fare.
        row(review, 0).findViewById(R.id.iv_delete).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Student Fare", text(row(review, 0), R.id.tv_type_1));
        assertEquals("Total: $1.00", text(review.findViewById(R.id.text_view_total)));
        assertFalse(review.isFinishing());
        // Removing the last row closes the review screen.
        row(review, 0).findViewById(R.id.iv_delete).performClick();
        assertTrue(review.isFinishing());
    }

    @Test
    public void unpaidCheckoutReturnsToTheCartWithNothingBought() throws Exception {
        ReviewCartActivity review = reviewCart(loginAndOpenCatalogue());
        review.findViewById(R.id.button_checkout_card).performClick();
        IntentForResult checkout = shadowOf(review).getNextStartedActivityForResult();
        // The URL carries one id per unit bought: id 1 twice and id 2 once.
        assertEquals(AppConstants.purchaseTickets + "1,1,2", checkout.intent.getStringExtra("url"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, checkout.intent).setup().get();
        // The back button is hidden while the checkout page is shown.
        assertEquals(View.GONE, web.findViewById(R.id.back_btn).getVisibility());

        // Index 1 is the first page reached after the loaded URL; an unpaid checkout ends at the
        // cancel page and the result is RESULT_CANCELED.
        assertTrue(followCheckout(web).get(1).endsWith("/payments/cancel.html"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
        // On a cancelled result the review screen stays open and the cart keeps both entries.
        shadowOf(review).receiveResult(checkout.intent, Activity.RESULT_CANCELED, null);
        assertFalse(review.isFinishing());
        assertEquals(2, TicketsManager.getInstance().getTicketsToBePurchased().size());

        // With no payment reference the backend refuses to log the cart, and the rider's ticket
        // count is unchanged.
        String refused = logCart("");
        assertTrue(refused, refused.contains("No payment"));
        assertEquals(owned, backend.tickets(RIDER).size());
    }

    @Test
    public void paidCheckoutShowsTheBoughtTicketsInMyTickets() throws Exception {
        backend.setPaid(true);
        PurchaseTicketsActivity purchase = loginAndOpenCatalogue();
        ReviewCartActivity review = reviewCart(purchase);
        // Uses the second checkout button, whose URL prefix differs from the card one but carries
        // the same ids.
        review.findViewById(R.id.button_checkout_paypal).performClick();
        IntentForResult checkout = shadowOf(review).getNextStartedActivityForResult();
        assertEquals(AppConstants.purchasePaypalTickets + "1,1,2", checkout.intent.getStringExtra("url"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, checkout.intent).setup().get();

        List<String> pages = followCheckout(web);
        assertTrue(pages.get(1).contains("/payments/verification.html?ref_id="));
        // The reference is everything after the only '=' in the verification URL.
        String ref = pages.get(1).substring(pages.get(1).indexOf('=') + 1);
        // Advances the main looper by 3 s so work the page handler delayed gets to run before the
        // success alert is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(Idle.until(() -> web.getString(R.string.payment_processed_success).equals(alertMessage()), 10000));
        // Confirming the success alert is what sets RESULT_OK on the web screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        // Room now holds the rider's earlier tickets plus the 3 units just bought.
        assertEquals(owned + 3, roomTickets(false).size());

        shadowOf(review).receiveResult(checkout.intent, Activity.RESULT_OK, null);
        assertTrue(review.isFinishing());
        // An OK result closes the review screen; passing it on to the catalogue makes it open My
        // Tickets, marked as coming from a purchase.
        shadowOf(purchase).receiveResult(review.getIntent(), Activity.RESULT_OK, null);
        Intent mine = shadowOf(purchase).getNextStartedActivity();
        assertEquals("BuyTicket", mine.getStringExtra("isFrom"));

        MyTicketsActivity tickets = Robolectric.buildActivity(MyTicketsActivity.class, mine).setup().get();
        RecyclerView list = tickets.findViewById(R.id.recycler_view);
        assertTrue(Idle.until(() -> list.getAdapter().getItemCount() == owned + 3, 10000));

        // Logging the same reference a second time is refused and adds nothing, so the total stays
        // owned + 3.
        String refused = logCart(ref);
        assertTrue(refused, refused.contains("No payment " + ref));
        assertEquals(owned + 3, backend.tickets(RIDER).size());
    }

    @Test
    public void paidCheckoutLoggedOfflineSaysSoAndLeavesNoSpinner() throws Exception {
        backend.setPaid(true);
        ReviewCartActivity review = reviewCart(loginAndOpenCatalogue());
        review.findViewById(R.id.button_checkout_card).performClick();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(review).getNextStartedActivityForResult().intent).setup().get();
        followCheckout(web);
        // The page has already reported success; only the following log call sees the server
        // offline.
        backend.offline = true; // the phone loses its connection before the purchase is logged
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(Idle.until(() -> web.getString(R.string.internet_connection_error).equals(alertMessage()), 5000));
        // Any progress dialog must be gone; only alert dialogs may still be showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertTrue(dialog instanceof AlertDialog || !dialog.isShowing());
    }

    /** Logs the cart reviewCart makes (ids 1, 1, 2) with the reference given; returns the reply. */
    private String logCart(String ref) throws InterruptedException {
        // Rebuilds the cart that reviewCart makes: id 1 with count 2 and id 2 with count 1; the
        // other constructor values are the same for both.
        ArrayList<Ticket> cart = new ArrayList<>();
        for (String id : new String[]{"1", "2"}) cart.add(new Ticket(id, "Fare", "Single Trip", "1.00", 2, 1, 1));
        cart.get(0).setCount(2);
        cart.get(1).setCount(1);
        // logTickets takes no reference argument, so the reference is set through this shared
        // static before the call.
        Common.REFERENCE_ID = ref;
        // A one-element array lets the callbacks, which may run on another thread, hand back the
        // result; onCompleted records "bought" and failures record their message.
        String[] reply = {null};
        ApiController.logTickets(cart, "", new INetworkTask() {
            public void onCompleted(ApiResponse response) { reply[0] = "bought"; }
            public void onTaskFailed(String e) { reply[0] = e; }
            public void onTaskFinished() {}
        });
        // Waits up to 5 s; if no callback arrives in time, the reply stays null.
        Idle.until(() -> reply[0] != null, 5000);
        return reply[0];
    }

    /** The host's part: follows the checkout page, handing each URL on the way to onPageFinished. */
    private List<String> followCheckout(WebViewActivity web) throws Exception {
        // The shadow WebView loads nothing itself, so the page is fetched here and its redirect
        // chain replayed.
        WebView view = web.findViewById(R.id.web_view);
        List<String> urls = new ArrayList<>();
        // OkHttp follows redirects by default, so r is the last response and each priorResponse is
        // the one before it.
        Response r = new OkHttpClient().newCall(new Request.Builder().url(shadowOf(view).getLastLoadedUrl()).build()).execute();
        r.close();
        // Prepending while walking back puts the URLs in request order: index 0 is the loaded URL
        // and later entries are the redirect targets.
        for (; r != null; r = r.priorResponse()) urls.add(0, r.request().url().toString());
        // Each URL is passed to the page client in order, as a device would report each finished
        // page.
        for (String url : urls) shadowOf(view).getWebViewClient().onPageFinished(view, url);
        return urls;
    }

    private PurchaseTicketsActivity loginAndOpenCatalogue() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView tiles = home.findViewById(R.id.list);
        // Tile position 2 opens ticket buying: with no user it starts login, and with a user it
        // starts the catalogue.
        Runnable buyTickets = () -> tiles.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.image).performClick();
        buyTickets.run();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.edit_text_email)).setText(RIDER);
        ((EditText) login.findViewById(R.id.edit_text_password)).setText("Ride1234!");
        login.findViewById(R.id.button_login).performClick();
        // Login closes itself once the backend accepts the credentials; the wait allows up to 10
        // s.
        assertTrue(Idle.until(login::isFinishing, 10000));
        buyTickets.run();
        PurchaseTicketsActivity purchase = Robolectric.buildActivity(PurchaseTicketsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = purchase.findViewById(R.id.recycler_view);
        // The catalogue is loaded from the backend asynchronously and is ready when all 12 fares
        // are listed.
        assertTrue(Idle.until(() -> list.getAdapter().getItemCount() == 12, 10000));
        return purchase;
    }

    /** 2 Single Trip Fares and a Student Fare in the cart, then Next. */
    private ReviewCartActivity reviewCart(PurchaseTicketsActivity purchase) {
        // Two units of row 0 and one of row 1, which checkout encodes as ids 1,1,2.
        tap(purchase, 0, R.id.iv_add, 2);
        tap(purchase, 1, R.id.iv_add, 1);
        purchase.findViewById(R.id.button_next).performClick();
        return Robolectric.buildActivity(ReviewCartActivity.class, shadowOf(purchase).getNextStartedActivityForResult().intent).setup().get();
    }

    private static void tap(Activity activity, int position, int button, int times) {
        // The row is looked up again before each click because row idles the looper and the
        // adapter may rebind its views after a click.
        for (int i = 0; i < times; i++) row(activity, position).findViewById(button).performClick();
    }

    private static View row(Activity activity, int position) {
        // Idles 400 ms so pending adapter updates and layout run before the view holder is looked
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String alertMessage() {
        // String.valueOf turns the dialog's CharSequence message into a String so it can be
        // compared with equals.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Room's rows (deleted when clear), read off the main thread as the app does. */
    private static List<Ticket> roomTickets(boolean clear) throws InterruptedException {
        List<Ticket> rows = new ArrayList<>();
        // Room rejects queries on the main thread by default, so the DAO is used from a separate
        // thread.
        Thread thread = new Thread(() -> {
            TicketDao dao = DatabaseClient.getInstance(RuntimeEnvironment.getApplication()).getAppDatabase().ticketDao();
            rows.addAll(dao.getAll());
            if (clear) for (Ticket ticket : rows) dao.delete(ticket);
        });
        thread.start();
        // join makes the rows, and any deletions, complete before the list is returned.
        thread.join();
        return rows;
    }
}
