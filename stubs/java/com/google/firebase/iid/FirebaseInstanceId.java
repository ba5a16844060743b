// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid). The real client gets its
// token from Google's servers, which can't be reached here, so this one makes the token on the
// device (a random UUID), keeps it in the app's SharedPreferences until deleteInstanceId drops it,
// and tells the app's FirebaseInstanceIdService each time it makes a new one.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The device's token; a new one is made (and onTokenRefresh called) when none is kept. */
    public synchronized String getToken() {
        Context app = FirebaseApp.getInstance().getApplicationContext();
        SharedPreferences prefs = prefs(app);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
            notifyTokenRefresh(app);
        }
        return token;
    }

    /** Drops the kept token; the next getToken makes a new one. */
    public synchronized void deleteInstanceId() throws IOException {
        prefs(FirebaseApp.getInstance().getApplicationContext()).edit().remove("token").commit();
    }

    private static SharedPreferences prefs(Context app) {
        return app.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
    }

    // The real client starts the app's FirebaseInstanceIdService (found through the manifest) and
    // that service calls onTokenRefresh on a worker thread. Here the services the manifest declares
    // are looked up the same way, and each FirebaseInstanceIdService among them is made, given the
    // application context and told at once, on the caller's thread (getToken is called off the main
    // thread where the app expects it to block). Robolectric does not run started services, so a
    // direct call is what lets the refresh happen there too.
    private static void notifyTokenRefresh(Context app) {
        try {
            ServiceInfo[] services = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
            if (services == null) {
                return;
            }
            for (ServiceInfo info : services) {
                Class<?> type = Class.forName(info.name, false, FirebaseInstanceId.class.getClassLoader());
                if (FirebaseInstanceIdService.class.isAssignableFrom(type)) {
                    FirebaseInstanceIdService service =
                            (FirebaseInstanceIdService) type.getDeclaredConstructor().newInstance();
                    service.attach(app);
                    service.onTokenRefresh();
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("cannot reach the FirebaseInstanceIdService", e);
        }
    }
}
