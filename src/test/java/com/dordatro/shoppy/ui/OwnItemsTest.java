/*
 * Exercises the own-items group (group id OI) of the details screen and the search box of the main
 * screen. Every step goes through the app's own dialogs: a menu click opens a dialog, and add and
 * ok fill in and confirm the latest one. After each step, four places are compared, because all of
 * them must change together: the grid, the own-item list in the preferences, the suggestion maps
 * in AppState and the cart in the database. The static AppState lists and the first-run flags are
 * reset before each test, so an earlier test cannot leave items or first-run behaviour behind.
 */
package com.dordatro.shoppy.ui;

import static com.dordatro.shoppy.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordatro.shoppy.R;
import com.dordatro.shoppy.database.ShoppingItemDao;
import com.dordatro.shoppy.model.ShoppingItem;
import com.dordatro.shoppy.ui.activities.ActivityDetails;
import com.dordatro.shoppy.ui.activities.ActivityMainList;
import com.dordatro.shoppy.util.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** J7 own items: add, use in the cart, delete; own items keep their own quantities. */
@RunWith(RobolectricTestRunner.class)
public class OwnItemsTest {

    @Before
    public void setUp() {
        // Marks both first-run keys as done, so neither screen takes its first-run path.
        sharedPrefs().edit().putBoolean("first_run", false).putBoolean("first_detail_run", false).commit();
        AppState.ownItems.clear();
        AppState.listItemMaps.clear();
        AppState.defaultItems.clear();
    }

    private static ActivityDetails open() {
        ActivityDetails a = Robolectric.buildActivity(ActivityDetails.class,
                new Intent(context(), ActivityDetails.class).putExtra("group_id", "OI")).setup().visible().get();
        settle();
        return a;
    }

