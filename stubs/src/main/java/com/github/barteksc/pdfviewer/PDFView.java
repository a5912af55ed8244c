// Stand-in for barteksc's android-pdf-viewer PDFView (a renderer; the served forks need native
// pdfium): load() reads the document and shows its page count as text, or why it can't be shown.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends TextView {

    // A page object; "/Type /Pages" (the page tree) does not count.
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private interface Source {
        InputStream open() throws IOException;
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file.getName(), () -> new FileInputStream(file));
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName, () -> getContext().getAssets().open(assetName));
    }

    public class Configurator {

        private final String name;
        private final Source source;

        private Configurator(String name, Source source) {
            this.name = name;
            this.source = source;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            getPaint().setAntiAlias(antialiasing);
            return this;
        }

        /**
         * Reads the whole stream into memory and shows a page count or an error as text. The
         * library instead renders pages, so no page images or page callbacks come from this stub.
         */
        public void load() {
            String document;
            try (InputStream in = source.open()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                document = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
            } catch (IOException e) {
                setText(String.format(Locale.US, "Cannot open %s: %s", name, e.getMessage()));
                return;
            }
            if (!document.startsWith("%PDF-")) {
                setText(String.format(Locale.US, "%s is not a PDF document", name));
                return;
            }
            int pages = 0;
            for (Matcher matcher = PAGE.matcher(document); matcher.find(); ) {
                pages++;
            }
            setText(String.format(Locale.US, "%s\n%d %s", name, pages, pages == 1 ? "page" : "pages"));
        }
    }
}
