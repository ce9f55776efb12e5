/*
 * Runs the app under Robolectric the way a launcher would. It starts a local SyncServer, stores
 * its URL with the first-run flag off, builds the launch intent's activity, waits for that
 * activity to start the next one, and builds that one too. Native graphics mode makes drawing
 * produce real pixels, so the test can print every visible non-empty text and save a PNG of the
 * main screen.
 */
package com.dordatro.shoppy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import syncserver.SyncServer;

/**
 * Starts the app as Android would (the README's start command): the sync server replacement on this
 * machine, then the LAUNCHER activity; prints the main screen's texts and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        // Port 0 lets the server pick a free port; url() then reports the address it got.
        SyncServer server = SyncServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // The preferences are written before any activity starts, so the app sees the local server
        // URL from its first read.
        app.getSharedPreferences("ShoppingList_Prefs", Context.MODE_PRIVATE).edit()
                .putString("server_url", server.url()).putBoolean("first_run", false).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is loaded by name from the launch intent, so the test follows
        // whatever the manifest declares as the launcher.
        Activity splash = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        Intent next = null;
        // Polls up to 100 times, 100 ms apart (about 10 s), running due main-looper tasks each
        // time until the splash starts its next activity.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        Activity main = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = main.getWindow().getDecorView();
        printTexts(root);
        // visible() has laid out the decor view, so its size is the screen's size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
        server.stop();
    }

    private static void printTexts(View view) {
        // isShown leaves out texts inside hidden views or hidden ancestors, and empty texts are
        // skipped too.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // Depth-first recursion, so texts print in view-tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
