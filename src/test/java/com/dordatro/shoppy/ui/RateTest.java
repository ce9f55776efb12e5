/*
 * Checks that the rating dialog appears only on the fifth signed-in start of the main screen, and
 * that its positive button opens the app's store page and closes the dialog. Each start builds,
 * sets up and destroys a new activity, so only state kept between activities can bring the dialog
 * up.
 */
package com.dordatro.shoppy.ui;

import static com.dordatro.shoppy.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.dordatro.shoppy.R;
import com.dordatro.shoppy.ui.activities.ActivityMainList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RateTest {

    @Test
    public void fifthSignedInStartOffersTheStorePage() {
        prefs().setFirstRun(false);
        prefs().setGcmId("g1");
        // The first start is made while signed out; the loop then adds four signed-in starts, and
        // still no dialog has been shown after them.
        Robolectric.buildActivity(ActivityMainList.class).setup().destroy();
        prefs().setUserSignedIn(true);
        for (int i = 1; i < 5; i++) {
            Robolectric.buildActivity(ActivityMainList.class).setup().destroy();
        }
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        // The next start is the fifth one signed in, and it shows the dialog.
        ActivityMainList a = Robolectric.buildActivity(ActivityMainList.class).setup().get();
        settle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.positiveBtn).performClick();
        assertEquals("market://details?id=com.dordatro.shoppy",
                shadowOf(a).getNextStartedActivity().getDataString());
        assertFalse(d.isShowing());
    }
}
