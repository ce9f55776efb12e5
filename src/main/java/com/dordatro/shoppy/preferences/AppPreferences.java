/*
 * Wraps one SharedPreferences instance with a getter and setter per key, each getter with its own
 * default for an unset key. Every write goes through put, which applies asynchronously. String
 * lists are kept as JSON text and read back by getList, so the own-item list and the last shared
 * cart survive restarts.
 */
package com.dordatro.shoppy.preferences;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Typed access to the "ShoppingList_Prefs" file shared by every screen.
 */
public class AppPreferences {

    private final SharedPreferences preferences;

    public AppPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    private void put(String key, String value) {
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // getter called right after a setter already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    private void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * An unset key reads as "[]" and so as an empty list. Stored JSON null makes Gson return null,
     * which is also turned into an empty list, so callers never get null.
     */
    private List<String> getList(String key) {
        List<String> list = new Gson().fromJson(preferences.getString(key, "[]"),
                new TypeToken<List<String>>() { }.getType());
        return list == null ? new ArrayList<String>() : list;
    }

    public String getLanguage() {
        // Null when no language was chosen; AppUtils.setLocale then leaves the locale as it is.
        return preferences.getString("language", null);
    }

    public void setLanguage(String language) {
        put("language", language);
    }

    public boolean isFirstRun() {
        // Defaults to true, so a fresh install counts as a first run until false is stored.
        return preferences.getBoolean("first_run", true);
    }

    public void setFirstRun(boolean firstRun) {
        put("first_run", firstRun);
    }

    public boolean isFirstDetailRun() {
        return preferences.getBoolean("first_detail_run", true);
    }

    public void setFirstDetailRun(boolean firstDetailRun) {
        put("first_detail_run", firstDetailRun);
    }

    public boolean isUserSignedIn() {
        return preferences.getBoolean("user_signed_in", false);
    }

    public void setUserSignedIn(boolean signedIn) {
        put("user_signed_in", signedIn);
    }

    public String getUserName() {
        // An unset name or email reads as an empty string, while the image URL, the image, the
        // push id and the member addresses read as null.
        return preferences.getString("user_name", "");
    }

    public void setUserName(String name) {
        put("user_name", name);
    }

    public String getUserEmail() {
        return preferences.getString("user_email", "");
    }

    public void setUserEmail(String email) {
        put("user_email", email);
    }

    public String getUserImageUrl() {
        return preferences.getString("user_image_url", null);
    }

    public void setUserImageUrl(String url) {
        put("user_image_url", url);
    }

    /**
     * The picture as Base64 text (BitmapUtil.encode), or null when none was downloaded.
     */
    public String getUserImage() {
        return preferences.getString("user_image", null);
    }

    public void setUserImage(String image) {
        put("user_image", image);
    }

    public boolean isGoogleUser() {
        return preferences.getBoolean("google_user", false);
    }

    public void setGoogleUser(boolean googleUser) {
        put("google_user", googleUser);
    }

    public String getGcmId() {
        return preferences.getString("gcm_id", null);
    }

    public void setGcmId(String gcmId) {
        put("gcm_id", gcmId);
    }

    public String getMemberEmail() {
        return preferences.getString("member_email", null);
    }

    public void setMemberEmail(String email) {
        put("member_email", email);
    }

    public String getInvitedEmail() {
        return preferences.getString("invited_email", null);
    }

    public void setInvitedEmail(String email) {
        put("invited_email", email);
    }

    public List<String> getOwnItemList() {
        return getList("own_items");
    }

    public void setOwnItemList(List<String> items) {
        // Stored as a JSON array, e.g. ["Tea","Milk"], which getOwnItemList reads back in the same
        // order.
        put("own_items", new Gson().toJson(items));
    }

    /**
     * Set after a language change so the next main screen start rewrites the cart's titles.
     */
    public boolean shouldUpdateCartItems() {
        return preferences.getBoolean("update_cart_items", false);
    }

    public void setUpdateCartItems(boolean update) {
        put("update_cart_items", update);
    }

    /**
     * The cart last shared with the member, as ShoppingItem.toString strings.
     */
    public List<String> getCartItems() {
        return getList("cart_items");
    }

    public void setCartItems(List<String> items) {
        put("cart_items", new Gson().toJson(items));
    }

    public boolean isCartLocked() {
        return preferences.getBoolean("cart_locked", false);
    }

    /**
     * The font scale the screens are shown with; 1 (normal) when unset.
     */
    public float getDisplaySetting() {
        // Read with getFloat, so a value stored under this key as another type makes it throw
        // ClassCastException.
        return preferences.getFloat("display_setting", 1f);
    }
}
