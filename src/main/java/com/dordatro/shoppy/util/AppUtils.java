/*
 * Static helpers the screens share. Most wrap a single platform call: locale and font scale,
 * intents, toasts, keyboard, connectivity and the reminder alarm. loadDefaultItems builds
 * AppState's catalogue and search suggestions once per process: it takes each category's items
 * through loadListItems and the saved own items through loadOwnItems, and both resolve names
 * through ResourceUtils. Later calls reuse what AppState already holds.
 */
package com.dordatro.shoppy.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dordatro.shoppy.R;
import com.dordatro.shoppy.database.ShoppingItemDao;
import com.dordatro.shoppy.dialogs.InputDialog;
import com.dordatro.shoppy.model.ItemCategory;
import com.dordatro.shoppy.model.ShoppingItem;
import com.dordatro.shoppy.preferences.AppPreferences;
import com.dordatro.shoppy.receiver.AlarmReceiver;
import com.dordatro.shoppy.ui.activities.ActivityLogin;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AppUtils {

    /** Language codes in the order of R.array.languages. */
    private static final String[] LANGUAGES = {"en", "ar"};

    private static AppPreferences getPreferences(Context context) {
        // A new wrapper per call, over the same preferences file that ServerClient reads
        // server_url from.
        return new AppPreferences(context.getSharedPreferences("ShoppingList_Prefs", Context.MODE_PRIVATE));
    }

    public static void setLocale(String language, Context context) {
        // With no stored language, the current locale stays in effect.
        if (language == null) {
            return;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        // Both the given context's and the application's resources are updated, so strings loaded
        // through either one follow the new language.
        for (Resources resources : new Resources[]{context.getResources(),
                context.getApplicationContext().getResources()}) {
            Configuration config = resources.getConfiguration();
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    /**
     * Applies the stored font scale to the screen before its layout inflates.
     */
    public static void applyDisplaySetting(float fontScale, Activity activity) {
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        // E.g. 1.3 makes sp-sized text 30% larger, and 1 restores the normal size.
        config.fontScale = fontScale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static String getLanguageCode(int index) {
        // Throws ArrayIndexOutOfBoundsException for an index outside 0 to 1, so the index must
        // come from the same ordered list.
        return LANGUAGES[index];
    }

    public static int getLanguageIndex(String language) {
        // E.g. "ar" gives 1; null or any unlisted code gives 0.
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].equals(language)) {
                return i;
            }
        }
        return 0;
    }

    public static boolean isSignedIn(Context context) {
        return getPreferences(context).isUserSignedIn();
    }

    public static void signIn(Activity activity) {
        activity.startActivity(new Intent(activity, ActivityLogin.class));
    }

    public static void share(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text,
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.action_share)));
    }

    public static void openFacebookPage(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(activity.getString(R.string.facebook_page))));
    }

    public static void showToast(Context context, String text) {
        showShortToast(context, text);
    }

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, which counts as offline; a network that is
        // still connecting also counts as offline.
        return info != null && info.isConnected();
    }

    public static void showNoInternetDialog(Activity activity) {
        final InputDialog dialog = new InputDialog(activity, activity.getString(R.string.no_internet),
                activity.getString(R.string.no_internet_message), activity.getString(R.string.ok),
                null, false, null);
        // The only listener just closes the dialog; nothing else happens on OK.
        dialog.positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        dialog.showDialog();
    }

    public static boolean checkGooglePlayServices(Activity activity) {
        // Any result other than SUCCESS, such as Play Services being outdated or disabled, gives
        // false.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity)
                == ConnectionResult.SUCCESS;
    }

    public static boolean isValidEmail(CharSequence email) {
        // The whole text must match, so text with trailing spaces fails.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Schedules the daily shopping reminder (AlarmReceiver), replacing any earlier one.
     */
    public static void resetNotifications(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and an intent aimed only at AlarmReceiver match the alarm set by earlier
        // calls, so cancel removes that alarm before the new one is set.
        PendingIntent reminder = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(reminder);
        // First fires about a day from now and then roughly daily; inexact repeating lets the
        // system shift the time to batch wake-ups.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, reminder);
    }

    private static HashMap<String, String> suggestion(ShoppingItem item, String iconRef) {
        // For a default item iconRef repeats the drawable id; for an own item it is the name with
        // a lowercase first letter.
        HashMap<String, String> row = new HashMap<>();
        row.put("id", item.getGroupId());
        row.put("text", item.getTitle());
        row.put("icon", item.getImageId());
        row.put("iconRef", iconRef);
        return row;
    }

    /**
     * Fills AppState with every default item and the search suggestions of every default and own
     * item.
     */
    public static synchronized void loadDefaultItems(Context context) {
        // defaultItems is filled last, so a non-empty list means an earlier call finished; the
        // method lock keeps two threads from loading at once.
        if (!AppState.defaultItems.isEmpty()) {
            return;
        }
        List<ShoppingItem> items = new ArrayList<>();
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        // For each category code, e.g. "BP", the items come from the array items_bp, in array
        // order.
        for (String group : ResourceUtils.getHeaderItems(context)) {
            for (ShoppingItem item : loadListItems(context, group, false)) {
                items.add(item);
                rows.add(suggestion(item, item.getImageId()));
            }
        }
        for (ShoppingItem item : loadOwnItems(context)) {
            rows.add(suggestion(item, ResourceUtils.toLowerFirstChar(item.getTitle())));
        }
        // The lists are built locally and copied in at the end, so AppState only receives lists
        // that this call finished building.
        AppState.listItemMaps.addAll(rows);
        AppState.defaultItems.addAll(items);
    }

    /**
     * The default items of a category, from its items_<code> array of item names. With
     * withQuantities, items in the cart carry their stored quantity.
     */
    public static List<ShoppingItem> loadListItems(Context context, String groupId, boolean withQuantities) {
        List<ShoppingItem> items = new ArrayList<>();
        Resources resources = context.getResources();
        // Lowercased with Locale.US so the resource name doesn't change with the device locale;
        // e.g. "BP" becomes "items_bp".
        int arrayId = resources.getIdentifier("items_" + groupId.toLowerCase(Locale.US), "array",
                context.getPackageName());
        // A category without an item array yields an empty list rather than failing.
        if (arrayId == 0) {
            return items;
        }
        // The database is opened only when stored state is wanted.
        ShoppingItemDao database = withQuantities ? new ShoppingItemDao(context) : null;
        for (String name : resources.getStringArray(arrayId)) {
            // Each array entry names both the item's drawable and its title string; the drawable
            // id, as decimal text, becomes the imageId.
            String imageId = String.valueOf(ResourceUtils.getDrawableIdOrDefault(context, name));
            ShoppingItem item = new ShoppingItem(groupId, imageId, ResourceUtils.getStringByName(context, name));
            ShoppingItem stored = database == null ? null : database.findItem(groupId, imageId, null);
            if (stored != null) {
                // Only the stored selected value is carried over; the title and imageId still come
                // from the resources.
                item.setSelected(stored.getSelected());
            }
            items.add(item);
        }
        return items;
    }

    /**
     * The own items, read from the preferences the first time.
     */
    public static List<ShoppingItem> loadOwnItems(Context context) {
        // Filled lazily under the list's own lock. An empty saved list leaves it empty, so the
        // preferences are read again on the next call.
        synchronized (AppState.ownItems) {
            if (AppState.ownItems.isEmpty()) {
                AppState.ownItems.addAll(getPreferences(context).getOwnItemList());
            }
        }
        List<ShoppingItem> items = new ArrayList<>();
        // Iterates outside the lock, in the order the names were added. Each name gets the
        // own-item group, and the icon of a default item with the same name when one exists.
        for (String name : AppState.ownItems) {
            items.add(new ShoppingItem(ItemCategory.OWN_ITEM.toString(),
                    String.valueOf(ResourceUtils.getIconId(context, name)), name));
        }
        return items;
    }
}
