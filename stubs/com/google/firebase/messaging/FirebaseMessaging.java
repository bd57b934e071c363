/*
 * Stand-in for Firebase Cloud Messaging (not available here): topic (un)subscriptions succeed for
 * names that match Firebase's topic pattern and fail with the reason otherwise.
 */
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.regex.Pattern;

public class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return topicTask("subscribe", topic);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return topicTask("unsubscribe", topic);
    }

    private static Task<Void> topicTask(String action, String topic) {
        if (topic == null || !TOPIC_NAME.matcher(topic).matches()) {
            return Task.forException(new IllegalArgumentException(
                    "Invalid topic name: " + topic + " does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}."));
        }
        Log.i(TAG, action + " " + topic);
        return Task.forResult(null);
    }
}
