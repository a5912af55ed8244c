package com.cytario.elpasosunmetro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.Window;
import android.widget.ProgressBar;

import com.cytario.elpasosunmetro.managers.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.regex.Pattern;

public class Common {

    public static boolean isUserAccountEnable = true;
    public static boolean callLogTicketAPIToPostTicketsOnServer = true;

    /**
     * Payment reference read from the verification page; logTickets sends it once and clears it.
     */
    public static String REFERENCE_ID = "";

    public static String TITLE_SUNMETROBUS = "";
    public static String MESSAGE_SUNMETROBUS = "";
    public static String TITLE_SUNMETROLIFT = "";
    public static String MESSAGE_SUNMETROLIFT = "";
    public static String TITLE_SUNMETROSTREETCAR = "";
    public static String MESSAGE_SUNMETROSTREETCAR = "";

    /**
     * At least 6 characters with an upper-case letter, a lower-case letter, a digit and a special
     * character, and no spaces.
     */
    private static final Pattern PASSWORD_PATTERN = Pattern.compile("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[^a-zA-Z0-9\\s])\\S{6,}$");

    private static Dialog progressDialog;

    /**
     * Callers reach the dialog methods from OkHttp's threads too, so those calls are posted to the
     * main thread; calls made on the main thread run at once.
     */
    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void showProgressDialog(Context context) {
        runOnMainThread(() -> {
            dismissProgressDialog();
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(new ProgressBar(context));
            dialog.setCancelable(false);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog = dialog;
            dialog.show();
        });
    }

    public static void hideProgressDialog() {
        runOnMainThread(Common::dismissProgressDialog);
    }

    private static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    private static AlertDialog.Builder builder(Context context, String title, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false);
    }

    public static void showAlertDialog(Context context, String message) {
        showAlertDialog(context, "", message);
    }

    public static void showAlertDialog(Context context, String title, String message) {
        runOnMainThread(() -> builder(context, title, message)
                .setPositiveButton(android.R.string.ok, null)
                .show());
    }

    public static void showAlertDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        showAlertDialog(context, "", message, listener);
    }

    public static void showAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        runOnMainThread(() -> builder(context, title, message)
                .setPositiveButton(android.R.string.ok, listener)
                .show());
    }

    /**
     * Shown with MyDialog: both of its buttons hand the dialog to the listener, which dismisses it.
     */
    public static void showAlertDialog(Context context, String title, String message, DialogInterface.OnDismissListener listener) {
        runOnMainThread(() -> new MyDialog(context, title, message, listener));
    }

    public static void showAlertDialog(Context context, String title, String message, String positiveText, String negativeText, DialogInterface.OnClickListener positiveListener) {
        showAlertDialog(context, title, message, positiveText, negativeText, positiveListener, null);
    }

    public static void showAlertDialog(Context context, String title, String message, String positiveText, String negativeText, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        runOnMainThread(() -> builder(context, title, message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show());
    }

    /**
     * The "message" of a JSON error reply; other text (such as the offline message) as it is.
     */
    public static String getErrorMessage(String error) {
        try {
            return new JSONObject(error).optString("message", error);
        } catch (JSONException e) {
            return error;
        }
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isValidPassword(String password) {
        return PASSWORD_PATTERN.matcher(password).matches();
    }

    public static String getSystemTimeFormat(Context context) {
        if (AppConstants.is12HoursFormatEnforced || !DateFormat.is24HourFormat(context)) {
            return "hh:mm a";
        }
        return "HH:mm";
    }

    /**
     * Folder for downloaded PDFs, ending in a separator so a file name can be appended.
     */
    public static String getPdfPath(Context context) {
        File folder = new File(context.getFilesDir(), "pdf");
        folder.mkdirs();
        return folder.getAbsolutePath() + File.separator;
    }

    /**
     * The text after the first "=", e.g. ".../verification.html?ref_id=R12" gives "R12".
     */
    public static String getSubStringTwo(String url) {
        return url.substring(url.indexOf("=") + 1);
    }

    /**
     * Requests read the token from the current user, so it is stored there.
     */
    public static void setToken(String token) {
        UserManager.getInstance().getUser().setUserToken(token);
    }
}
