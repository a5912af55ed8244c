package com.cytario.elpasosunmetro.database;

import android.content.Context;

import androidx.room.Room;

/**
 * One Room database for the process. Callers run its queries off the main thread.
 */
public class DatabaseClient {

    private static DatabaseClient instance;

    private final AppDatabase appDatabase;

    private DatabaseClient(Context context) {
        appDatabase = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "app_database").build();
    }

    public static synchronized DatabaseClient getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseClient(context);
        }
        return instance;
    }

    public AppDatabase getAppDatabase() {
        return appDatabase;
    }
}
