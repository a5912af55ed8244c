/*
 * Stores the application context in a static field during onCreate so getAppContext can return it
 * anywhere; it is null before then. The lifecycle observer starts only if FOREGROUND_CHECK is
 * true, and it starts false.
 */
package com.cytario.elpasosunmetro;

import android.app.Application;
import android.content.Context;

import com.cytario.elpasosunmetro.AppObserver.AppLifecycleObserver;

public class MyApplication extends Application {
    private static Context context;
    private boolean FOREGROUND_CHECK = false;

    public void onCreate() {
        super.onCreate();
        MyApplication.context = getApplicationContext();
        if (FOREGROUND_CHECK) {
            new AppLifecycleObserver().startObserving();
        }
    }

    public static Context getAppContext() {
        return MyApplication.context;
    }
}
