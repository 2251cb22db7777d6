/*
 * Steps Robolectric's main looper for tests. until polls a condition in real time without moving
 * the looper clock, forMillis moves that clock, and cancelTimer stops a static timer that a screen
 * leaves running.
 */
package com.solravo.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.function.BooleanSupplier;

/** Runs the main looper while the app's background requests reach the backend stand-in. */
public final class Wait {
    private Wait() {
    }

    /** Idles the main looper (with the clock still) until the condition holds; fails after 15 s. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs only tasks already due; delayed ones wait for forMillis.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                // Real time for other threads to post their results to the looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's clock run on, as the delayed handlers of the screens need. */
    public static void forMillis(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Cancels a tutorial's blink timer (its static "timer"), which runs until the screen is
     * destroyed; a test leaves its screens alive, and their animations would otherwise land in a
     * later test and move that test's clock.
     */
    public static void cancelTimer(Class<?> screen) {
        try {
            Field field = screen.getDeclaredField("timer");
            field.setAccessible(true);
            // A static field, so no instance is needed; a missing field becomes an AssertionError.
            Timer timer = (Timer) field.get(null);
            // Null means no timer was started, so there is nothing to cancel.
            if (timer != null) timer.cancel();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
