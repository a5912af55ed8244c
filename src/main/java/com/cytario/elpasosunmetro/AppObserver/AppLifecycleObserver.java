/*
 * Watches the whole process's lifecycle and, each time the app comes to the foreground, compares
 * the current time with a time string stored through SharedPreferencesManager; when at least
 * TIME_INTERVAL minutes have passed it launches DialogeActivity in a new task. startObserving
 * registers this observer with ProcessLifecycleOwner, and only after that do ON_START and ON_STOP
 * events reach it. The stored string and the current time both go through the same df pattern, so
 * a missing or unparseable stored value yields null and no dialog.
 */
package com.cytario.elpasosunmetro.AppObserver;

import android.content.Intent;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.cytario.elpasosunmetro.MyApplication;
import com.cytario.elpasosunmetro.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AppLifecycleObserver implements LifecycleObserver {

    private static final String TAG = "AppLifecycleObserver";
    /**
     * At 0, any difference that truncates to zero or more minutes passes the check in
     * onEnterForeground, so once a valid time is stored the dialog opens on every start; only a
     * stored time at least a minute ahead of now gives a negative count and skips it.
     */
    public static final int TIME_INTERVAL = 0;// MINUTES each time in mintes

    /**
     * Used both to format the current time and to parse the stored one, so the two values share
     * one pattern and whole-second precision.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground() {
        Log.e(TAG, "Saved Time: " + SharedPreferencesManager.getSavedTime(MyApplication.getAppContext()));
        Log.e(TAG, "Current DateTime: " + getCurrentDateTime());

        // savedTime is the stored time, currentTime the current one, both as String
        String savedTime = SharedPreferencesManager.getSavedTime(MyApplication.getAppContext());
        String currentTime = getCurrentDateTime();

        Date savedDate = parseDate(savedTime, df);
        Date currentDate = parseDate(currentTime, df);

        // Calculate the time difference
        if (savedDate != null && currentDate != null) {
            // Both dates came from second-resolution strings, so this is a multiple of 1000 ms,
            // e.g. saved 10:00:00 and now 10:05:30 gives 330000.
            long timeDifference = currentDate.getTime() - savedDate.getTime();

            // Convert the time difference to hours
            long hours = TimeUnit.MILLISECONDS.toHours(timeDifference);
            // toMinutes truncates toward zero: 330000 ms gives 5, and -30000 ms gives 0, which
            // still passes the check below.
            long minutes = TimeUnit.MILLISECONDS.toMinutes(timeDifference);

            if (minutes >= TIME_INTERVAL) {
                Intent i = new Intent(MyApplication.getAppContext(), DialogeActivity.class);
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getAppContext().startActivity(i);
            }

            Log.e(TAG, "Time difference: " + minutes);
        } else {
            Log.e(TAG, "Invalid date format");
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground() {
        Log.e(TAG, MyApplication.getAppContext().getResources().getString(R.string.app_name) + "App entered background");
    }

    public void startObserving() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Returns null for both a missing stored value and text the pattern rejects, and
     * onEnterForeground treats both alike: it logs and opens no dialog.
     */
    private static Date parseDate(String dateString, SimpleDateFormat dateFormat) {
        if (dateString == null) {
            return null;
        }
        try {
            return dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Formats now with df so it can be parsed back by the same format, dropping milliseconds.
     */
    private String getCurrentDateTime() {
        // Get the current date and time
        Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();

        // Convert the date and time to a string
        return df.format(currentDate);
    }

}
