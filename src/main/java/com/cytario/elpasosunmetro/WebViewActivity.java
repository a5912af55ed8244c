/*
 * Hosts a WebView that loads the "url" intent extra and titles the toolbar from the "title" extra.
 * The title also selects extra behaviour: the lift title shows a preset notice, and the checkout
 * title hides the back arrow and ignores the back key. The nested AppWebViewClient tracks page
 * loads to decide when to hide the progress bar and stores a reference id from the payment
 * verification page. On the payment success or cancel page it ends the activity with RESULT_OK or
 * RESULT_CANCELED. The flags loadingFinished, redirect and isPurchased live on the activity and
 * are changed only from the client's callbacks.
 */
package com.cytario.elpasosunmetro;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.cytario.elpasosunmetro.managers.TicketsManager;

public class WebViewActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Used with redirect to tell a redirect chain from a finished load, so the progress bar is
     * hidden only when a page finishes with no redirect pending.
     */
    private boolean loadingFinished = true;
    private boolean redirect = false;

    /**
     * Guards the success-page branch so that repeated finishes of the success URL start the
     * delayed ticket save only once.
     */
    private boolean isPurchased;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        isPurchased = false;
        WebView webView = findViewById(R.id.web_view);
        webView.setAccessibilityDelegate(new View.AccessibilityDelegate());
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        Bundle bundle = getIntent().getExtras();
        // The alert depends on which Common strings are non-empty. If both are set, the title and
        // message are shown. If only one is set, just that string is shown. If neither is set,
        // nothing is shown.
        if (bundle.getString("title").equalsIgnoreCase(getString(R.string.title_my_lift))) {
            if (!Common.TITLE_SUNMETROLIFT.equals("") && !Common.MESSAGE_SUNMETROLIFT.equals(""))
                Common.showAlertDialog(this, Common.TITLE_SUNMETROLIFT, Common.MESSAGE_SUNMETROLIFT);
            else if (!Common.TITLE_SUNMETROLIFT.equals(""))
                Common.showAlertDialog(this, Common.TITLE_SUNMETROLIFT);
            else if (!Common.MESSAGE_SUNMETROLIFT.equals(""))
                Common.showAlertDialog(this, Common.MESSAGE_SUNMETROLIFT);
        }
        setToolbar(bundle);
        webView.loadUrl(bundle.getString("url"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new AppWebViewClient());
        Log.e("LoadURL", bundle.getString("url"));
    }

    private void setToolbar(Bundle bundle) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppCompatTextView textViewTitle = toolbar.findViewById(R.id.tv_title);
        AppCompatImageView backBtn = toolbar.findViewById(R.id.back_btn);

        // On the checkout title the back arrow is hidden, and onBackPressed below also ignores the
        // key. Within this class, checkout then closes only through the success or cancel branches
        // of onPageFinished.
        if(bundle.getString("title").equals(getString(R.string.title_checkout)))
            backBtn.setVisibility(View.GONE);
        else
            backBtn.setVisibility(View.VISIBLE);

        backBtn.setContentDescription(getString(R.string.ada_back));
        String title = bundle.getString("title");
        textViewTitle.setText(title);

        // A title that is exactly "contact us" (any case) gets a dedicated accessibility label
        // instead of its displayed text.
        if (title.equalsIgnoreCase("contact us"))
            textViewTitle.setContentDescription(String.format("%s %s", getString(R.string.ada_c_us), getString(R.string.ada_heading_append)));
        else
            textViewTitle.setContentDescription(String.format("%s %s", title, getString(R.string.ada_heading_append)));

        backBtn.setOnClickListener(v -> this.finish());
    }

    @Override
    public void onBackPressed() {
        Bundle bundle = getIntent().getExtras();
        if(!bundle.getString("title").equals(getString(R.string.title_checkout)))
            super.onBackPressed();
    }

    public class AppWebViewClient extends WebViewClient {

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Log.e("onReceivedHttpError", errorResponse.getReasonPhrase() + " " + errorResponse.getStatusCode());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e("onReceivedError", description);
        }

        @Override
        public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
            super.onSafeBrowsingHit(view, request, threatType, callback);
            Log.e("onSafeBrowsingHit", request.toString());
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default handling cancels the load, and the error is only logged.
            super.onReceivedSslError(view, handler, error);
            Log.e("onReceivedSslError", error.toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // A navigation that arrives before the previous load finished is marked as a redirect.
            // Returning false lets the WebView load the URL itself.
            if (!loadingFinished) {
                redirect = true;
            }

            loadingFinished = false;
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingFinished = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Trace for page A redirecting to B. A's start clears loadingFinished, and the
            // override for B sets redirect. The next onPageFinished only clears redirect, so the
            // progress bar stays until B finishes with redirect false.
            if (!redirect) {
                loadingFinished = true;
                progressBar.setVisibility(View.GONE);
            } else {
                redirect = false;
            }
            if (url.contains("https://app.example/city/transit/payments/verification.html")) {
                // The id is extracted from the verification URL by Common.getSubStringTwo and
                // stored in the shared Common.REFERENCE_ID.
                Common.REFERENCE_ID = Common.getSubStringTwo(url);
            }

            if (url.contains("https://app.example/city/transit/payments/success.html")) {
                if (!isPurchased) {
                    isPurchased = true;
                    progressBar.setVisibility(View.VISIBLE);
                    // After a fixed 3000 ms delay, one of three paths is chosen from the Common
                    // flags. It is saveTickets when callLogTicketAPIToPostTicketsOnServer is set,
                    // otherwise withoutLogTicketsApiCall when isUserAccountEnable is set,
                    // otherwise no ticket call. Every path ends with the same success alert, whose
                    // button sets RESULT_OK and finishes.
                    new Handler().postDelayed(() -> {
                        progressBar.setVisibility(View.GONE);
                        if (Common.callLogTicketAPIToPostTicketsOnServer)
                            TicketsManager.getInstance().saveTickets(WebViewActivity.this, () -> runOnUiThread(() -> {
                                Common.showAlertDialog(WebViewActivity.this, getString(R.string.payment_processed_success), (dialog, which) -> {
                                    setResult(RESULT_OK);
                                    finish();
                                });
                            }));
                        else if (Common.isUserAccountEnable)
                            TicketsManager.getInstance().withoutLogTicketsApiCall(WebViewActivity.this, () -> runOnUiThread(() -> {
                                Common.showAlertDialog(WebViewActivity.this, getString(R.string.payment_processed_success), (dialog, which) -> {
                                    setResult(RESULT_OK);
                                    finish();
                                });
                            }));
                        else
                            runOnUiThread(() -> {
                                Common.showAlertDialog(WebViewActivity.this, getString(R.string.payment_processed_success), (dialog, which) -> {
                                    setResult(RESULT_OK);
                                    finish();
                                });
                            });
                    }, 3000);
                }
            } else if (url.contains("https://app.example/city/transit/payments/cancel.html")) {
                // Reaching the cancel page closes the screen at once with RESULT_CANCELED and
                // shows no alert.
                setResult(RESULT_CANCELED);
                finish();
            }
        }


        /**
         * This is the request-based overload of the error callback, alongside the
         * errorCode/description overload above. Both only log the error.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            Log.e("onReceivedError", error.getErrorCode() + " Desc " + error.getDescription());
        }
    }
}
