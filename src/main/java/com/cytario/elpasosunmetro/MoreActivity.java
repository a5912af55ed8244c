/*
 * Sets up a menu screen in onCreate: a toolbar whose home icon closes the activity, a list of More
 * entries given to MoreAdapter, a chat button that opens WebViewActivity, the installed version
 * name, and a row that opens PDFActivity on a bundled PDF. copyReadAssets and copyFile form a
 * separate path that copies that PDF into private storage and asks another app to show it.
 */
package com.cytario.elpasosunmetro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.adapters.MoreAdapter;
import com.cytario.elpasosunmetro.model.More;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class MoreActivity  extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_more);
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppCompatTextView titleTV = toolbar.findViewById(R.id.tv_title);
        titleTV.setText(getString(R.string.title_more));
        // Screen readers hear the title followed by the heading suffix string.
        titleTV.setContentDescription(String.format("%s %s", getString(R.string.title_more), getString(R.string.ada_heading_append)));
        AppCompatImageView back = toolbar.findViewById(R.id.back_btn);
        back.setContentDescription(getString(R.string.ada_back));
        back.setVisibility(View.VISIBLE);
        // The back slot shows a home icon, but a tap only finishes this activity and returns to
        // whatever is below it in the back stack.
        back.setImageResource(R.drawable.icon_home);
        back.setOnClickListener(v -> {
            finish();
        });
        RecyclerView recyclerView = findViewById(R.id.list);
        ArrayList<More> arrayList = new ArrayList<>();

        // getDisplayLanguage names the language in the default locale, so a Spanish default gives
        // "español" and picks the first PDF; every other language gets the second.
        String url = Locale.getDefault().getDisplayLanguage().equals("español")
                ? "https://app-host.example/transit/assets/uploads/pdfs/pcocs.pdf"
                : "https://app-host.example/transit/assets/uploads/pdfs/pcoce.pdf";
        // Each entry pairs a label with a target string of differing kind: a PDF address, a phone
        // number, web pages, and for FAQs the label text itself.
        arrayList.add(new More(this, getString(R.string.passenger_bill_rights), url));
        arrayList.add(new More(this, getString(R.string.lost_and_found), "555-555-0100"));
        arrayList.add(new More(this, getString(R.string.contact_us), "https://contact.transit-agency.example/"));
        arrayList.add(new More(this, getString(R.string.about_us), "http://www.transit-agency.example/about/about-us"));
        arrayList.add(new More(this, getString(R.string.privacy_policy), "https://www.city-gov.example/privacy-policy"));
        arrayList.add(new More(this, getString(R.string.text_faqs), getString(R.string.text_faqs)));
        findViewById(R.id.chat_box).setOnClickListener(view -> {
            startActivity(new Intent(MoreActivity.this, WebViewActivity.class).putExtra("url", "https://alive5.com/CHAT_ID").putExtra("title", getString(R.string.title_alive_chat)));
        });
        recyclerView.setAdapter(new MoreAdapter(arrayList));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        TextView textView = findViewById(R.id.app_version);
        // If the package lookup fails, the version view keeps its layout text.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            textView.setText("Version: " + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LinearLayout linearLayout = findViewById(R.id.linearLayout);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The "url" extra carries an asset file name here, not a web address; a
                    // failure to start is only printed.
                    startActivity(new Intent(MoreActivity.this, PDFActivity.class).
                            putExtra("url", "ride_more_pdf.pdf"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * MODE_PRIVATE replaces any earlier copy on each run. If the copy fails the error is only
     * logged, and the view intent is still sent for the file path.
     */
    private void copyReadAssets() {
        AssetManager assetManager = getAssets();
        File outFile = new File(getFilesDir(), "ride_more_pdf.pdf");
        try {
            InputStream in = assetManager.open("ride_more_pdf.pdf");
            OutputStream out = openFileOutput(outFile.getName(), Context.MODE_PRIVATE);
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + getFilesDir() + "/" + "ride_more_pdf.pdf"), "application/pdf");
        startActivity(intent);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes read, so a
     * 2500-byte asset goes out as 1024, 1024 and 452. The caller closes both streams.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
