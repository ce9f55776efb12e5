/*
 * Drives the main list screen's navigation drawer under Robolectric. The toolbar button opens the
 * drawer, then the account header and each row are clicked, and each click is checked by the
 * intent it starts or the dialog it shows; a separate test covers the very first start. Rows are
 * found by their visible text with find and clicked through the nearest ancestor that has a click
 * listener. The started intent is then taken from the activity's shadow queue. Every test writes
 * the shared preferences through prefs() before the activity is built, because the screen reads
 * the first-run and sign-in state when it starts and resumes.
 */
package com.dordatro.shoppy.ui;

import static com.dordatro.shoppy.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordatro.shoppy.R;
import com.dordatro.shoppy.dialogs.HowToDialogFragment;
import com.dordatro.shoppy.dialogs.LanguageDialogFragment;
import com.dordatro.shoppy.receiver.AlarmReceiver;
import com.dordatro.shoppy.ui.activities.*;
import com.dordatro.shoppy.util.BitmapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The 1000dp height gives the drawer room to lay out its lower rows as child views, and find can
 * only reach rows that exist as views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "h1000dp")
public class DrawerTest {

    /**
     * Depth-first search, in child order, for the first TextView whose text starts with the given
     * prefix, returning null when nothing in the tree matches; the first match wins, so a prefix
     * shared by two rows always reaches the earlier one.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** Clicks the drawer row (or header) showing this text and returns the started intent. */
    static Intent click(ActivityMainList a, String text) {
        // A null text picks the account header's current-profile image instead of a row, which is
        // how the tests click the header.
        View v = text == null ? a.findViewById(R.id.material_drawer_account_header_current)
                : find(a.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        settle();
        // Takes the oldest intent the activity has started and not yet handed out, or null when
        // the click started none, as with the dialog rows.
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Assumes the content view's first child is the DrawerLayout; any other root makes the cast
     * fail.
     */
    static DrawerLayout layout(Activity a) {
        return (DrawerLayout) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Advances the clock and draws, as the screen would, so the drawer's slide can run. */
    static void frames(Activity a) {
        // Forty steps of 25 ms advance the clock by one second, and each step draws the window,
        // because the drawer moves its panel only while it is drawn; idling alone would leave the
        // panel where it started.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 1000, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            a.getWindow().getDecorView().draw(canvas);
        }
    }

    /** The window title the dialog fragment shows, or null when its window has none. */
    static String heading(FragmentActivity a, Class<? extends DialogFragment> type) {
        // Looks the fragment up by a tag equal to its class name, so it assumes the app shows
        // these dialogs under that tag; any other tag gives null and the call fails.
        TextView title = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(type.getName()))
                .getDialog().findViewById(android.R.id.title);
        // A title view that exists but is not shown counts as no title.
        return title == null || !title.isShown() ? null : title.getText().toString();
    }

    static String cls(Intent i) {
        // Only explicit intents carry a component, so an implicit intent makes this fail.
        return i.getComponent().getClassName();
    }

    @Test
    public void drawerRowsAndHeader() {
        prefs().setFirstRun(false);
        ActivityMainList a = Robolectric.buildActivity(ActivityMainList.class).setup().visible().get();
        settle();
        // With the first run already marked done, the drawer starts closed.
        assertFalse(layout(a).isDrawerOpen(Gravity.START));
        ViewGroup bar = a.findViewById(R.id.toolbar);
        // Clicks every image button in the toolbar, the drawer's navigation button among them,
        // instead of looking that button up by id.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        frames(a); // the drawer slides open
        assertTrue(layout(a).isDrawerOpen(Gravity.START));
        assertEquals("Guest", ((TextView) a.findViewById(R.id.material_drawer_account_header_name)).getText());
        // While signed out, the header shows Guest, and both the header and Rate Shoppy lead to
        // the login screen.
        assertEquals(ActivityLogin.class.getName(), cls(click(a, null)));
        assertEquals(ActivityLogin.class.getName(), cls(click(a, "Rate Shoppy")));
        Intent share = click(a, "Share Shoppy");
        // Share wraps its own intent in a chooser, and the wrapped intent's text carries the app's
        // store id.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.dordatro.shoppy"));
        assertEquals("https://www.facebook.com/shoppyapp", click(a, "Like us on Facebook").getDataString());
        // Language and How to use show dialogs instead of starting activities, so the returned
        // intent is ignored and the dialog's title is checked.
        click(a, "Language");
        assertNull(heading(a, LanguageDialogFragment.class)); // it removes its window title
        click(a, "How to use");
        assertEquals("How to use", heading(a, HowToDialogFragment.class));
        assertEquals(ActivityAbout.class.getName(), cls(click(a, "About")));
    }

    @Test
    public void signInRefreshesHeaderAndRateOpensStore() {
        prefs().setFirstRun(false);
        ActivityController<ActivityMainList> c = Robolectric.buildActivity(ActivityMainList.class).setup().visible();
        // The preferences change while the activity is paused, which checks that the header is
        // refreshed on resume and not only when the activity is created.
        c.pause();
        prefs().setUserSignedIn(true);
        prefs().setUserName("Ann");
        prefs().setUserEmail("ann@x.org");
        prefs().setGcmId("g1");
        // A 9 by 9 bitmap is stored encoded, so the width of 9 checked below shows that the header
        // decoded and displays this stored image.
        prefs().setUserImage(BitmapUtil.encode(Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888)));
        ActivityMainList a = c.resume().get();
        settle();
        assertEquals("Ann", ((TextView) a.findViewById(R.id.material_drawer_account_header_name)).getText());
        assertEquals("ann@x.org", ((TextView) a.findViewById(R.id.material_drawer_account_header_email)).getText());
        assertEquals(9, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.material_drawer_account_header_current))
                .getDrawable()).getBitmap().getWidth());
        // Once signed in, the header leads to the profile, and Rate Shoppy opens the store page
        // instead of the login screen.
        assertEquals(ActivityUserProfile.class.getName(), cls(click(a, null)));
        assertEquals("market://details?id=com.dordatro.shoppy", click(a, "Rate Shoppy").getDataString());
    }

    @Test
    public void firstRun() {
        ActivityController<ActivityMainList> c = Robolectric.buildActivity(ActivityMainList.class).setup().visible();
        settle();
        // On the first start, the drawer is open at once, the login screen is started and an alarm
        // aimed at AlarmReceiver is scheduled.
        assertTrue(layout(c.get()).isDrawerOpen(Gravity.START));
        assertEquals(ActivityLogin.class.getName(), cls(shadowOf(c.get()).getNextStartedActivity()));
        AlarmManager am = c.get().getSystemService(AlarmManager.class);
        assertEquals(AlarmReceiver.class.getName(),
                cls(shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent()));
        // The first-run flag is cleared, so a later pause and resume starts nothing more.
        assertFalse(prefs().isFirstRun());
        c.pause().resume();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }
}
