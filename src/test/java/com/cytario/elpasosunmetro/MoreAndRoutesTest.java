/*
 * Drives the app's screens under Robolectric against the servers that StubServers starts once for
 * the class. It covers the route list and its PDFs, favorites kept through PdfDao, download
 * failures, each row of the More screen, the FAQs, the My Lift tile and the build-info screen.
 * Each step builds an activity and taps a view. The helper next then builds whatever Intent that
 * tap queued, so every screen is created from the exact Intent the previous one sent. Replies
 * arrive on other threads, so waits go through Idle.until, which idles the main looper between
 * checks.
 */
package com.cytario.elpasosunmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.database.DatabaseClient;
import com.cytario.elpasosunmetro.database.PdfDao;
import com.cytario.elpasosunmetro.model.Pdf;
import com.cytario.elpasosunmetro.stubs.StubServers;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class MoreAndRoutesTest {

    /**
     * Runs before any test in the class. This class never resets the servers, so every test reads
     * the same served data.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    /** Starts the activity the given one started last. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) throws Exception {
        // getNextStartedActivity removes the queued Intent. Calling next again without a new start
        // gets null, and then fails on getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class named in the Intent is cast to whatever type the caller assigns it to. Because
        // of erasure, a wrong type fails at the caller's assignment, not here. setup() runs the
        // activity through create, start and resume.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Taps the home tile with the given label and returns the screen it opens. */
    private static <T extends Activity> T home(int label) throws Exception {
        // A fresh HomeActivity on each call, so no activity state carries over from an earlier
        // tap.
        return tap(Robolectric.buildActivity(HomeActivity.class).setup().get(), label);
    }

    /**
     * Walks every tile and clicks the image of each one whose title matches the label. If no tile
     * matches, nothing is started and next fails on the missing Intent.
     */
    private static <T extends Activity> T tap(HomeActivity home, int label) throws Exception {
        RecyclerView list = home.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows are fetched through row, because a RecyclerView only holds view holders for
            // positions that are laid out.
            View tile = row(list, i);
            // The label is resolved through the activity's resources, so the match follows the
            // current locale.
            if (text(tile, R.id.title).equals(home.getString(label))) tile.findViewById(R.id.image).performClick();
        }
        return next(home);
    }

    /** The list's row at the given position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // scrollToPosition only requests a layout. Idling the main looper lets that layout run, so
        // the holder exists before it is looked up.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // findViewHolderForAdapterPosition gives null for a position that is still not laid out,
        // which would fail here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reaches the routes screen the way a rider does: Home, then the My Bus tile, then the route
     * button.
     */
    private static RoutesActivity routes() throws Exception {
        MainActivity main = home(R.string.title_my_bus);
        main.findViewById(R.id.btn_route).performClick();
        RoutesActivity routes = next(main);
        ViewGroup container = routes.findViewById(R.id.routes_container);
        // Route rows are added only after the server replies. The wait for a first child gives
        // that up to ten seconds before any test reads them.
        assertTrue(Idle.until(() -> container.getChildCount() > 0, 10000));
        return routes;
    }

    /** The PDF rows (name, star) of the route at the given position. */
    private static View pdfRow(RoutesActivity routes, int route, int pdf) {
        // Each route is a direct child of routes_container with its own pdf_list. getChildAt only
        // sees laid-out children, so a PDF must be on screen to be found.
        View row = ((ViewGroup) routes.findViewById(R.id.routes_container)).getChildAt(route);
        return ((RecyclerView) row.findViewById(R.id.pdf_list)).getChildAt(pdf);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void routesListTheirPdfsAndAPdfOpens() throws Exception {
        RoutesActivity routes = routes();
        ViewGroup container = routes.findViewById(R.id.routes_container);
        // The count and all names checked below come from the data StubServers serves.
        assertEquals(4, container.getChildCount());
        assertEquals("Route 1 - Downtown / Sunset Heights", text(container.getChildAt(0), R.id.route_name));
        assertEquals("Route 1 weekend", text(pdfRow(routes, 0, 1), R.id.name_route));
        assertEquals("Street car map", text(pdfRow(routes, 3, 0), R.id.name_route));

        // Clicks the name of the first PDF of the second route. The toolbar check below expects
        // that PDF to be titled Route 10 weekday.
        pdfRow(routes, 1, 0).findViewById(R.id.name_route).performClick();
        PdfServerViewActivity viewer = next(routes);
        TextView pdf = viewer.findViewById(R.id.pdf_view);
        // pdf_view stays empty until the viewer has loaded the file, so the test waits for its
        // text before reading it.
        assertTrue(Idle.until(() -> pdf.getText().length() > 0, 10000));
        assertEquals("PDF.pdf\n1 page", pdf.getText().toString());
        assertEquals("Route 10 weekday", text(viewer.findViewById(R.id.toolbar), R.id.tv_title));
        // The download is saved as PDF.pdf under Common.getPdfPath, whatever the file name in the
        // URL was.
        assertTrue(new File(Common.getPdfPath(viewer) + "PDF.pdf").length() > 0);
    }

    @Test
    public void aStarredPdfIsKeptListedInFavoritesAndRemovedWhenUnstarred() throws Exception {
        // Favorites are read and written on a pool thread through CompletableFuture. join blocks
        // until all rows are deleted, so the test starts from an empty table.
        PdfDao dao = DatabaseClient.getInstance(RuntimeEnvironment.getApplication()).getAppDatabase().pdfDao();
        CompletableFuture.runAsync(() -> dao.getPdfList().forEach(dao::delete)).join();
        // Queries the table afresh on each call, so Idle.until sees writes made by the app's own
        // threads.
        Supplier<List<Pdf>> stored = () -> CompletableFuture.supplyAsync(dao::getPdfList).join();

        // Stars the first PDF of the third route. The write is not immediate, hence the wait for
        // exactly one stored row.
        pdfRow(routes(), 2, 0).findViewById(R.id.favorite_image).performClick();
        assertTrue(Idle.until(() -> stored.get().size() == 1, 5000));
        // A second routes screen is built, so the star's state is read back from what was stored
        // and not from the view that was clicked.
        View star = pdfRow(routes(), 2, 0).findViewById(R.id.favorite_image);
        assertEquals("Route 14 weekday is a favorite. Double tap to remove it from favorites.", star.getContentDescription());

        MainActivity main = home(R.string.title_my_bus);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.menu_favorites);
        // Switching tabs replaces the content, so the list may not exist yet. The condition allows
        // for a null list until it appears with one row.
        assertTrue(Idle.until(() -> main.findViewById(R.id.list) != null && ((RecyclerView) main.findViewById(R.id.list)).getChildCount() == 1, 5000));
        RecyclerView list = main.findViewById(R.id.list);
        assertEquals("Route 14 weekday", text(list.getChildAt(0), R.id.name_route));
        // Unstarring from the favorites tab must delete the stored row.
        list.getChildAt(0).findViewById(R.id.favorite_image).performClick();
        assertTrue(Idle.until(() -> stored.get().isEmpty(), 5000));

        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.menu_home);
        // A condition that is never true makes Idle.until just run the looper for about 300 ms
        // before the favorites tab is chosen again.
        Idle.until(() -> false, 300);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.menu_favorites);
        // With no favorites left, a message view is expected. It is searched for in the whole
        // window, not inside the list.
        assertTrue(Idle.until(() -> main.findViewById(R.id.message) != null
                && text(main.getWindow().getDecorView(), R.id.message).equals(main.getString(R.string.no_favorite_route)), 5000));
    }

    @Test
    public void aFailedDownloadToasts() throws Exception {
        // The server has no file at this address; the test expects the error toast to include
        // code=404.
        Robolectric.buildActivity(PdfServerViewActivity.class, new Intent().putExtra("url",
                "https://app-host.example/transit/assets/uploads/pdfs/none.pdf")).setup();
        assertTrue(Idle.until(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("code=404"));
        // The file is deleted first because mkdir returns false when anything, even a file from an
        // earlier download, already sits at that path.
        File file = new File(Common.getPdfPath(RuntimeEnvironment.getApplication()) + "PDF.pdf");
        file.delete();
        assertTrue(file.mkdir()); // a folder where the file goes: writing the download fails
        Robolectric.buildActivity(PdfServerViewActivity.class, new Intent().putExtra("url",
                "https://app-host.example/transit/assets/uploads/pdfs/pcoce.pdf")).setup();
        // The earlier 404 toast is still the latest at first, so this waits until a newer toast's
        // text changes to the write error.
        assertTrue(Idle.until(() -> ShadowToast.getTextOfLatestToast().contains("Is a directory"), 10000));
        // Removes the directory so later tests that save PDF.pdf do not fail the same way.
        file.delete();
    }

    @Test
    public void eachMoreRowDoesItsJob() throws Exception {
        // The More list runs: passenger rights PDF, phone, three web pages, FAQs. The chat box,
        // the ride-more PDF and the version label sit outside the list.
        MoreActivity more = home(R.string.title_more);
        RecyclerView list = more.findViewById(R.id.list);
        row(list, 0).performClick();
        PdfServerViewActivity rights = next(more);
        // The default locale here gives the English file, which the Spanish test below contrasts
        // with.
        assertEquals("https://app-host.example/transit/assets/uploads/pdfs/pcoce.pdf", rights.getIntent().getStringExtra("url"));
        TextView pdf = rights.findViewById(R.id.pdf_view);
        assertTrue(Idle.until(() -> pdf.getText().toString().equals("PDF.pdf\n1 page"), 10000));

        row(list, 1).performClick();
        // The dial Intent is only checked, because the phone app is not one of this app's screens.
        Intent dial = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-555-0100", dial.getDataString());

        List<String> pages = new ArrayList<>();
        // Positions 2 to 4 each open a WebViewActivity. Title and loaded URL are joined in one
        // string, so a single comparison checks both for all three.
        for (int i = 2; i <= 4; i++) {
            row(list, i).performClick();
            WebViewActivity web = next(more);
            pages.add(text(web.findViewById(R.id.toolbar), R.id.tv_title) + " " + shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
        assertEquals(List.of("Contact Us https://contact.transit-agency.example/",
                "About Us http://www.transit-agency.example/about/about-us",
                "Privacy Policy https://www.city-gov.example/privacy-policy"), pages);

        row(list, 5).performClick();
        RecyclerView faqs = ((FAQsActivity) next(more)).findViewById(R.id.list_faqs);
        // The FAQ screen is expected to list seventeen questions.
        assertEquals(17, faqs.getAdapter().getItemCount());

        more.findViewById(R.id.chat_box).performClick();
        WebViewActivity chat = next(more);
        assertEquals(more.getString(R.string.title_alive_chat), text(chat.findViewById(R.id.toolbar), R.id.tv_title));

        more.findViewById(R.id.linearLayout).performClick();
        // Read with no wait, so PDFActivity must show the file name and page count as soon as
        // setup returns.
        assertEquals("ride_more_pdf.pdf\n1 page", ((TextView) ((PDFActivity) next(more)).findViewById(R.id.pdfView)).getText().toString());
        assertEquals("Version: 1.0", ((TextView) more.findViewById(R.id.app_version)).getText().toString());
    }

    @Test
    public void passengerRightsComeInSpanishWhenTheDisplayLanguageIsSpanish() {
        // The default locale is Spanish only while the activity is built. It is put back at once,
        // so the rest of the run keeps its own locale.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("es", "MX"));
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        Locale.setDefault(locale);
        ((RecyclerView) more.findViewById(R.id.list)).getChildAt(0).performClick();
        // Only the file name at the end of the url extra is compared.
        assertTrue(shadowOf(more).getNextStartedActivity().getStringExtra("url").endsWith("/pcocs.pdf"));
    }

    @Test
    public void aFaqOpensItsAnswer() throws Exception {
        FAQsActivity faqs = Robolectric.buildActivity(FAQsActivity.class).setup().get();
        RecyclerView list = faqs.findViewById(R.id.list_faqs);
        // The third row is expected to open the third question and its matching answer.
        list.getChildAt(2).performClick();
        FAQsDetailsActivity details = next(faqs);
        // Both texts are searched for in the whole window of the details screen.
        assertEquals(faqs.getString(R.string.faqs_3), text(details.getWindow().getDecorView(), R.id.text_view_question));
        assertEquals(faqs.getString(R.string.ans_3), text(details.getWindow().getDecorView(), R.id.text_view_answer));
    }

    @Test
    public void myLiftShowsItsPageWithTheLiftNotice() throws Exception {
        // These static fields outlive activities, so they are cleared first. The wait below then
        // sees this HomeActivity fill them, not a value left from an earlier test.
        Common.TITLE_SUNMETROLIFT = Common.MESSAGE_SUNMETROLIFT = "";
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the messages are asked for 300 ms after resume
        assertTrue(Idle.until(() -> !Common.MESSAGE_SUNMETROLIFT.isEmpty(), 10000));
        WebViewActivity lift = tap(home, R.string.title_my_lift);
        // Runs what the new screen posted before its toolbar, page and dialog are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("My Lift", text(lift.findViewById(R.id.toolbar), R.id.tv_title));
        assertEquals("https://book.smondemand.rideco.com/login", shadowOf((WebView) lift.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The dialog's text must equal the SUNMETROLIFT message as the server holds it.
        assertEquals(StubServers.transit().messages.getJSONObject("SUNMETROLIFT").getString("message"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void buildInfoShowsItsLayoutTexts() {
        ProductFlavorsActivity info = Robolectric.buildActivity(ProductFlavorsActivity.class).setup().get();
        List<String> texts = new ArrayList<>();
        // Each field should show just its label, in the same order as the label list below.
        for (TextView view : new TextView[]{info.debug_info_txt, info.app_id_txt, info.build_type_txt, info.flavor_txt,
                info.v_code_txt, info.v_name_txt, info.url_txt}) texts.add(view.getText().toString());
        List<String> labels = new ArrayList<>();
        for (int id : new int[]{R.string.label_debug_info, R.string.label_app_id, R.string.label_build_type,
                R.string.label_flavor, R.string.label_version_code, R.string.label_version_name, R.string.label_url})
            labels.add(info.getString(id));
        // Comparing the whole lists shows every text at once when any of them differs.
        assertEquals(labels, texts);
    }
}
