/*
 * Robolectric tests of the category detail grid. They cover picture and name taps, long-press
 * quantity entry, saving into the cart and badge, the bundled item data in English and Arabic, and
 * when the how-to dialog appears. Helpers open ActivityDetails for a group code and fetch a grid
 * cell after running the main looper. They also write a cell's state as "+" or "-" for the check
 * mark, followed by the quantity text.
 */
package com.dordatro.shoppy;

import static com.dordatro.shoppy.LaunchAndMainListTest.*;
import static com.dordatro.shoppy.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.*;

import com.dordatro.shoppy.dialogs.HowToDialogFragment;
import com.dordatro.shoppy.model.ShoppingItem;
import com.dordatro.shoppy.ui.activities.*;
import com.dordatro.shoppy.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class CategoryGridTest {

    @Before
    public void reset() {
        // Reuses the other test class's reset, so tests here also start with empty AppState lists
        // and the first-run flags off.
        new LaunchAndMainListTest().reset();
    }

    static ActivityDetails open(String group) {
        return details(new Intent(context(), ActivityDetails.class).putExtra("group_id", group));
    }

    static View cell(ActivityDetails d, int i) {
        // Running due looper tasks first lets the grid lay out its children, so getChildAt finds
        // the cell.
        idle(0);
        return ((GridView) d.findViewById(R.id.gridview)).getChildAt(i);
    }

    static String state(View cell) {
        // A checked cell with quantity 2 reads "+2"; an unchecked cell with an empty quantity
        // reads "-".
        return (cell.findViewById(R.id.ivCheck).getVisibility() == View.VISIBLE ? "+" : "-") + text(cell, R.id.quantity);
    }

    static String tap(ActivityDetails d, int i, int id) {
        cell(d, i).findViewById(id).performClick();
        // The cell is fetched again after idling, so the state returned includes what the click
        // changed.
        return state(cell(d, i));
    }

    /** J4 */
    @Test
    public void tapsStoreWhatCartAndBadgeShowAndSurviveReopening() {
        ActivityController<ActivityMainList> c = main();
        ListView list = c.get().findViewById(R.id.listView);
        // Position 0 is the header row, so row 1 is the first category, BP.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ActivityDetails d = details(shadowOf(c.get()).getNextStartedActivity());
        // The main list is paused and stopped, as it would be under the details screen, so the
        // later restart shows the new badge.
        c.pause().stop();
        String[] names = context().getResources().getStringArray(R.array.items_bp);
        assertEquals(names.length, ((GridView) d.findViewById(R.id.gridview)).getCount());
        for (int k = 0; k < names.length; k++) {
            View cell = cell(d, k);
            int pic = ResourceUtils.getIconId(context(), names[k]);
            // Every cell starts unchecked with an empty quantity, titled with the string resource
            // named by the item's name.
            assertEquals(ResourceUtils.getStringByName(context(), names[k]) + "-", text(cell, R.id.imageTitle) + state(cell));
            ImageView image = cell.findViewById(R.id.ivImageItem);
            // The picture is set later than the cell, so the test polls until the bitmap comes
            // from the item's icon resource.
            waitFor(() -> shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId() == pic);
        }
        int image = R.id.imageItemLayout, name = R.id.nameAndQuantityLayout;
        // Picture taps toggle: the first checks the item with quantity 1, the second clears it,
        // and the third checks it again.
        assertEquals("+1", tap(d, 0, image));
        assertEquals("-", tap(d, 0, image));
        tap(d, 0, image);
        // Name taps add one each and keep the item checked.
        assertEquals("+1", tap(d, 1, name));
        assertEquals("+2", tap(d, 1, name));
        // A long press opens a quantity dialog; entering 5 and confirming checks the cell with
        // quantity 5.
        cell(d, 2).findViewById(name).performLongClick();
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.etInput).setText("5");
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        assertEquals("+5", state(cell(d, 2)));
        d.finish();
        c.restart().resume();
        // Three items are selected, so the badge on the resumed main list shows 3.
        assertEquals(3, badge(c.get()));
        String cart = "";
        GridView g = open("CART").findViewById(R.id.gridview);
        for (int k = 0; k < g.getCount(); k++) {
            ShoppingItem item = (ShoppingItem) g.getItemAtPosition(k);
            cart += item.getTitle() + item.getSelected() + " ";
        }
        // The cart holds the chosen items with their quantities, sorted by title rather than in
        // tapping order.
        assertEquals("Baguette5 Bread1 Croissant2 ", cart);
        d = open("BP");
        // Reopening the group restores the saved states, and the untouched fourth cell stays
        // unchecked.
        assertEquals("+1+2+5-", state(cell(d, 0)) + state(cell(d, 1)) + state(cell(d, 2)) + state(cell(d, 3)));
    }

    /** The shipped data: every category's items have names in both languages and pictures of their own. */
    @Test
    public void everyCategoryHasNamedPicturedItemsInBothLanguages() {
        // A context with an Arabic configuration makes the same loader read the Arabic resources.
        Configuration ar = new Configuration(context().getResources().getConfiguration());
        ar.setLocale(new Locale("ar"));
        Context arabic = context().createConfigurationContext(ar);
        for (String code : context().getResources().getStringArray(R.array.header_items)) {
            List<ShoppingItem> en = AppUtils.loadListItems(context(), code, false);
            List<ShoppingItem> ara = AppUtils.loadListItems(arabic, code, false);
            // The OI category ships with no items, and every other category has some.
            assertTrue(code, code.equals("OI") != !en.isEmpty());
            for (int k = 0; k < en.size(); k++) {
                // No item may fall back to the ic_empty_photo drawable.
                assertNotEquals("" + R.drawable.ic_empty_photo, en.get(k).getImageId());
                // Items are compared by index across languages: the same picture, an English title
                // starting with a capital, and an Arabic title starting with an Arabic letter.
                assertEquals(en.get(k).getImageId(), ara.get(k).getImageId());
                assertTrue(en.get(k).getTitle(), Character.isUpperCase(en.get(k).getTitle().charAt(0)));
                assertEquals(ara.get(k).getTitle(), Character.UnicodeBlock.ARABIC, Character.UnicodeBlock.of(ara.get(k).getTitle().charAt(0)));
            }
        }
    }

    /** J17 */
    @Test
    public void howToShowsOnceOnFirstListWithItemsAfter700ms() {
        // Removing the flag marks the how-to dialog as not yet shown.
        sharedPrefs().edit().remove("first_detail_run").commit();
        String tag = HowToDialogFragment.class.getName();
        // left within 700 ms: nothing shows, and the next list with items still shows it
        Robolectric.buildActivity(ActivityDetails.class, new Intent(context(), ActivityDetails.class)
                .putExtra("group_id", "BP")).create().start().resume().pause().stop().destroy();
        // After a second, neither the abandoned BP screen nor the empty cart has shown the dialog.
        idle(1000);
        ActivityDetails d = open("CART");
        idle(1000);
        assertNull(d.getSupportFragmentManager().findFragmentByTag(tag));
        // not made visible: that would run the grid animations and move the clock on
        d = Robolectric.buildActivity(ActivityDetails.class, d.getIntent().putExtra("group_id", "BP")).create().start().resume().get();
        // At 650 ms the dialog is still pending, and by 750 ms it is showing, so it appears
        // between the two.
        idle(650);
        assertNull(d.getSupportFragmentManager().findFragmentByTag(tag));
        idle(100);
        assertTrue(((HowToDialogFragment) d.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().isShowing());
        // Once shown, the dialog does not appear again, even on another category with items.
        d = open("MC");
        idle(1000);
        assertNull(d.getSupportFragmentManager().findFragmentByTag(tag));
    }
}
