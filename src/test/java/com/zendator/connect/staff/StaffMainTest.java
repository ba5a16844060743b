/*
 * Drives the signed-in staff home screen through the StaffTestBase helpers: staffHome signs in and
 * waits for the member's details, launch starts a screen, opened() names the activity the app
 * started next, and server.state() is the server's JSON data, which a test edits to change what
 * the app gets back. The tests check the header and saved login values, tile and drawer
 * navigation, and sign-out. They also check that failed detail loads stop retrying, and that a
 * push message leads to the staff notices.
 */
package com.zendator.connect.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.daimajia.slider.library.SliderLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.zendator.connect.R;
import com.zendator.connect.activity.AboutUsActivity;
import com.zendator.connect.activity.CalendarActivity;
import com.zendator.connect.activity.DetailActivity;
import com.zendator.connect.activity.GuestActivity;
import com.zendator.connect.activity.LicenseDescriptionActivity;
import com.zendator.connect.activity.PrivacyPolicyActivity;
import com.zendator.connect.activity.StaffNotificationActivity;
import com.zendator.connect.activity.StaffProfileActivity;
import com.zendator.connect.activity.StaffShareMyDocActivity;
import com.zendator.connect.other.SessionManager;
import com.zendator.connect.services.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J18: the staff home screen. */
public class StaffMainTest extends StaffTestBase {

    @Test
    public void headerSliderTilesDrawerAndSignOut() {
        // staffHome returns only once textEmpName is non-empty, so the header assertions below
        // don't race the details request.
        Activity main = staffHome("1045", "9876543210");
        assertEquals("1045", text(main, R.id.textEmpId));
        assertEquals("RAVI KUMAR", text(main, R.id.textEmpName));
        assertEquals("ASSISTANT PROFESSOR", text(main, R.id.textEmpDesignation));
        // Mode 0 is Context.MODE_PRIVATE; the name, designation and teaching flag the screen
        // loaded are expected to be saved here as well as shown.
        SharedPreferences login = main.getSharedPreferences("LoginPref", 0);
        assertEquals("RAVI KUMAR", login.getString("EmpName", null));
        assertEquals("ASSISTANT PROFESSOR", login.getString("EmpDesignation", null));
        assertEquals("Y", login.getString("teaching", null));
        SliderLayout slider = main.findViewById(R.id.slider);
        // SliderLayout adds one child view per slide, so three children means all three slides
        // were added.
        waitFor("the slides", () -> slider.getChildCount() == 3);

        // tiles[i] opens screens[i]; each click is checked with opened() before the next tile is
        // clicked.
        int[] tiles = {R.id.imagebtn1, R.id.imagebtn2, R.id.imagebtn3, R.id.imagebtn4, R.id.imagebtn5};
        Class<?>[] screens = {StaffProfileActivity.class, StaffNotificationActivity.class, StaffShareMyDocActivity.class,
                CalendarActivity.class, DetailActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), opened());
        }

        NavigationView nav = main.findViewById(R.id.nav_view);
        // items[i] opens pages[i]; performIdentifierAction with flags 0 runs the drawer's item
        // handling as a tap would.
        int[] items = {R.id.nav_notices, R.id.nav_salary, R.id.nav_calendar, R.id.nav_privacy_policy, R.id.legal, R.id.nav_about_us};
        Class<?>[] pages = {StaffNotificationActivity.class, DetailActivity.class, CalendarActivity.class,
                PrivacyPolicyActivity.class, LicenseDescriptionActivity.class, AboutUsActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(pages[i].getName(), opened());
        }

        // Logout comes last because it ends the session and finishes this activity, after which no
        // more navigation can be checked.
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertEquals(GuestActivity.class.getName(), opened());
        assertFalse(new SessionManager(main).isLoggedIn());
        assertTrue(main.isFinishing());
    }

    @Test
    public void detailsThatKeepFailingAreRetriedOnlyTwice() {
        // signInStaff gives back the home intent without launching it, so the record can be
        // removed before the first details request is made.
        Intent home = signInStaff("1045", "9876543210");
        // With the member's record gone, the details load and the token refresh both fail.
        JsonObject member = server.state().getAsJsonArray("staff").remove(0).getAsJsonObject();
        Activity main = launch(home);
        // For three seconds of wall-clock time the record stays missing, long enough for every
        // retry to fail.
        long gone = System.currentTimeMillis() + 3000;
        waitFor("three seconds", () -> System.currentTimeMillis() > gone);
        // The record is put back while holding the server object's monitor.
        synchronized (server) {
            server.state().getAsJsonArray("staff").add(member);
        }
        // Two more seconds let any retry still pending reach the server now that the record
        // exists.
        long back = System.currentTimeMillis() + 2000;
        waitFor("two seconds", () -> System.currentTimeMillis() > back);
        // The retries had ended: no refresh came after the record was back.
        assertEquals(1, server.state().getAsJsonObject("tokens").size());
        // The name stays empty, so no later attempt loaded the details.
        assertEquals("", text(main, R.id.textEmpName));
    }

    @Test
    public void aPushMessageOpensTheStaffNotices() {
        signInStaff("1045", "9876543210");
        // RemoteMessage is built straight from this Bundle of data fields, and the service is made
        // by Robolectric and called directly, so nothing is delivered over the network.
        Bundle data = new Bundle();
        data.putString("message", "Staff meeting at 3 pm");
        data.putString("MessageCategory", "Staff");
        data.putString("NotificationActivity", "True");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only one notification is posted in this test, so the first one is the push message's.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Staff meeting at 3 pm", shown.extras.getString(Notification.EXTRA_TEXT));
        // Launching the saved intent of the notification's PendingIntent does what a tap would;
        // opened() then reports which screen that intent started.
        launch(shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals(StaffNotificationActivity.class.getName(), opened());
    }
}
