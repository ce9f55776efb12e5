/*
 * Starts crash reporting and the ads SDK when the process launches, then makes sure a UI language
 * is stored and applied before any screen opens. The language is kept in the "ShoppingList_Prefs"
 * file, which the adapters also read.
 */
package com.dordatro.shoppy;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.dordatro.shoppy.preferences.AppPreferences;
import com.dordatro.shoppy.util.AppUtils;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Fabric.with(this, new Crashlytics());

		// Initialize the Mobile Ads SDK.
		MobileAds.initialize(this, getString(R.string.admob_app_id));

		// Set default language according to the device locale
		SharedPreferences preferences =
				getSharedPreferences("ShoppingList_Prefs", Context.MODE_PRIVATE);
		AppPreferences appPreferences = new AppPreferences(preferences);
		// Only a run with no saved language takes the device locale, so a language the user chose
		// earlier is kept.
		if (appPreferences.getLanguage() == null) {
			// android < 24
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				appPreferences.setLanguage(getResources().getConfiguration().locale.getLanguage());
			} else { // >= 24
				// From API 24 the configuration holds a list of locales, and its first entry is
				// the user's top preference.
				appPreferences.setLanguage(getResources().getConfiguration().getLocales().get(0).getLanguage());
			}
		}
		// enforce correct initial language
		AppUtils.setLocale(appPreferences.getLanguage(), getApplicationContext());
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
