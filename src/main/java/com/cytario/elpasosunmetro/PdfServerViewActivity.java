/*
 * Downloads a PDF from the address in the "url" extra and shows it, with a progress bar until the
 * request ends. The title comes from the "title" extra when present and from the default string
 * otherwise, and is spoken with the heading suffix. On success the file is read from a fixed name
 * under Common.getPdfPath, so the download call and this screen must agree on that location. On
 * failure the error text is shown as a long toast.
 */
package com.cytario.elpasosunmetro;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

public class PdfServerViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_server_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = toolbar.findViewById(R.id.tv_title);
        if(getIntent()!=null && getIntent().hasExtra("title")){
            title.setText(getIntent().getStringExtra("title"));
            title.setContentDescription(String.format("%s %s", getIntent().getStringExtra("title"), getString(R.string.ada_heading_append)));
        }else {
            title.setText(getString(R.string.title_pdf_view));
            title.setContentDescription(String.format("%s %s", getString(R.string.title_pdf_view), getString(R.string.ada_heading_append)));
        }

        AppCompatImageView backButton = toolbar.findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setContentDescription(getString(R.string.ada_back));
        backButton.setOnClickListener(view -> onBackPressed());

        PDFView pdfView = findViewById(R.id.pdf_view);
        ProgressBar progressBar = findViewById(R.id.progress_bar);

        ApiController.downloadDocument(PdfServerViewActivity.this, getIntent().getExtras().getString("url"), new INetworkTask() {

            @Override
            public void onCompleted(ApiResponse apiResponse) {

                // apiResponse is not read: the viewer relies on downloadDocument having written
                // the file to this path, and each download uses the same PDF.pdf name.
                File mFile = new File(Common.getPdfPath(PdfServerViewActivity.this) + "PDF.pdf");
                runOnUiThread(() -> {
                    pdfView.fromFile(mFile).load();

                });
            }

            @Override
            public void onTaskFailed(String errorMessage) {

                runOnUiThread(() -> Toast.makeText(PdfServerViewActivity.this, errorMessage, Toast.LENGTH_LONG).show());
            }

            @Override
            public void onTaskFinished() {
                // The progress bar is hidden only here, not in onCompleted or onTaskFailed.
                runOnUiThread(() -> progressBar.setVisibility(View.GONE));
            }
        });
    }
}
