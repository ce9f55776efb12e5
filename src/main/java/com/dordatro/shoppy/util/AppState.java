/*
 * Process-wide static fields that screens and helpers read and write directly; all of it is lost
 * when the process ends.
 */
package com.dordatro.shoppy.util;

import com.dordatro.shoppy.model.ShoppingItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State shared by the screens while the process lives.
 */
public class AppState {
    /**
     * Group ids; null until a screen sets them.
     */
    public static String selectedGroup;
    public static String lastOpenedGroup;
    /**
     * The flags are false at process start until some screen sets them.
     */
    public static boolean twoPane;
    public static boolean isSyncing;
    public static boolean isRefreshing;
    public static boolean ownsCart;
    /** Every default item of every category, loaded once by AppUtils.loadDefaultItems. */
    public static final List<ShoppingItem> defaultItems = new ArrayList<>();
    /** Own item names, in the order they were added. */
    public static final List<String> ownItems = new ArrayList<>();
    /** Localized category name to its code. */
    public static final Map<String, String> iconsByName = new HashMap<>();
    /** Search suggestions: "id" (group), "text" (title), "icon" (drawable id), "iconRef" (imageId). */
    public static final ArrayList<HashMap<String, String>> listItemMaps = new ArrayList<>();
}
