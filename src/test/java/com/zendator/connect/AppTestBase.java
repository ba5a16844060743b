package com.zendator.connect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendator.connect.activity.LoginActivity;
import com.zendator.connect.activity.MainActivity;
import com.zendator.connect.activity.StaffPreLoginActivity;


import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.UniversityServer;

/**
 * Runs the app under Robolectric against the stand-in server, which is started in this JVM and
 * reset to its seed data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected UniversityServer server;

    @Before
    public void startServer() {
        server = UniversityServer.start();
        server.reset();
        // As on a device, the public Downloads folder lies inside external storage, where the app's
        // FileProvider roots its download notifications. FileProvider keeps that root for the whole
        // run, so the storage is one folder, emptied before each test.
        File storage = new File("target/sdcard").getAbsoluteFile();
        deleteRecursively(storage);
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
    }

    /**
     * Material's SnackbarManager is one per process and outlives a test: a Snackbar an earlier test
     * left showing stays its current one. A Snackbar shown then waits behind it, held only weakly,
     * and a garbage collection meanwhile drops it unseen.
     */
    @Before
    public void forgetEarlierSnackbars() throws ReflectiveOperationException {
        Class<?> manager = Class.forName("com.google.android.material.snackbar.SnackbarManager");
        Method getInstance = manager.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        for (String record : new String[]{"currentSnackbar", "nextSnackbar"}) {
            Field field = manager.getDeclaredField(record);
            field.setAccessible(true);
            field.set(getInstance.invoke(null), null);
        }
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /** Lets the main looper run, 50 ms of its clock at a time, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity and brings it up as the system would. */
    protected static Activity follow() {
        Intent[] next = new Intent[1];
        waitFor("an activity to start", () -> (next[0] = nextStarted()) != null);
        return launch(next[0]);
    }

    /** Waits until notification 0 reads the text; a download service posts its last one after its broadcast. */
    protected static void waitForNotification(String text) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the notification " + text, () -> {
            Notification shown = shadowOf(manager).getNotification(0);
            return shown != null && text.equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        });
    }

    /** Signs a seed student in through the login screen; returns the intent it starts (MainActivity). */
    protected static Intent signInStudent(String username, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.txtUsername, username);
        type(login, R.id.txtPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        Intent[] next = new Intent[1];
        waitFor("the student login", () -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** Signs a seed staff member in through the two login screens; returns the intent it starts. */
    protected Intent signInStaff(String empid, String mobile) {
        Activity pre = Robolectric.buildActivity(StaffPreLoginActivity.class).setup().get();
        type(pre, R.id.txtUsername, empid);
        type(pre, R.id.txtMobile, mobile);
        pre.findViewById(R.id.btnProceed).performClick();
        Activity otp = follow();
        type(otp, R.id.pin_view, server.lastOtp(mobile));
        otp.findViewById(R.id.btnLogin).performClick();
        Intent[] next = new Intent[1];
        waitFor("the staff login", () -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The tab the student home shows. */
    protected static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** Takes the device off the network. */
    protected static void offline() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The text of the Snackbar the screen shows, or null. */
    protected static String snackbar(Activity screen) {
        TextView bar = screen.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return bar == null ? null : bar.getText().toString();
    }

    /** Pulls the list down, as the user does: the layout calls its refresh listener. */
    protected static void pull(SwipeRefreshLayout layout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
