// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging). The real one
// registers topics with Google's servers; this one keeps the subscribed topics in the app's
// SharedPreferences, where getSubscribedTopics (a stand-in addition) shows them.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    // The real one returns a Task; the app ignores the result.
    public synchronized void subscribeToTopic(String topic) {
        Set<String> topics = new HashSet<>(getSubscribedTopics());
        topics.add(topic);
        prefs().edit().putStringSet("topics", topics).commit();
    }

    public synchronized Set<String> getSubscribedTopics() {
        return prefs().getStringSet("topics", Collections.<String>emptySet());
    }

    private static SharedPreferences prefs() {
        return FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }
}
