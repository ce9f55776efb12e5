/*
 * Builds a reminder notification when an alarm broadcast arrives. A background task reads the
 * signed-in user name from the shared preferences and the item count from the item store, then
 * writes a greeting followed by a text chosen by that count. The finished text is posted as a
 * notification on the main thread.
 */
package com.dordatro.shoppy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dordatro.shoppy.R;
import com.dordatro.shoppy.database.ShoppingItemDao;
import com.dordatro.shoppy.notification.NotificationHelper;
import com.dordatro.shoppy.preferences.AppPreferences;

/**
 * A {@link BroadcastReceiver} which posts a notification to make the user add
 * new items to shopping list.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		// The preference and database reads run in doInBackground, away from the thread that
		// delivers the broadcast, and the text they produce is handed to onPostExecute.
		new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... args) {
				SharedPreferences prefs = context.getSharedPreferences("ShoppingList_Prefs", Context.MODE_PRIVATE);
				AppPreferences appPrefs = new AppPreferences(prefs);
				ShoppingItemDao itemDao = new ShoppingItemDao(context);
				// The leading space separates the name from the greeting; a signed-out user gets
				// an empty string.
				String username = appPrefs.isUserSignedIn() ? " " + appPrefs.getUserName() : "";
				String msg = context.getString(R.string.notif_hey, username);

				int itemCount = itemDao.count();
				// A count of zero picks the empty-cart text; any count above zero, e.g. 3, is
				// formatted into notif_text.
				if (itemCount > 0) {
					msg += context.getString(R.string.notif_text, itemCount);
				} else {
					msg += context.getString(R.string.notif_text_empty_cart);
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				super.onPostExecute(msg);
				NotificationHelper.showNotification(context, msg, true);
			}
		}.execute();
	}
}
