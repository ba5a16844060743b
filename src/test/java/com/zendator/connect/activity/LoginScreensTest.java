/*
 * Exercises the student login, password reset and staff OTP login screens against the test server
 * held by the base class. Each test builds a screen, fills its fields with type() and clicks. It
 * then reads the outcome from a new alert dialog, a Snackbar, the next started intent, the session
 * kept by SessionManager or the "LoginPref" preferences. Answers arrive after the click returns,
 * so outcomes are polled with waitFor rather than read at once. offline() cuts the server off to
 * reach the no-connection message, and server.lastOtp and server.outbox expose the codes the
 * server sent.
 */
package com.zendator.connect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendator.connect.AppTestBase;
import com.zendator.connect.R;
import com.zendator.connect.other.SessionManager;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J3 student login, J4 password reset, J5 staff OTP login, through the login screens. */
public class LoginScreensTest extends AppTestBase {

    /**
     * The message expected from the student login, the OTP screen and the staff pre-login whenever
     * the server can't be reached.
     */
    private static final String OFFLINE = "Too slow or No Internet Connection Detected.";

    /**
     * The preferences file the login screens write the login type and, for staff, the employee and
     * user ids into.
     */
    private static SharedPreferences loginPref() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
    }

    /**
     * Builds a new SessionManager on each call, so every read sees what the screen stored after
     * its answer arrived.
     */
    private static Map<String, String> session() {
        return new SessionManager(RuntimeEnvironment.getApplication()).getUserDetails();
    }

    /** Clicks, then waits for a new dialog and returns its message. */
    private static String clickForDialog(Activity screen, int button) {
        // The dialog that was latest before the click is kept, and the wait compares identity
        // rather than checking for non-null. A dialog left over from an earlier click in the same
        // test therefore can't pass as the new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        screen.findViewById(button).performClick();
        waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Clicks, then waits for a Snackbar in the screen's window and returns its text. */
    private static String clickForSnackbar(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // A one-slot array lets the lambda hand the found view back out, since a lambda may only
        // capture effectively final locals.
        TextView[] bar = new TextView[1];
        waitFor("a snackbar", () -> (bar[0] = screen.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text)) != null);
        // Takes the Snackbar's layout (text -> content layout -> Snackbar view) off the screen.
        View snackbar = (View) bar[0].getParent().getParent();
        ((ViewGroup) snackbar.getParent()).removeView(snackbar);
        // Once the old bar is gone, the next call's findViewById can only find a Snackbar raised
        // by its own click.
        return bar[0].getText().toString();
    }

    /**
     * The class the intent targets; an implicit intent has no component, so this would throw on
     * one.
     */
    private static String clazz(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void studentSignsInWithPassword() {
        // signInStudent returns the intent started once the sign-in succeeds.
        Intent main = signInStudent("19bca001", "asha@2019");

        assertEquals(MainActivity.class.getName(), clazz(main));
        // Exactly these two flags: the main screen starts in a new task that replaces the login
        // screens rather than stacking on them.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertEquals("19bca001", session().get("username"));
        String token = session().get("access_token");
        // The stored token carries the seven-character prefix "bearer ", and substring(7) strips
        // it to get the key of the server's tokens map. For example, "bearer abc" looks up "abc",
        // whose user must be this student.
        assertTrue(token.startsWith("bearer "));
        assertEquals("19bca001", server.state().getAsJsonObject("tokens").getAsJsonObject(token.substring(7)).get("user").getAsString());
        assertTrue(server.state().getAsJsonObject("refreshTokens").has(session().get("refresh_token")));
        // The refresh token the app kept is one the server issued, and the login type is recorded
        // as Student.
        assertEquals("Student", loginPref().getString("LoginType", null));
    }

    @Test
    public void studentLoginRefusesWrongOrEmptyInputAndReportsNoInternet() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.txtUsername, "19bca001");
        type(login, R.id.txtPassword, "asha@2020");
        // A correct username with a wrong password is refused by the server and reported in a
        // dialog.
        assertEquals("Username/Password is incorrect", clickForDialog(login, R.id.btnLogin));

        // The screen's input check always passes: empty fields go to the server, which refuses them.
        type(login, R.id.txtUsername, "");
        type(login, R.id.txtPassword, "");
        assertEquals("Username/Password is incorrect", clickForDialog(login, R.id.btnLogin));

        // From here on the server can't be reached; the right credentials are typed again, so only
        // the connection fails.
        offline();
        type(login, R.id.txtPassword, "asha@2019");
        type(login, R.id.txtUsername, "19bca001");
        assertEquals(OFFLINE, clickForSnackbar(login, R.id.btnLogin));

        // None of the three attempts started a screen or saved a session, and the progress bar is
        // hidden again after the failure.
        assertNull(nextStarted());
        assertFalse(new SessionManager(login).isLoggedIn());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void studentResetsPasswordAndSignsInWithIt() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.link_resetpassword).performClick();
        // The reset link starts ResetPassActivity, and launch() builds that screen from the intent
        // it started.
        Activity reset = launch(nextStarted());
        assertTrue(reset instanceof ResetPassActivity);

        // The PID is typed in upper case, while the sign-in afterwards uses lower case; both must
        // reach the same account.
        type(reset, R.id.txtPidno, "19BCA001");
        type(reset, R.id.txtDob, "14-05-2001");
        type(reset, R.id.txtNewPassword, "river-7");
        assertEquals("Your password has been reset. Please login with the new password.", clickForDialog(reset, R.id.btnResetPassword));

        // Signing in with the new password proves the reset took effect on the server.
        assertEquals(MainActivity.class.getName(), clazz(signInStudent("19bca001", "river-7")));
    }

    @Test
    public void passwordResetRefusesWrongDateOfBirth() {
        Activity reset = Robolectric.buildActivity(ResetPassActivity.class).setup().get();
        type(reset, R.id.txtPidno, "19BCA001");
        type(reset, R.id.txtDob, "15-05-2001");
        type(reset, R.id.txtNewPassword, "river-7");
        assertEquals("PID No./Date of Birth is incorrect", clickForDialog(reset, R.id.btnResetPassword));
        // The old password still works, so the refused reset left the account unchanged.
        assertEquals(MainActivity.class.getName(), clazz(signInStudent("19bca001", "asha@2019")));
    }

    @Test
    public void staffSignsInWithOtp() {
        Activity pre = Robolectric.buildActivity(StaffPreLoginActivity.class).setup().get();
        type(pre, R.id.txtUsername, "1045");
        type(pre, R.id.txtMobile, "9876543210");
        pre.findViewById(R.id.btnProceed).performClick();
        Activity otp = follow();
        assertTrue(otp instanceof StaffOtpLoginActivity);
        // The OTP screen shows the number that was typed, after a fixed "+91- " prefix.
        assertEquals("+91- 9876543210", ((TextView) otp.findViewById(R.id.textMobileNumber)).getText().toString());

        // lastOtp reads the code the server made for this number; exactly one message in the
        // outbox shows that proceeding sent a single OTP.
        String code = server.lastOtp("9876543210");
        assertEquals(1, server.outbox().size());
        type(otp, R.id.pin_view, code);
        otp.findViewById(R.id.btnLogin).performClick();
        // nextStarted() consumes what it returns, so the intent found inside the wait is kept in
        // this one-slot array.
        Intent[] main = new Intent[1];
        waitFor("the staff main screen", () -> (main[0] = nextStarted()) != null);

        assertEquals(StaffMainActivity.class.getName(), clazz(main[0]));
        assertEquals("rkumar", session().get("username"));
        assertTrue(session().get("access_token").startsWith("bearer "));
        assertEquals("Staff", loginPref().getString("LoginType", null));
        // The staff login stores the employee ID under "username" and the server's user id under
        // "userid".
        assertEquals("1045", loginPref().getString("username", null));
        assertEquals("rkumar", loginPref().getString("userid", null));
    }

    @Test
    public void staffOtpLoginRefusesWrongAndUsedOtpsAndReportsNoInternet() {
        Activity pre = Robolectric.buildActivity(StaffPreLoginActivity.class).setup().get();
        type(pre, R.id.txtUsername, "1045");
        type(pre, R.id.txtMobile, "9876543210");
        pre.findViewById(R.id.btnProceed).performClick();
        Activity otp = follow();
        String code = server.lastOtp("9876543210");

        // Picks a code that surely differs from the real one: "000000", or "111111" when the real
        // code is "000000".
        type(otp, R.id.pin_view, code.equals("000000") ? "111111" : "000000");
        assertEquals("Incorrect OTP", clickForDialog(otp, R.id.btnLogin));
        assertNull(nextStarted());

        type(otp, R.id.pin_view, code);
        otp.findViewById(R.id.btnLogin).performClick();
        // The main screen starting shows that the right code logged in.
        waitFor("the staff main screen", () -> nextStarted() != null);

        // That login used the OTP up.
        Activity again = launch(otp.getIntent());
        type(again, R.id.pin_view, code);
        assertEquals("Incorrect OTP", clickForDialog(again, R.id.btnLogin));

        offline();
        // The same screen, once offline, reports the missing connection instead.
        assertEquals(OFFLINE, clickForSnackbar(again, R.id.btnLogin));
    }

    @Test
    public void leavingTheStaffPreLoginDropsItsPendingCheck() {
        // The controller is kept so the test can drive the screen's lifecycle after the click.
        ActivityController<StaffPreLoginActivity> pre = Robolectric.buildActivity(StaffPreLoginActivity.class).setup();
        type(pre.get(), R.id.txtUsername, "1045");
        type(pre.get(), R.id.txtMobile, "9876543210");
        pre.get().findViewById(R.id.btnProceed).performClick();
        // Destroys the screen while its server check is still pending.
        pre.pause().stop().destroy();
        // waitFor serves here as a three-second pause, long enough for the server's answer to come
        // back. The answer must then start no screen from the destroyed activity.
        long end = System.currentTimeMillis() + 3000;
        waitFor("the server's answer", () -> System.currentTimeMillis() > end);
        assertNull(nextStarted());
    }

    @Test
    public void staffPreLoginChecksInputAndReportsMismatches() {
        Activity pre = Robolectric.buildActivity(StaffPreLoginActivity.class).setup().get();
        // "10a5" contains a letter, so the employee ID check fails before any request is sent.
        type(pre, R.id.txtUsername, "10a5");
        type(pre, R.id.txtMobile, "9876543210");
        assertEquals("Please enter a valid Employee ID", clickForSnackbar(pre, R.id.btnProceed));

        type(pre, R.id.txtUsername, "1045");
        // The space gives ten characters but only nine digits, so the number is refused before any
        // request.
        type(pre, R.id.txtMobile, "98765 4321");
        assertEquals("Please enter a valid Mobile Number", clickForSnackbar(pre, R.id.btnProceed));

        // The number is well formed but isn't the one the server holds for 1045. The mismatch
        // comes as a dialog, and this test checks its title rather than its message.
        type(pre, R.id.txtMobile, "9123456780");
        clickForDialog(pre, R.id.btnProceed);
        assertEquals("Mobile Number/ Employee ID Mismatch", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        type(pre, R.id.txtUsername, "9999");
        // An ID the server doesn't know comes back in a Snackbar naming that ID.
        assertEquals("No employee with ID 9999.", clickForSnackbar(pre, R.id.btnProceed));

        offline();
        type(pre, R.id.txtUsername, "1045");
        type(pre, R.id.txtMobile, "9876543210");
        assertEquals(OFFLINE, clickForSnackbar(pre, R.id.btnProceed));

        // None of these attempts sent an OTP or started a screen.
        assertTrue(server.outbox().isEmpty());
        assertNull(nextStarted());
    }
}
