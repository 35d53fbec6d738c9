package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's push message: the sender under "from", a notification body under
 * "notification", and every other extra as the data payload.
 */
public class RemoteMessage {

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    private final String from;
    private final Notification notification;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        Bundle message = extras == null ? new Bundle() : new Bundle(extras);
        from = message.getString("from");
        // This stub reads the body from a plain "notification" extra, whereas Firebase builds the
        // notification from its own reserved payload keys.
        String body = message.getString("notification");
        notification = body == null ? null : new Notification(body);
        message.remove("from");
        message.remove("notification");
        for (String key : message.keySet()) {
            data.put(key, String.valueOf(message.get(key)));
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
