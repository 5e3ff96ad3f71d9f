/*
 * Stand-in for Firebase Cloud Messaging (firebase-messaging), whose token needs Google Play
 * services and the FCM servers, which are not here. Only the members the app calls.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/** A message as Firebase delivers it: data pairs, and a notification part when one was sent. */
public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;
    private final long sentTime;

    private RemoteMessage(Map<String, String> data, Notification notification, long sentTime) {
        this.data = data;
        this.notification = notification;
        this.sentTime = sentTime;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public long getSentTime() {
        return sentTime;
    }

    @Override
    public String toString() {
        return "RemoteMessage" + data;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    public static class Builder {
        private final Map<String, String> data = new HashMap<>();

        public Builder(String to) {
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(data, null, System.currentTimeMillis());
        }
    }
}
