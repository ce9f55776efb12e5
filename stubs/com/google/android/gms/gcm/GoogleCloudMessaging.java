// Stand-in for Google Cloud Messaging: register() gives this install a random registration id kept
// in its own preferences; messages arrive as the broadcast a run sends (type in "message_type").
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private final SharedPreferences prefs;

    private GoogleCloudMessaging(Context context) {
        prefs = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /**
     * No network call is made here: the id is invented and stored locally, whereas the real
     * register asks the GCM servers and blocks.
     */
    public String register(String senderIds) throws IOException {
        if (senderIds == null || senderIds.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        synchronized (GoogleCloudMessaging.class) {
            String id = prefs.getString("registration_id", null);
            if (id == null) {
                id = "gcm-" + UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("registration_id", id).commit();
            }
            return id;
        }
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
