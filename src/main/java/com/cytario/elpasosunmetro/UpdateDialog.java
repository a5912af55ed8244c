/*
 * An AlertDialog builder that shows itself as soon as it is constructed, so writing new
 * UpdateDialog(context) is enough to display it.
 */
package com.cytario.elpasosunmetro;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Building this shows an alert that a newer version is available, with a button to its store page.
 */
public class UpdateDialog extends AlertDialog.Builder {

    public UpdateDialog(Context context) {
        super(context);
        String packageName = context.getPackageName();
        setTitle(R.string.title_update_available);
        setMessage(R.string.msg_update_available);
        setPositiveButton(R.string.text_update, (dialog, which) -> {
            try {
                // The market: scheme is tried first so that a store app handles it.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                // When no app handles market: links, the store's web page opens in whatever app
                // handles https links.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        });
        setNegativeButton(R.string.text_not_now, (dialog, which) -> dialog.dismiss());
        // Calling show() inside the constructor means callers must not call show() again.
        show();
    }
}
