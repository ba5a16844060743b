/*
 * Checks what launching the app does, driving StartupActivity with Robolectric against the test
 * server's state. With no saved session it goes to the guest screen. A newer listed version shows
 * an update dialog, and being offline shows a snackbar. A saved session's token is refreshed and
 * leads to the student or staff home screen. Each test first seeds server.state() or signs in,
 * then calls start(). It then reads the dialog, the snackbar or the next started intent.
 */
package com.zendator.connect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.zendator.connect.AppTestBase;
import com.zendator.connect.other.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** J1: the launcher's version check, then the saved session's token refresh and the next screen. */
public class StartupTest extends AppTestBase {

    private static StartupActivity start() {
        // Each call takes one queued intent until none is left, so intents queued by earlier steps
        // such as a sign-in can't be mistaken for the one this launch starts.
        while (nextStarted() != null) { }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs the activity through create, start and resume, so the version check begins
        // before this returns.
        return Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
    }

    private static String startsNext() {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it took: each nextStarted() call
        // consumes an intent, so calling it again after the wait would miss it.
        waitFor("the next screen", () -> (next[0] = nextStarted()) != null);
        return next[0].getComponent().getClassName();
    }

    private void listVersion(int code, boolean compulsory) {
        JsonObject version = new JsonObject();
        version.addProperty("appversioncode", code);
        version.addProperty("appversion", "1." + code);
        version.addProperty("updatecompulsion", compulsory);
        // The tests below expect a listing with code 2 to raise the update dialog, so the app
        // treats 2 as newer than its own build.
        server.state().getAsJsonArray("appVersions").add(version);
    }

    private static AlertDialog updateDialog() {
        // getLatestAlertDialog() stays null until a dialog has been shown, which is also how the
        // fresh-install test proves none appeared.
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static SessionManager session() {
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void freshInstallGoesToTheGuestScreen() {
        start();
        assertEquals(GuestActivity.class.getName(), startsNext());
        // With no versions listed and no saved session, startup moves on without showing any
        // dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void compulsoryUpdateOffersTheStoreOrExit() {
        listVersion(2, true);
        StartupActivity startup = start();
        AlertDialog dialog = updateDialog();
        Button update = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button exit = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Update App", update.getText().toString());
        assertEquals("Exit", exit.getText().toString());

        update.performClick();
        // Idling the main looper runs the work the click posted, so the store intent is queued
        // before nextStarted() reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.zendator.connect", store.getDataString());

        // The same dialog is still used after the store intent. Exit finishes the activity and
        // starts no other screen.
        exit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(startup.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void optionalUpdateCanBeCancelledAndStartupGoesOn() {
        listVersion(2, false);
        start();
        AlertDialog dialog = updateDialog();
        assertEquals("Update App", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Cancel", cancel.getText().toString());

        // Cancelling an optional update lets startup carry on along the same path as a fresh
        // install.
        cancel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GuestActivity.class.getName(), startsNext());
    }

    @Test
    public void offlineTheSplashSaysSo() {
        offline();
        StartupActivity startup = start();
        waitFor("the no-connection message", () -> "Too slow or No Internet Connection Detected.".equals(snackbar(startup)));
        // Offline, the splash only reports the failure and starts no next screen.
        assertNull(nextStarted());
    }

    @Test
    public void savedStudentSessionIsRefreshedAndOpensTheMainScreen() {
        signInStudent("19bca001", "asha@2019");
        // The token saved at sign-in is kept so the test can show that startup replaced it.
        String before = session().getUserDetails().get("access_token");

        start();
        assertEquals(MainActivity.class.getName(), startsNext());
        String after = session().getUserDetails().get("access_token");
        assertNotEquals(before, after);
        assertTrue(after.startsWith("bearer "));
        // The stored value keeps the "bearer " prefix, and the rest must be a key in the server's
        // tokens object. For "bearer abc", the key checked is "abc".
        assertTrue(server.state().getAsJsonObject("tokens").has(after.substring("bearer ".length())));
        assertEquals("19bca001", session().getUserDetails().get("username"));
    }

    @Test
    public void savedStaffSessionOpensTheStaffMainScreen() {
        signInStaff("1045", "9876543210");
        String before = session().getUserDetails().get("access_token");

        start();
        assertEquals(StaffMainActivity.class.getName(), startsNext());
        String after = session().getUserDetails().get("access_token");
        assertNotEquals(before, after);
        assertTrue(server.state().getAsJsonObject("tokens").has(after.substring("bearer ".length())));
    }

    @Test
    public void refusedRefreshIsRetriedThenFallsBackToTheGuestScreen() {
        signInStudent("19bca001", "asha@2019");
        // Replacing refreshTokens with an empty object leaves the saved refresh token matching
        // nothing, so every refresh is refused.
        server.state().add("refreshTokens", new JsonObject());
        start();
        assertEquals(GuestActivity.class.getName(), startsNext());
        // Four entries are expected under the student refresh tag before the fallback to the guest
        // screen.
        assertEquals(4, ShadowLog.getLogsForTag("StartupRefreshLogin").size());

        signInStaff("1045", "9876543210");
        // The refresh tokens are emptied again after the staff sign-in, so the staff session's
        // refresh is refused as well.
        server.state().add("refreshTokens", new JsonObject());
        start();
        assertEquals(GuestActivity.class.getName(), startsNext());
        // Only lines starting with "Error encountered" are counted, so other lines logged under
        // the staff tag don't change the total.
        assertEquals(4, ShadowLog.getLogsForTag("StartupRefreshLoginStaf").stream()
                .filter(log -> log.msg.startsWith("Error encountered")).count());
    }
}
