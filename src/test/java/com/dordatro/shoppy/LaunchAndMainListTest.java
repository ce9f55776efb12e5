/*
 * Robolectric tests of the splash screen, the main category list and its badge, the search bar,
 * the two-pane layout on large screens and back-button handling. The static helpers here are also
 * imported by CategoryGridTest. Activities are driven through ActivityController, the paused main
 * looper is advanced with idle, and waitFor polls where work finishes later. reset clears the
 * static AppState lists and turns off the first-run flags before each test, so no state from an
 * earlier test carries over.
 */
package com.dordatro.shoppy;

import static com.dordatro.shoppy.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.view.inputmethod.InputMethodManager;
import android.widget.*;

import com.dordatro.shoppy.database.ShoppingItemDao;
import com.dordatro.shoppy.model.ShoppingItem;
import com.dordatro.shoppy.ui.activities.*;
import com.dordatro.shoppy.ui.fragments.ShoppingListFragment;
import com.dordatro.shoppy.util.*;
import com.dordatro.shoppy.widgets.badge.BadgeDrawable;
import com.mikepenz.materialdrawer.Drawer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndMainListTest {

    @Before
    public void reset() {
        AppState.defaultItems.clear();
        AppState.listItemMaps.clear();
        AppState.ownItems.clear();
        sharedPrefs().edit().putBoolean("first_run", false).putBoolean("first_detail_run", false).commit();
    }

    static ActivityController<ActivityMainList> main() {
        // The category data fills AppState.listItemMaps only after setup returns, so callers wait
        // for it.
        ActivityController<ActivityMainList> c = Robolectric.buildActivity(ActivityMainList.class).setup().visible();
        waitFor(() -> !AppState.listItemMaps.isEmpty());
        return c;
    }

    static int badge(ActivityMainList a) {
        // Runs due tasks first, so a count set by a posted update is the one read from the cart
        // icon's ic_badge layer.
        idle(0);
        Toolbar t = a.findViewById(R.id.toolbar);
        return ((BadgeDrawable) ((LayerDrawable) t.getMenu().findItem(R.id.action_my_cart).getIcon())
                .findDrawableByLayerId(R.id.ic_badge)).getCount();
    }

    static void idle(long ms) {
        // Moves the main looper's clock on by ms and runs every task that falls due; idle(0) runs
        // only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static ActivityDetails details(Intent i) {
        // visible attaches the window so that the grid lays out its cells.
        return Robolectric.buildActivity(ActivityDetails.class, i).create().start().resume().visible().get();
    }

    /** J1 */
    @Test
    public void splashShowsVersionAndSloganThenOpensMainList() throws Exception {
        // English is the stored language by default.
        assertEquals("en", prefs().getLanguage());
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // The splash is polled in real time, every 20 ms for up to 5 s, with idle(0) running
        // whatever it has posted.
        long start = System.currentTimeMillis();
        ActivitySplashScreen splash = Robolectric.buildActivity(ActivitySplashScreen.class, launch).setup().get();
        assertEquals(ActivitySplashScreen.class.getName(), launch.getComponent().getClassName());
        View v = splash.getWindow().getDecorView();
        assertEquals("Version 1.9 Your shopping list, made simple", text(v, R.id.tvVersion) + " " + text(v, R.id.slogon));
        Intent next = null;
        while (next == null && System.currentTimeMillis() - start < 5000) {
            Thread.sleep(20);
            idle(0);
            next = shadowOf(splash).getNextStartedActivity();
        }
        // The main list must open no sooner than 1.5 s after launch.
        assertTrue(System.currentTimeMillis() - start >= 1500);
        assertEquals(ActivityMainList.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // the stored language, not the device's, is applied on the next start
        prefs().setLanguage("ar");
        ((MyApplication) context()).onCreate();
        String slogan = context().getString(R.string.slogan);
        // Setting English again changes only the locale, not the stored language, as the next
        // assert checks, so later tests do not see Arabic resources.
        AppUtils.setLocale("en", context());
        assertEquals("ar", prefs().getLanguage());
        assertEquals("قائمة تسوقك، بكل بساطة", slogan);
    }

    /** J2 */
    @Test
    public void mainListShowsCategoriesAndBadgeAndOpensDetailsAndCart() {
        ShoppingItemDao db = new ShoppingItemDao(context());
        // Two stored items in different categories should give a badge of 2.
        db.insert(new ShoppingItem("BP", "" + R.drawable.bread, "Bread"));
        db.insert(new ShoppingItem("MC", "" + R.drawable.milk, "Milk"));
        ActivityMainList a = main().get();
        ListView list = a.findViewById(R.id.listView);
        String[] codes = context().getResources().getStringArray(R.array.header_items);
        // One row per category code plus the header row at position 0.
        assertEquals(codes.length + 1, list.getAdapter().getCount());
        for (int k = 0; k < codes.length; k++) {
            View row = list.getAdapter().getView(k + 1, null, list);
            // Rows show a display name rather than the raw code, with the icon resource named by
            // the lower-case code.
            assertNotEquals(codes[k], text(row, R.id.tvListGroup));
            assertEquals(ResourceUtils.getIconId(context(), codes[k].toLowerCase()),
                    shadowOf(((ImageView) row.findViewById(R.id.ivImage)).getDrawable()).getCreatedFromResId());
        }
        assertEquals(2, badge(a));
        list.performItemClick(list.getChildAt(1), 1, 1);
        ActivityDetails d = details(shadowOf(a).getNextStartedActivity());
        assertEquals("Bread & Pastry", d.getSupportActionBar().getTitle());
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_my_cart, 0);
        Intent i = shadowOf(a).getNextStartedActivity();
        // The class name and group_id are joined so that one assert checks the cart button opens
        // ActivityDetails for the CART group.
        assertEquals(ActivityDetails.class.getName() + "CART", i.getComponent().getClassName() + i.getStringExtra("group_id"));
    }

    /** J2 two-pane */
    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    public void largeScreenShowsSelectionInDetailPane() {
        // With these qualifiers, the main screen has a detail container beside the list.
        ActivityMainList a = main().get();
        ListView list = a.findViewById(R.id.listView);
        // Row 2 is the second category; on this screen it starts no activity and fills the detail
        // pane instead.
        list.performItemClick(list.getChildAt(2), 2, 2);
        idle(0);
        assertNull(shadowOf(a).getNextStartedActivity());
        ShoppingListFragment f = (ShoppingListFragment) a.getSupportFragmentManager().findFragmentById(R.id.detail_container);
        assertEquals("MC", f.getArguments().getString("group_id"));
        assertEquals("Milk & Cheese", a.getSupportActionBar().getTitle());
        assertEquals("Milk", text(((ViewGroup) f.getView().findViewById(R.id.gridview)).getChildAt(0), R.id.imageTitle));
    }

    /**
     * Types a prefix, lets filtering finish, clicks the suggestion whose "text" equals title, and
     * checks the field now holds it.
     */
    static void pick(AutoCompleteTextView in, String typed, String title) {
        in.setText(typed);
        settle();
        in.showDropDown(); // Robolectric keeps the window visibility GONE, so the filter result does not open it
        // The popup's list is reached through reflection on AutoCompleteTextView's private mPopup
        // field.
        ListView rows = ((ListPopupWindow) ReflectionHelpers.getField(in, "mPopup")).getListView();
        int p = 0;
        while (!title.equals(((Map<?, ?>) in.getAdapter().getItem(p)).get("text"))) p++;
        rows.performItemClick(rows.getAdapter().getView(p, null, rows), p, p);
        assertEquals(title, in.getText().toString());
    }

    /** J3 */
    @Test
    public void searchBarAddsPickedItemsOnly() {
        // Stamps is stored as the user's own item so the search can suggest it; the end of the
        // test finds it in the OI grid.
        prefs().setOwnItemList(Arrays.asList("Stamps"));
        ActivityController<ActivityMainList> c = main();
        c.windowFocusChanged(true);
        ActivityMainList a = c.get();
        AutoCompleteTextView in = a.findViewById(R.id.txtSearch);
        View add = a.findViewById(R.id.btnAddCancel);
        in.requestFocus();
        pick(in, "Bre", "Bread");
        add.performClick();
        // Adding clears the field and counts the item toward the badge.
        assertEquals("", in.getText().toString());
        assertEquals(1, badge(a));
        pick(in, "Sta", "Stamps");
        add.performClick();
        // Adding an item already in the list shows a toast and leaves the badge at 2.
        pick(in, "Bre", "Bread");
        add.performClick();
        assertEquals("Bread already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(2, badge(a));
        // Text that was typed but not picked from the suggestions is refused, even when it is the
        // prefix of a real item.
        in.setText("Brea");
        add.performClick();
        assertEquals("Brea is not a valid item. Pick one from the suggestions.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, badge(a));
        // Clearing empties the field. The button then closes the soft keyboard and ends up hidden.
        a.findViewById(R.id.imgClearSearch).performClick();
        assertEquals("", in.getText().toString());
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(in, 0);
        add.performClick();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertEquals(View.GONE, add.getVisibility());
        // the bar scrolls away and comes back
        ListView list = a.findViewById(R.id.listView);
        View bar = a.findViewById(R.id.searchBar);
        // Selecting row 12 scrolls the search bar up out of view; returning to row 0 brings its
        // translation back to 0.
        list.setSelection(12);
        idle(0);
        assertTrue(bar.getTranslationY() < 0);
        list.setSelection(0);
        idle(0);
        assertEquals(0f, bar.getTranslationY(), 0f);
        // picked items show checked, with quantity 1, in their categories' grids
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Bread shows checked with quantity 1 in its own category's grid.
        View cell = ((ViewGroup) details(shadowOf(a).getNextStartedActivity()).findViewById(R.id.gridview)).getChildAt(0);
        assertEquals("Bread+1", text(cell, R.id.imageTitle) + CategoryGridTest.state(cell));
        // Stamps, the user's own item, shows in the OI grid.
        cell = CategoryGridTest.cell(CategoryGridTest.open("OI"), 0);
        assertEquals("Stamps+1", text(cell, R.id.imageTitle) + CategoryGridTest.state(cell));
    }

    /** J11 */
    @Test
    public void backClosesDrawerFirstThenNeedsSecondPressWithin2s() throws Exception {
        ActivityMainList a = main().get();
        // The drawer field is private, so reflection reads it.
        DrawerLayout drawer = ((Drawer) ReflectionHelpers.getField(a, "drawer")).getDrawerLayout();
        drawer.openDrawer(Gravity.START, false);
        a.onBackPressed();
        // The drawer closes with an animation. Each loop runs 20 ms of looper time and advances
        // the slide, for at most 100 frames.
        for (int k = 0; k < 100 && drawer.isDrawerOpen(Gravity.START); k++) { // frames of the closing slide
            idle(20);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // The press that closes the drawer shows no toast; the next press only warns.
        assertNull(ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // Real sleep is used, so the 2 s window has truly passed. The next press warns again
        // instead of exiting, and a press straight after it closes the activity.
        Thread.sleep(2100);
        a.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
