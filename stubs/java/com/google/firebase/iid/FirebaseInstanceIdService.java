// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (firebase-iid). Firebase's client
// talks only to Google's servers; this base class is told by the FirebaseInstanceId stand-in when
// it makes a new token.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when a new token has been made; FirebaseInstanceId.getInstance().getToken() gives it. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // For FirebaseInstanceId, which makes the service itself (see there) and gives it its context.
    void attach(Context context) {
        attachBaseContext(context);
    }
}
