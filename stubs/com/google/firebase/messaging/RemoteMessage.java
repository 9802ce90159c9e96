// Stand-in for RemoteMessage (com.google.firebase.messaging), a received push, which no registry
// here serves. It is built from what a push carries: a notification and/or a data map.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A push as the push service would deliver it.
 */
public class RemoteMessage {
    private final Notification notification;
    private final Map<String, String> data;

    /**
     * notification is null for a data-only push; data may be null for none.
     */
    public RemoteMessage(Notification notification, Map<String, String> data) {
        this.notification = notification;
        this.data = data == null ? Collections.<String, String>emptyMap() : Collections.unmodifiableMap(new HashMap<>(data));
    }

    /**
     * Null when the push carried no notification.
     */
    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    /**
     * The notification part of a push. Its body may be null.
     */
    public static class Notification {
        private final String body;

        public Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