    /**
     * Relies on the add menu showing its input dialog at once, so that the latest dialog is the
     * one filled in and confirmed.
     */
    private static void add(Activity a, String name) {
        shadowOf(a).clickMenuItem(R.id.action_add_items);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etInput)).setText(name);
        ok();
    }

    private static void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        settle();
    }

    /**
     * Joins the titles of the grid cells that exist as child views, each followed by a comma;
     * three items give Tea,Jam,Soap, and an empty grid gives an empty string.
     */
    private static String shown(ActivityDetails a) {
        GridView grid = a.findViewById(R.id.gridview);
        String titles = "";
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles += ((TextView) grid.getChildAt(i).findViewById(R.id.imageTitle)).getText() + ",";
        }
        return titles;
    }

    /**
     * Lists each suggestion map as id:text, so an own item named Tea gives OI:Tea, followed by a
     * comma.
     */
    private static String suggested() {
        String texts = "";
        for (HashMap<String, String> row : AppState.listItemMaps) {
            texts += row.get("id") + ":" + row.get("text") + ",";
        }
        return texts;
    }

    @Test
    public void addUseAndDeleteOwnItems() {
        ActivityDetails a = open();
        // With no own items yet, the delete menu only shows a message dialog, which ok closes.
        shadowOf(a).clickMenuItem(R.id.action_delete_ownItems);
        assertEquals(a.getString(R.string.delete_item_empty),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText());
        ok();
        // An empty name adds nothing, as the three-item grid checked below shows.
        add(a, "");
        for (String name : new String[] {"Tea", "Jam", "Soap"}) {
            add(a, name);
        }
        // A second Tea is refused with a toast and leaves every list unchanged.
        add(a, "Tea");
        assertEquals("Tea already exists", ShadowToast.getTextOfLatestToast());
        assertEquals("Tea,Jam,Soap,", shown(a));
        assertEquals("[Tea, Jam, Soap]", prefs().getOwnItemList().toString());
        assertEquals("OI:Tea,OI:Jam,OI:Soap,", suggested());

        GridView grid = a.findViewById(R.id.gridview);
        // Each tap on a cell's image toggles that item in the cart. Tapping Tea, Jam, Soap and
        // then Tea again leaves only Jam and Soap in it.
        for (int i : new int[] {0, 1, 2, 0}) {
            grid.getChildAt(i).findViewById(R.id.imageItemLayout).performClick();
        }
        ShoppingItemDao dao = new ShoppingItemDao(a);
        assertEquals("[Jam, Soap]", titles(dao));

        // Delete Tea and Jam: long-press the first, tap the second, then the action mode's Delete.
        shadowOf(a).clickMenuItem(R.id.action_delete_ownItems);
        // Even with own items present, the delete menu opens a dialog first, and ok dismisses it
        // before the long press.
        settle();
        ok();
        // The long press checks Tea and starts the delete mode; the item click then adds Jam,
        // giving two checked cells.
        grid = longPressFirst(a);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(2, grid.getCheckedItemCount());
        a.getWindow().getDecorView().findViewById(R.id.action_delete_items).performClick();
        settle();
        // Deleting removes Tea and Jam from the grid, the preferences, the suggestions and the
        // cart alike, so Jam leaves the cart too and only Soap remains.
        assertEquals("Soap,", shown(a));
        assertEquals("[Soap]", prefs().getOwnItemList().toString());
        assertEquals("OI:Soap,", suggested());
        assertEquals("[Soap]", titles(dao));

        // Reopened after the process ended: the own items come from the preferences.
        AppState.ownItems.clear();
        // With the static list emptied, as after the process ends, the reopened screen must read
        // the own items back from the preferences.
        assertEquals("Soap,", shown(open()));
    }

    @Test
    public void ownItemQuantitiesStayApart() {
        ActivityDetails a = open();
        add(a, "Quix");
        add(a, "Zorb");
        GridView grid = a.findViewById(R.id.gridview);
        // A tap on a name area adds one to that item's quantity. Taps on cells 0, 1 and 0 give
        // Quix 2 and Zorb 1. The long press below then sets Zorb to 7 through the quantity dialog,
        // so each item keeps its own count.
        for (int i : new int[] {0, 1, 0}) {
            grid.getChildAt(i).findViewById(R.id.nameAndQuantityLayout).performClick();
        }
        grid.getChildAt(1).findViewById(R.id.nameAndQuantityLayout).performLongClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etInput)).setText("7");
        ok();
        String q = "";
        // getSelected holds the quantity; the string joins each title and quantity in the order
        // the database returns the items.
        for (ShoppingItem item : new ShoppingItemDao(a).getAllItems()) {
            q += item.getTitle() + item.getSelected();
        }
        assertEquals("Quix2Zorb7", q);
        assertEquals("7", ((TextView) grid.getChildAt(1).findViewById(R.id.quantity)).getText());
    }

    /** Long-presses the first cell of the grid on screen, which starts the delete mode there. */
    private static GridView longPressFirst(Activity a) {
        GridView grid = a.findViewById(R.id.gridview);
        View cell = grid.getChildAt(0);
        // Aims at the cell's centre in the grid's coordinates, since a cell's left and top are
        // measured within the grid.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        // Real down and up events share one down time and are held for 1000 ms of idled clock,
        // past the long-press timeout, so the grid's own long-press handling runs.
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        return grid;
    }

    /** The titles the search bar suggests for the typed text. */
    private static String offered(AutoCompleteTextView in, String typed) {
        // Setting the text starts the adapter's filtering, and settle lets it finish before the
        // rows are read; each row is a map whose text entry is the suggested title.
        in.setText(typed);
        settle();
        String texts = "";
        for (int i = 0; i < in.getAdapter().getCount(); i++) {
            texts += ((Map<?, ?>) in.getAdapter().getItem(i)).get("text") + ",";
        }
        return texts;
    }

    @Test
    public void searchFollowsOwnItemsOnSameMainScreen() {
        searchFollowsOwnItems(false);
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    public void searchFollowsOwnItemsBesideDetailPane() {
        searchFollowsOwnItems(true);
    }

    /**
     * The same steps run on a phone layout, where the details open as their own activity, and on a
     * wide layout, where the own items appear in a pane beside the list.
     */
    private static void searchFollowsOwnItems(boolean twoPane) {
        // Two own items are stored before the main screen starts, so the search must take them
        // from the preferences.
        prefs().setOwnItemList(Arrays.asList("Basil Pesto", "Dish Gloves"));
        ActivityController<ActivityMainList> c = Robolectric.buildActivity(ActivityMainList.class).setup().visible();
        settle();
        AutoCompleteTextView in = c.get().findViewById(R.id.txtSearch);
        assertTrue(offered(in, "Ba").contains("Basil Pesto,"));
        Activity host = c.get();
        if (twoPane) {
            ListView list = host.findViewById(R.id.listView);
            // List rows sit one position after their index in header_items, so if OI were at index
            // 5, row 6 would be clicked; getView builds the row view that performItemClick needs.
            int p = Arrays.asList(host.getResources().getStringArray(R.array.header_items)).indexOf("OI") + 1;
            list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
            settle();
        } else {
            // On a phone, the main screen is paused while the details screen is open and resumed
            // afterwards, so its suggestions must be refreshed on resume.
            c.pause();
            host = open();
        }
        add(host, "Birdseed");
        shadowOf(host).clickMenuItem(R.id.action_delete_ownItems);
        settle();
        ok();
        // The first cell holds Basil Pesto, the first stored item, so Basil Pesto is the item
        // deleted.
        longPressFirst(host);
        host.getWindow().getDecorView().findViewById(R.id.action_delete_items).performClick();
        settle();
        if (!twoPane) {
            c.resume();
        }
        // Bir offers only the newly added Birdseed, and Bas no longer offers the deleted Basil
        // Pesto.
        assertEquals("Birdseed,", offered(in, "Bir"));
        assertFalse(offered(in, "Bas").contains("Basil Pesto"));
    }

    /**
     * Formats the cart titles the way List.toString would, for example [Jam, Soap], or [] when the
     * cart is empty.
     */
    private static String titles(ShoppingItemDao dao) {
        String t = "[";
        for (ShoppingItem item : dao.getAllItems()) {
            t += (t.length() > 1 ? ", " : "") + item.getTitle();
        }
        return t + "]";
    }
}
