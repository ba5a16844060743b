/*
 * Checks that a login session written through SessionManager is seen by new instances on the same
 * Application until logout. Logout must clear the user details, set the login type to "Nothing"
 * and start GuestActivity. Also checks that the application's onCreate seeds the startup
 * preferences without overwriting a counter that already has a value.
 */
package com.zendator.connect.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.zendator.connect.activity.GuestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void keepsTheSessionUntilLogout() {
        SessionManager session = new SessionManager(app);
        assertFalse(session.isLoggedIn());
        session.createLoginSession("19bca001", "bearer abc", "r1");
        // Fresh instances are used so the assertions prove the session was read back from stored
        // preferences, not kept in the first object.
        assertTrue(new SessionManager(app).isLoggedIn());
        assertEquals("bearer abc", new SessionManager(app).getUserDetails().get("access_token"));
        assertEquals("r1", new SessionManager(app).getUserDetails().get("refresh_token"));

        session.logout();
        assertFalse(session.isLoggedIn());
        assertNull(session.getUserDetails().get("username"));
        // The login type is read straight from the "LoginPref" preferences file.
        assertEquals("Nothing", app.getSharedPreferences("LoginPref", 0).getString("LoginType", null));
        assertEquals(GuestActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void seedsTheCountsOnlyOnTheFirstRun() {
        SharedPreferences startup = app.getSharedPreferences("StartupPref", Context.MODE_PRIVATE);
        // These values are already present because the application's onCreate ran when the test
        // application was created.
        assertTrue(startup.getBoolean("firstrun", false));
        assertEquals(0, startup.getInt("count_notify_current", -1));

        startup.edit().putInt("count_notify_current", 7).commit();
        // A second onCreate after the counter is set to 7 must leave it at 7, so the counter is
        // not reseeded.
        app.onCreate();
        assertEquals(7, startup.getInt("count_notify_current", -1));
    }
}
