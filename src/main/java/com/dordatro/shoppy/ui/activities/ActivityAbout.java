/*
 * Shows an about screen built with the AboutPage library. onCreate applies the stored language,
 * then adds a description, a version entry and contact, website, social and store entries. It also
 * adds one custom entry that lists the publisher's other apps, and sets the finished view as the
 * content. The toolbar home item closes the screen.
 */
package com.dordatro.shoppy.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.dordatro.shoppy.R;
import com.dordatro.shoppy.preferences.AppPreferences;
import com.dordatro.shoppy.util.AppState;
import com.dordatro.shoppy.util.AppUtils;

import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;

public class ActivityAbout extends AppCompatActivity {

    /**
     * @param context Context of parent of desired button
     * @param publisher String representation of the developer name
     */
    public Element buildMoreAppsItem(Context context, String publisher) {
        // Builds an entry showing the publisher name as its value, with a tinted store icon, that
        // opens a store search for that publisher when tapped.
        Element item = new Element();
        item.setTitle(context.getString(R.string.about_more_apps));
        item.setIconDrawable(R.drawable.about_icon_google_play);
        item.setIconTint(R.color.about_instagram_color);
        item.setValue(publisher);
        // The market: URI asks the store app to search by publisher, using the same string that is
        // shown as the entry's value.
        Uri uri = Uri.parse("market://search?q=pub:" + publisher);
        item.setIntent(new Intent(Intent.ACTION_VIEW, uri));
        return item;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("ShoppingList_Prefs", MODE_PRIVATE);
        AppPreferences appPrefs = new AppPreferences(prefs);
        // The stored language is applied before any string below is looked up.
        AppUtils.setLocale(appPrefs.getLanguage(),this);

        String aboutText = getString(R.string.aboutText);
        Element versionName = new Element()
                .setTitle(getString(R.string.appVersion, "1.9"));
        AboutPage aboutPageBuilder = new AboutPage(this)
                .isRTL(false)
                .setImage(R.mipmap.ic_launcher)
                .setDescription(aboutText)
                .addItem(versionName)
                .addEmail("contact@shoppy.example")
                .addWebsite("ShoppyList")
                .addFacebook("ShoppyDeveloper")
                .addPlayStore("com.dordatro.shoppy");
        Element moreAppsItem = buildMoreAppsItem(this,"Example Publisher");
        aboutPageBuilder.addItem(moreAppsItem);
        View aboutPage = aboutPageBuilder.create();
        setContentView(aboutPage);
        // Portrait is locked only while no sync is running; during a sync the requested
        // orientation is left unchanged.
        if (!AppState.isSyncing) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // The home item only closes this screen; every other item goes to the default handling.
        if (id == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
