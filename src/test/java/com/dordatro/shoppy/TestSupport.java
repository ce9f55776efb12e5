/*
 * Holds static helpers shared by the tests: the Robolectric application, the app's preference file
 * and a wrapper over it, two ways to pump the paused main looper while background threads finish,
 * and a plain GET to the local server.
 */
package com.dordatro.shoppy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dordatro.shoppy.preferences.AppPreferences;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the app's preferences, a looper that runs until background work lands, and
 * reads of the sync server replacement.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences sharedPrefs() {
        // The file name must match the one the app itself reads, or preferences seeded by tests
        // would not be seen.
        return context().getSharedPreferences("ShoppingList_Prefs", Context.MODE_PRIVATE);
    }

    public static AppPreferences prefs() {
        // A new wrapper is made on each call, so it always reads the current stored values.
        return new AppPreferences(sharedPrefs());
    }

    /** Runs the main looper until the condition holds (background tasks post back to it), or fails. */
    public static void waitFor(BooleanSupplier condition) {
        // 200 tries with a 25 ms sleep between them gives the 5 s limit named in the failure
        // message.
        for (int i = 0; i < 200; i++) {
            // Idling runs what background threads have posted to the main looper, and the sleep
            // gives those threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached in 5 s");
    }

    /** Lets posted and background work settle for a moment. */
    public static void settle() {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs anything that landed during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The body of a GET to the sync server replacement, or "" when it answers with an error. */
    public static String get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Every failure maps to "", so polled conditions fail quietly and waitFor keeps
            // trying.
            return "";
        }
    }
}
