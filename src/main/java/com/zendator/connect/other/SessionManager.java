package com.zendator.connect.other;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zendator.connect.activity.GuestActivity;
import com.zendator.connect.activity.LoginActivity;
import com.zendator.connect.activity.StaffOtpLoginActivity;

import java.util.HashMap;

/**
 * Uses two preference files. ZENDATORConnectPref holds the session and is wiped on logout. LoginPref
 * keeps login-screen settings that survive it.
 */
public class SessionManager {

    // Shared Preferences reference
    SharedPreferences appPrefs, loginPrefs;

    // Editor reference for Shared preferences
    SharedPreferences.Editor appEditor, loginEditor;

    // Context
    Context context;

    // Shared pref mode
    int mode = 0;

    public SessionManager(Context mContext){
        this.context = mContext;
        // Mode 0 is MODE_PRIVATE, the same value the mode field gives LoginPref.
        appPrefs = mContext.getSharedPreferences("ZENDATORConnectPref", 0);
        loginPrefs = context.getSharedPreferences("LoginPref", mode);
        // Editors are created once and reused, so edits stay pending until the next commit or
        // apply.
        appEditor = appPrefs.edit();
        loginEditor = loginPrefs.edit();
    }

    //Redirects to login page if not logged in
    public void redirectToLogin() {
        // Does nothing when already logged in, so callers may invoke it unconditionally.
        if (!this.isLoggedIn()) {
            // NEW_TASK lets this start from a non-activity context.
            Intent i = new Intent(context, LoginActivity.class);
            // Not kept in the activity history
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // Staring Login Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    public void redirectToStaffOtpLogin() {
        if (!this.isLoggedIn()) {
            Intent i = new Intent(context, StaffOtpLoginActivity.class);
            // Not kept in the activity history
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // Staring Staff OTP Login Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /* Creates a login session after user logged in */
    public void createLoginSession(String username, String access_token, String refresh_token){
        // Storing login value as TRUE
        appEditor.putBoolean("IsLoggedIn", true);
        // Storing username in pref
        appEditor.putString("username", username);
        // Storing token in pref
        appEditor.putString("access_token", access_token);
        appEditor.putString("refresh_token", refresh_token);
        // commit changes
        appEditor.commit();
    }

    /* Get stored session data */
    public HashMap<String, String> getUserDetails(){
        // Missing keys map to null; after logout every value is null.
        HashMap<String, String> user = new HashMap<String, String>();
        // user username
        user.put("username", appPrefs.getString("username", null));
        // user access_token
        user.put("access_token", appPrefs.getString("access_token", null));
        // user refresh_token
        user.put("refresh_token", appPrefs.getString("refresh_token", null));

        // return user
        return user;
    }

    /*Check login status */
    // Get Login State
    public boolean isLoggedIn(){
        // Defaults to false, so a fresh install or cleared prefs count as logged out.
        return appPrefs.getBoolean("IsLoggedIn", false);
    }

    /*Clear session details */
    public void logout(){
        // clearing all app data from Shared Preferences
        appEditor.clear();
        // commit is synchronous, so the cleared state is stored before the redirect below.
        appEditor.commit();

        //Update Preferences on logout
        loginEditor.putString("skipMessage", "NOT checked");
        // These are written to LoginPref, which the clear above does not touch.
        loginEditor.putString("LoginType", "Nothing");
        // apply writes in the background, unlike the commit above.
        loginEditor.apply();

        // After logout redirect user to Guest Activity
        Intent i = new Intent(context, GuestActivity.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Staring GuestActivity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TOP removes activities above an existing GuestActivity in the task.
        context.startActivity(i);
     }

}
