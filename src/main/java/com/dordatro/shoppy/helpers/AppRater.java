/*
 * Runs on each signed-in start. It bumps a start counter in the "apprater" preferences and, once
 * enough starts are counted, shows a dialog. One button opens the store page and stops all later
 * prompts; the other resets the counter. Both listeners share the prefs and dialog captured by
 * onAppLaunched.
 */
package com.dordatro.shoppy.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.dordatro.shoppy.R;
import com.dordatro.shoppy.dialogs.InputDialog;

/**
 * Counts signed-in starts and, once enough are counted, offers the store page for rating.
 */
public class AppRater {
    private static final int LAUNCHES_UNTIL_PROMPT = 5;

    public static void rate(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    public static void onAppLaunched(final Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once the user chose to rate, the counter is no longer even updated.
        if (prefs.getBoolean("dont_show_again", false)) {
            return;
        }
        // Counted and saved before the check, so starts one to four only store 1 to 4; the fifth
        // start reaches 5 and shows the dialog.
        final int launches = prefs.getInt("launch_count", 0) + 1;
        prefs.edit().putInt("launch_count", launches).apply();
        if (launches < LAUNCHES_UNTIL_PROMPT) {
            return;
        }
        final InputDialog dialog = new InputDialog(activity, activity.getString(R.string.rate_title),
                activity.getString(R.string.rate_message), activity.getString(R.string.rate_now),
                activity.getString(R.string.later), false, null);
        dialog.positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before the store page opens, so this dialog is never shown again.
                prefs.edit().putBoolean("dont_show_again", true).apply();
                dialog.dismiss();
                rate(activity);
            }
        };
        dialog.negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asked again after as many starts once more.
                prefs.edit().putInt("launch_count", 0).apply();
                dialog.dismiss();
            }
        };
        dialog.showDialog();
    }
}
