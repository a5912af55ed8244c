/*
 * Fetches the route list from the server, marks each PDF that matches a stored favorite, and
 * builds one inflated row per route, each with its own PDF list. onCreate shows the progress
 * dialog and calls ApiController.getRoutes. onCompleted parses the JSON, reads the favorites
 * through the pdf DAO inside the callback, and hands the finished list to showRoutes on the UI
 * thread. onTaskFinished hides the progress dialog, and a failure shows the error text in an
 * alert.
 */
package com.cytario.elpasosunmetro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.adapters.PdfUrlsAdapter;
import com.cytario.elpasosunmetro.database.DatabaseClient;
import com.cytario.elpasosunmetro.model.Pdf;
import com.cytario.elpasosunmetro.model.Route;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the bus routes, each with its PDFs. PDFs already stored as favorites (same url) show the
 * star on.
 */
public class RoutesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routes);

        Toolbar toolbar = findViewById(R.id.toolbar);
        AppCompatTextView title = toolbar.findViewById(R.id.tv_title);
        title.setText(getString(R.string.title_routes));
        title.setContentDescription(String.format("%s %s", getString(R.string.title_routes), getString(R.string.ada_heading_append)));
        AppCompatImageView backButton = toolbar.findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setContentDescription(getString(R.string.ada_back));
        backButton.setOnClickListener(v -> finish());

        LinearLayout container = findViewById(R.id.routes_container);

        Common.showProgressDialog(this);
        ApiController.getRoutes(new INetworkTask() {
            @Override
            public void onCompleted(ApiResponse response) {
                // Filled as parsing goes, so a JSON error keeps the routes completed before it and
                // drops the route being read.
                ArrayList<Route> routes = new ArrayList<>();
                try {
                    JSONArray routesArray = new JSONObject(response.getResponse()).getJSONArray("routes");
                    // Runs on the network thread, so the database can be read here.
                    List<Pdf> favorites = DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().pdfDao().getPdfList();
                    for (int i = 0; i < routesArray.length(); i++) {
                        JSONObject routeObject = routesArray.getJSONObject(i);
                        JSONArray pdfsArray = routeObject.getJSONArray("pdfs");
                        ArrayList<Pdf> pdfs = new ArrayList<>();
                        for (int j = 0; j < pdfsArray.length(); j++) {
                            JSONObject pdfObject = pdfsArray.getJSONObject(j);
                            // Each PDF needs both name and url; if either is missing, parsing
                            // stops at that point.
                            Pdf pdf = new Pdf(pdfObject.getString("name"), pdfObject.getString("url"));
                            // The stored row id is kept so that unstarring deletes that row.
                            for (Pdf favorite : favorites) {
                                if (favorite.getUrl().equals(pdf.getUrl())) {
                                    pdf.setPdfId(favorite.getPdfId());
                                    pdf.setFavorite(true);
                                }
                            }
                            pdfs.add(pdf);
                        }
                        routes.add(new Route(routeObject.getString("name"), pdfs));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Shown even when parsing failed, so a bad reply shows an empty or partial list.
                runOnUiThread(() -> showRoutes(container, routes));
            }

            @Override
            public void onTaskFailed(String error) {
                // Common.showAlertDialog posts to the main thread, so this can be called from the
                // network callback.
                Common.showAlertDialog(RoutesActivity.this, Common.getErrorMessage(error));
            }

            @Override
            public void onTaskFinished() {
                runOnUiThread(Common::hideProgressDialog);
            }
        });
    }

    private void showRoutes(LinearLayout container, ArrayList<Route> routes) {
        // Cleared first so that a second call does not stack rows.
        container.removeAllViews();
        for (Route route : routes) {
            View row = LayoutInflater.from(this).inflate(R.layout.row_route_pdfs, container, false);
            TextView name = row.findViewById(R.id.route_name);
            name.setText(route.getName());
            RecyclerView pdfList = row.findViewById(R.id.pdf_list);
            pdfList.setLayoutManager(new LinearLayoutManager(this));
            // Nested scrolling is off, so each inner list does not scroll by itself inside the
            // routes container.
            pdfList.setNestedScrollingEnabled(false);
            // Each route gets its own adapter over its PDFs, with the favorite flags and ids set
            // above.
            pdfList.setAdapter(new PdfUrlsAdapter(route.getPdfUrls()));
            container.addView(row);
        }
    }
}
