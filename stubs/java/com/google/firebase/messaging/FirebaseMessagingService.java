// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging). The
// real one receives messages from Google's servers; here whoever delivers a message (a test, or the
// start command) makes the service and hands it a RemoteMessage through onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
