/*
 * Checks that choosing Arabic in the language dialog stores the language, marks the cart items for
 * retranslation and restarts the app through ProcessPhoenix. It then checks that the screen, the
 * drawer and the stored default items appear in Arabic, while own items keep their text. The
 * restart itself does not happen under Robolectric, so the test switches the locale and empties
 * the item caches by hand before building a new main screen. The static AppState lists are cleared
 * before each test, and the default Locale is put back afterwards, so no state leaks into other
 * tests.
 */
package com.dordatro.shoppy.ui;

import static com.dordatro.shoppy.TestSupport.*;
import static com.dordatro.shoppy.ui.DrawerTest.find;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.dordatro.shoppy.R;
import com.dordatro.shoppy.database.ShoppingItemDao;
import com.dordatro.shoppy.dialogs.HowToDialogFragment;
import com.dordatro.shoppy.dialogs.LanguageDialogFragment;
import com.dordatro.shoppy.model.ShoppingItem;
import com.dordatro.shoppy.ui.activities.*;
import com.dordatro.shoppy.util.AppState;
import com.dordatro.shoppy.util.AppUtils;
import com.jakewharton.processphoenix.ProcessPhoenix;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LanguageTest {
    /**
     * Captured when the test instance is created, before any language switch, and put back in
     * restore.
     */
    private final Locale before = Locale.getDefault();

    @Before
    public void clear() {
        AppState.defaultItems.clear();
        AppState.listItemMaps.clear();
        AppState.ownItems.clear();
        prefs().setFirstRun(false);
    }

    @After
    public void restore() {
        Locale.setDefault(before);
    }

    static ActivityMainList main() {
        ActivityMainList a = Robolectric.buildActivity(ActivityMainList.class).setup().visible().get();
        settle();
        return a;
    }

    /** Opens the language dialog and returns its spinner. */
    static Spinner dialog(ActivityMainList a) {
        // Shows a fresh dialog under the tag lang and settles, so the dialog's view exists before
        // its spinner is looked up.
        LanguageDialogFragment d = new LanguageDialogFragment();
        d.show(a.getSupportFragmentManager(), "lang");
        settle();
        return d.getView().findViewById(R.id.lang_spinner);
    }

    @Test
    public void pickArabicRestartsAndRetitlesCart() {
        ShoppingItemDao dao = new ShoppingItemDao(context());
        // One default item in group BP and one own item in group OI, so the test can show that
        // only the default item's title gets translated.
        dao.insert(new ShoppingItem("BP", String.valueOf(R.drawable.bread), "Bread"));
        dao.insert(new ShoppingItem("OI", String.valueOf(R.drawable.ic_own_item), "Tea mix"));
        ActivityMainList a = main();
        Spinner s = dialog(a);
        assertEquals(2, s.getCount());
        assertEquals("English", s.getItemAtPosition(0));
        assertEquals("العربية", s.getItemAtPosition(1));
        // Merely opening the dialog must not restart anything.
        assertNull(shadowOf(a).getNextStartedActivity());
        s.setSelection(1);
        settle();
        assertEquals("ar", prefs().getLanguage());
        assertTrue(prefs().shouldUpdateCartItems());
        Intent phoenix = shadowOf(a).getNextStartedActivity();
        assertEquals(ProcessPhoenix.class.getName(), phoenix.getComponent().getClassName());
        List<Intent> next = phoenix.getParcelableArrayListExtra("phoenix_restart_intents");
        assertEquals(ActivitySplashScreen.class.getName(), next.get(0).getComponent().getClassName());
        shadowOf(a).clearNextStartedActivities(); // Robolectric's spinner reports the pick twice

        // Does by hand what the restarted process would do: switch the locale and empty the item
        // caches, so that the new main screen loads its items again.
        AppUtils.setLocale("ar", context());
        AppState.defaultItems.clear();
        AppState.listItemMaps.clear();
        a = main();
        // Waits until the background update has cleared the retranslate flag and loaded the
        // default items again.
        waitFor(() -> !prefs().shouldUpdateCartItems() && !AppState.defaultItems.isEmpty());
        assertNotNull(find(a.getWindow().getDecorView(), "الخبز والمعجنات"));
        assertNotNull(find(a.getWindow().getDecorView(), "اللغة"));
        // The stored default item gets an Arabic title, while the own item keeps the name the user
        // gave it.
        assertEquals("خبز", dao.getItemsByGroup("BP").get(0).getTitle());
        assertEquals("Tea mix", dao.getItemsByGroup("OI").get(0).getTitle());
        assertTrue(AppState.listItemMaps.toString().contains("text=خبز"));
        DrawerTest.click(a, "طريقة الاستخدام");
        assertEquals("طريقة الاستخدام", DrawerTest.heading(a, HowToDialogFragment.class));

        s = dialog(a);
        assertEquals(1, s.getSelectedItemPosition());
        // Selecting the already selected position through setSelection would not notify the
        // listener, so the listener is called directly; picking the current language must not
        // restart the app.
        s.getOnItemSelectedListener().onItemSelected(s, null, 1, 1);
        settle();
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
