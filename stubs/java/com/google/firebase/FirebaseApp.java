// Stand-in for com.google.firebase.FirebaseApp (firebase-common). Firebase's client talks only to
// Google's servers, so the app's Firebase calls run against small stand-ins in stubs/. This class
// only hands them the application context: the real one gets it from FirebaseInitProvider, which
// the real AAR merges into the manifest; this one asks the framework for the running Application.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static final FirebaseApp INSTANCE = new FirebaseApp();

    public static FirebaseApp getInstance() {
        return INSTANCE;
    }

    public Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running application", e);
        }
    }
}
