package com.dordatro.shoppy.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.dordatro.shoppy.gcm.GcmMessage;
import com.dordatro.shoppy.notification.NotificationHelper;
import com.dordatro.shoppy.receiver.GcmBroadcastReceiver;
import com.dordatro.shoppy.util.ServerClient;

/**
 * This class handles GCM Message receiving
 */
public class GCMNotificationService extends IntentService {
    /**
     * The log tag is the fully qualified class name.
     */
    private static final String TAG = GCMNotificationService.class.getName();

    /**
     * Class constructor
     */
    public GCMNotificationService() {
        // This name labels the worker thread of the IntentService.
        super("Shoppy GCM Intent Service");
    }


    /**
     * Runs on the IntentService worker thread, one intent at a time. The wake lock taken in
     * GcmBroadcastReceiver is released at the end, including for empty extras and unrecognised
     * message types.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
           * Filter messages based on message type; any other message type
           * is ignored.
           */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                NotificationHelper.showNotification(this, "Send error: " + extras.toString(),false);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                NotificationHelper.showNotification(this, "Deleted messages on server: " +
                        extras.toString(),false);
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // The payload arrives as JSON in the "json" extra. A missing or malformed value
                // fails in the block below and only reaches the catch, which logs it.
                String message = extras.getString("json");
                // handle the received message
                try {
                    Gson gson = new Gson();
                    GcmMessage msg = gson.fromJson(message, GcmMessage.class);
                    // messages of type 3 carry items to add, others are shown as a notification
                    if(3 == msg.getType()){
                        ServerClient.addItemsFromString(this, msg.getData());
                    }else{
                        // Messages of any type other than 3 show the raw JSON text, not a parsed
                        // field.
                        NotificationHelper.showNotification(this, message,false);
                    }
                } catch (Exception exception) {
                    Log.e(TAG,"ShoppyGcmIntentService: " + exception.toString());
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

}
