package com.dordatro.shoppy.receiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.dordatro.shoppy.service.GCMNotificationService;

/**
 * Receiver that holds a wake lock when it receives a Broadcast Intent with an GCM message
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	/**
	 * Every broadcast received here goes to GCMNotificationService under a wake lock. The service
	 * releases that lock once it has handled the intent.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Explicitly specify that GCMNotificationService will handle the intent.
		ComponentName comp = new ComponentName(context.getPackageName(),
				GCMNotificationService.class.getName());
		// Start the service, keeping the device awake while it is launching.
		startWakefulService(context, intent.setComponent(comp));
		// Reports success back to the sender of the broadcast.
		setResultCode(Activity.RESULT_OK);
	}
}
