/*
 * Keeps the latest Firebase Instance ID token in the "StartupPref" shared preferences and marks it
 * as newly refreshed whenever Firebase reports a token change.
 */
package com.zendator.connect.services;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Sets "FirebaseTokenRefreshed" next to the token so that code reading "StartupPref" can tell
     * a new token is waiting. apply() writes the change in the background.
     */
    private void saveToken(String firebaseToken) {

        SharedPreferences.Editor edit = getSharedPreferences("StartupPref", MODE_PRIVATE).edit();
        edit.putString("FirebaseToken", firebaseToken);
        edit.putBoolean("FirebaseTokenRefreshed", true);
        edit.apply();

    }

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("CampusFirebaseIDService", "Refreshed token: " + refreshedToken);
        saveToken(refreshedToken);

    }


}
