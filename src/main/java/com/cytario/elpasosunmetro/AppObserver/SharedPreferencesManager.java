/*
 * Static helpers that read and write the one time string AppLifecycleObserver compares against,
 * kept under a single key in the private APP_SETTINGS preferences file; the private constructor
 * prevents instances.
 */
package com.cytario.elpasosunmetro.AppObserver;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {

    private static final String APP_SETTINGS = "APP_SETTINGS";

    private static final String SAVED_TIME = "SOME_STRING_VALUE";

    private SharedPreferencesManager() {
    }


    private static SharedPreferences getSharedPreferences(
            Context context) {
        return context.getSharedPreferences(APP_SETTINGS,
                Context.MODE_PRIVATE);
    }

    public static String getSavedTime(Context context) {
        // Returns null until setSavedTime has stored something.
        return getSharedPreferences(context).getString(SAVED_TIME, null);
    }

    public static void setSavedTime(Context context, String newValue) {
        final SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(SAVED_TIME, newValue);
        // commit writes synchronously on the calling thread and returns whether it succeeded,
        // which is ignored here.
        editor.commit();
    }


}
