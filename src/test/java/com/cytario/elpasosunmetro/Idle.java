package com.cytario.elpasosunmetro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper while replies from the stand-in servers arrive on OkHttp's threads. */
public final class Idle {

    private Idle() {}

    /** Idles the main looper until the condition holds or the time runs out; returns the condition. */
    public static boolean until(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }
}
