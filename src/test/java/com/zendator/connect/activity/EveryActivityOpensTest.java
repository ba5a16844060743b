/*
 * Opens every activity the package manager reports for the app, once or twice, with the extras
 * built by callersIntents. Each activity is opened after signing in as the kind of user that
 * screen is meant for. The open() helper launches each intent and then keeps the main looper
 * running for a fixed span so the screen's first requests can finish. It then checks that some
 * layout was set, and it drains the queue of started intents. While the loop runs, Rx errors that
 * no subscriber takes are collected, and the test fails if any were collected. A second test
 * checks that the staff header fills in even when the push-notification extra opens another screen
 * straight from onCreate.
 */
package com.zendator.connect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.zendator.connect.AppTestBase;
import com.zendator.connect.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Every activity in the manifest opens, with the extras its callers send, for the user its
 * callers serve (staff screens signed in as staff, the rest as a student), and lives through the
 * server's answers to what it asks on opening.
 */
public class EveryActivityOpensTest extends AppTestBase {

    /**
     * Simple class names, compared against the part of each manifest name after its last dot, so
     * the package prefix does not matter.
     */
    private static final Set<String> STAFF = Set.of("StaffMainActivity", "StaffNotificationActivity",
            "StaffProfileActivity", "StaffShareMyDocActivity", "DocManageActivity", "DocUploadActivity", "DetailActivity");

    /** The intents the app's callers start this activity with. */
    private static List<Intent> callersIntents(String name) throws ClassNotFoundException {
        // Class.forName can throw for a manifest entry with no class, which is why the method
        // declares ClassNotFoundException.
        Intent plain = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
        List<Intent> intents = new ArrayList<>(List.of(plain));
        // The switch uses the simple name; any activity not listed is opened once with the plain
        // intent.
        switch (name.substring(name.lastIndexOf('.') + 1)) {
            case "StartupActivity":
                // The extras and the action below change the intent that is already in the list,
                // so the list needs no update for them.
                plain.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                break;
            case "MainActivity":
            case "StaffMainActivity":
                // A second, copied intent makes these screens open twice: once plainly and once as
                // if from a push notification.
                intents.add(new Intent(plain).putExtra("NotificationActivity", "True"));
                break;
            case "StaffOtpLoginActivity":
                // The employee ID is put as an int, while the mobile number is a String.
                intents.set(0, plain.putExtra("mobile", "9876543210").putExtra("empid", 1045));
                break;
            case "FeedbackActivity":
                plain.putExtra("subcode", "BCA204").putExtra("subname", "Data Structures").putExtra("semester", "2");
                break;
            case "DownloadFormsWebViewActivity":
                plain.putExtra("Uri", "https://university-portal.example/connectmanager/downloadforms.html").putExtra("ViewTitle", "Download Forms");
                break;
            case "DownloadWebViewActivity":
                plain.putExtra("Uri", "https://www.university.example/andr/forms/leave.html").putExtra("ViewTitle", "Form");
                break;
            case "CommonWebActivity": // nothing starts it; these are the extras it reads
                plain.putExtra("Uri", "https://www.university.example/andr/about_us.html").putExtra("ViewTitle", "About");
                break;
        }
        return intents;
    }

    private static void open(Intent intent) {
        Activity activity = launch(intent);
        // 40 rounds of 50 ms give the looper 2 s of time and sleep about 0.8 s in real time, so
        // background answers have a chance to come back.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt is rethrown as an AssertionError because open() cannot throw
                // checked exceptions.
                throw new AssertionError(e);
            }
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        // An empty content view means the activity never set its layout, for example because it
        // finished or failed early.
        assertTrue(intent.getComponent().getShortClassName() + " shows its layout", content.getChildCount() > 0);
        // Keeps calling nextStarted until it returns null, so screens launched by this activity
        // are not left waiting for the next open() or test.
        while (nextStarted() != null) { }
    }

    @Test
    public void everyManifestActivityOpens() throws Exception {
        // The activity list is read from the package manager, so an activity added to the manifest
        // is covered without changing this test.
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // An error no consumer takes would crash the app on a device.
        List<Throwable> uncaught = new ArrayList<>();
        // Installed before the first launch and removed in finally, so errors are collected only
        // while activities are opened here.
        RxJavaPlugins.setErrorHandler(uncaught::add);
        try {
            // Students go first, then staff, and each activity is opened in exactly one of the two
            // passes.
            for (boolean staff : new boolean[]{false, true}) {
                if (staff) {
                    signInStaff("1045", "9876543210");
                } else {
                    signInStudent("19bca001", "asha@2019");
                }
                for (ActivityInfo info : activities) {
                    // The activity is opened in this pass only if its membership in STAFF matches
                    // the kind of user currently signed in.
                    if (STAFF.contains(info.name.substring(info.name.lastIndexOf('.') + 1)) == staff) {
                        for (Intent intent : callersIntents(info.name)) {
                            open(intent);
                        }
                    }
                }
            }
        } finally {
            RxJavaPlugins.reset();
        }
        // Compared as a list, so a failure prints every collected error.
        assertEquals(List.of(), uncaught);
    }

    @Test
    public void staffScreenUnderThePushNoticesStillFillsItsHeader() {
        signInStaff("1045", "9876543210");
        Intent push = new Intent(RuntimeEnvironment.getApplication(), StaffMainActivity.class).putExtra("NotificationActivity", "True");
        // The notices open on top from onCreate, so this screen is created but not drawn.
        StaffMainActivity main = Robolectric.buildActivity(StaffMainActivity.class, push).create().get();
        // The notices activity is started from onCreate itself, before any call to start or
        // resume.
        assertEquals(StaffNotificationActivity.class.getName(), nextStarted().getComponent().getClassName());
        TextView empId = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.textEmpId);
        // The employee ID is filled in later, after the staff details arrive, so the test waits
        // for it instead of reading it at once.
        waitFor("the staff details", () -> empId.getText().length() > 0);
        assertEquals("1045", empId.getText().toString());
    }
}
