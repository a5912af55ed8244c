/*
 * Shows a PDF bundled in the app's assets under a fixed toolbar title, with a back button that
 * closes the screen. The asset path comes from the "url" extra of the launching intent and is
 * loaded once, in onCreate.
 */
package com.cytario.elpasosunmetro;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.github.barteksc.pdfviewer.PDFView;

public class PDFActivity extends AppCompatActivity {
    public  static final String CONSTANT_KEY_PDFNAME = "PDFFilePathFromAsset";
    PDFView pdfView;
    private String pdfName="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfactivity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppCompatTextView title = toolbar.findViewById(R.id.tv_title);
        title.setText("WCAG V2.0");
        AppCompatImageView appCompatImageView = toolbar.findViewById(R.id.back_btn);
        appCompatImageView.setContentDescription(getString(R.string.ada_back));
        appCompatImageView.setVisibility(View.VISIBLE);
        appCompatImageView.setImageResource(R.drawable.icon_back);
        appCompatImageView.setOnClickListener(view->finish());
        Bundle b = getIntent().getExtras();
        // getExtras is used without a null check, so a launch must carry extras, and the "url"
        // value must be an asset path rather than a web address.
        pdfName = b.getString("url");
        pdfView=findViewById(R.id.pdfView);
        displayPage(pdfName,0,0);

    }
    /**
     * Loads the named asset into the viewer with antialiasing on.
     */
    private void displayPage(String pdfFileName,int pageNo,int numOfPages) {
        pdfView.fromAsset(pdfFileName)
                .enableAntialiasing(true)
                .load();
    }
}
