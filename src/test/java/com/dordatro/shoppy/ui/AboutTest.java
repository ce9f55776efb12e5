/*
 * Opens the About screen at SDK 35 and checks its content: the header image, description and
 * version rows, then each link row in turn, checking the action and data of the activity it
 * starts. It then checks that the action bar sits above the content and that its up button closes
 * the screen.
 */
package com.dordatro.shoppy.ui;

import static com.dordatro.shoppy.ui.DrawerTest.find;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.dordatro.shoppy.R;
import com.dordatro.shoppy.ui.activities.ActivityAbout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AboutTest {

    @Test
    public void rowsFireTheirIntentsAndUpCloses() {
        ActivityAbout a = Robolectric.buildActivity(ActivityAbout.class).setup().visible().get();
        View root = a.findViewById(android.R.id.content);
        assertNotNull(((ImageView) root.findViewById(mehdi.sakout.aboutpage.R.id.image)).getDrawable());
        assertNotNull(find(root, "Shoppy is a simple shopping list."));
        assertNotNull(find(root, "Version 1.9"));
        // Each row holds the visible text, then the expected intent action, then the expected data
        // string.
        String[][] rows = {
                {"Contact us", Intent.ACTION_SENDTO, "mailto:"},
                {"Visit our website", Intent.ACTION_VIEW, "http://ShoppyList"},
                {"Like us on Facebook", Intent.ACTION_VIEW, "http://m.facebook.com/ShoppyDeveloper"},
                {"Rate us", Intent.ACTION_VIEW, "market://details?id=com.dordatro.shoppy"},
                {"More apps", Intent.ACTION_VIEW, "market://search?q=pub:Example Publisher"}};
        for (String[] row : rows) {
            ((View) find(root, row[0]).getParent()).performClick();
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(row[1], i.getAction());
            assertEquals(row[2], i.getDataString());
            if (row[2].equals("mailto:"))
                assertArrayEquals(new String[]{"contact@shoppy.example"}, i.getStringArrayExtra(Intent.EXTRA_EMAIL));
        }
        // a bar with the content below it; its up arrow closes the screen
        View bar = a.findViewById(R.id.action_bar);
        int[] at = new int[2];
        root.getLocationInWindow(at);
        // The content's top in the window must be at or below the bar's bottom, so the bar covers
        // none of the content.
        assertTrue(bar.isShown() && at[1] >= bar.getBottom());
        ArrayList<View> up = new ArrayList<>();
        // The up button is found by its content description because it has no id in the app's
        // layout.
        bar.findViewsWithText(up, "Navigate up", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        up.get(0).performClick();
        assertTrue(a.isFinishing());
    }
}
