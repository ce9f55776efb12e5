/*
 * Turns the names used as item and category codes into resource ids and strings. Most lookups fall
 * back to the name itself or a stock icon when nothing is found. getTitleByImageId goes the other
 * way, from a drawable id back to its entry name and then to the title string.
 */
package com.dordatro.shoppy.util;

import android.content.Context;
import android.text.TextUtils;

import com.dordatro.shoppy.R;

/**
 * Looks up resources by name: category and item names are string resources named by their code.
 */
public class ResourceUtils {

    public static String[] getHeaderItems(Context context) {
        return context.getResources().getStringArray(R.array.header_items);
    }

    /**
     * The string resource with this name, or the name itself when there is none.
     */
    public static String getStringByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }

    /**
     * A numeric reference is a drawable id already; a name is looked up, and ic_empty_photo stands in
     * for a missing one.
     */
    public static int getDrawableIdOrDefault(Context context, String reference) {
        // A numeric reference, e.g. "123", is returned as that id unchanged; any other text is
        // looked up as a drawable name.
        if (TextUtils.isDigitsOnly(reference) && !reference.isEmpty()) {
            return Integer.parseInt(reference);
        }
        int id = context.getResources().getIdentifier(reference, "drawable", context.getPackageName());
        return id == 0 ? R.drawable.ic_empty_photo : id;
    }

    /**
     * The icon of an own item: the default item's picture of the same name, else the own-item icon.
     */
    public static int getIconId(Context context, String itemName) {
        // The first letter is lowered before the lookup, so "Tea" is looked up as the drawable
        // "tea".
        int id = context.getResources().getIdentifier(toLowerFirstChar(itemName), "drawable",
                context.getPackageName());
        return id == 0 ? R.drawable.ic_own_item : id;
    }

    /**
     * The localized title of a default item, whose imageId is the id of its drawable; the drawable
     * and the title string share the item's name.
     */
    public static String getTitleByImageId(Context context, String imageId) {
        return getStringByName(context,
                context.getResources().getResourceEntryName(Integer.parseInt(imageId)));
    }

    public static String toLowerFirstChar(String text) {
        // E.g. "Tea" becomes "tea" and "TEA" becomes "tEA"; only the first character changes.
        return text.isEmpty() ? text : Character.toLowerCase(text.charAt(0)) + text.substring(1);
    }
}
