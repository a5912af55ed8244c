package com.cytario.elpasosunmetro.AppObserver;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static, non-instantiable helper over a single private preferences file.
 */
public class SharedPreferencesManager {

    private static final String APP_SETTINGS = "APP_SETTINGS";

    private static final String SOME_STRING_VALUE = "SOME_STRING_VALUE";

    private SharedPreferencesManager() {
    }


    private static SharedPreferences getSharedPreferences(
            Context context) {
        return context.getSharedPreferences(APP_SETTINGS,
                Context.MODE_PRIVATE);
    }

    public static String getSomeStringValue(Context context) {
        // Returns null until setSomeStringValue has stored something.
        return getSharedPreferences(context).getString(SOME_STRING_VALUE, null);
    }

    public static void setSomeStringValue(Context context, String newValue) {
        final SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(SOME_STRING_VALUE, newValue);
        // commit writes synchronously and blocks the caller until the value is persisted.
        editor.commit();
    }


}
