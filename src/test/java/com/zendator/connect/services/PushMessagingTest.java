/*
 * Drives the Firebase messaging service with hand-built RemoteMessage bundles, along with the
 * token-refresh service and the FAQ download service. Results are read back through Robolectric's
 * notification, pending-intent and preference shadows. Whether a message is posted depends on its
 * MessageCategory and on who is signed in. Tests that need a user call signInStudent first. The
 * FAQ tests rely on the server state held by the base class.
 */
package com.zendator.connect.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.zendator.connect.AppTestBase;
import com.zendator.connect.R;
import com.zendator.connect.activity.MainActivity;
import com.zendator.connect.fragment.HomeFragment;
import com.zendator.connect.fragment.NotificationsFragment;
import com.zendator.connect.models.Download;
import com.zendator.connect.other.SessionManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Push messages, the token-refresh service and the FAQ download service. */
public class PushMessagingTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager is where posted notifications are looked up, always by id 0 in
     * these tests.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Builds a data message with a fixed text and image, NotificationActivity "True" and the given
     * category. The message is passed straight to the onMessageReceived of a freshly created
     * service instance, without going through Firebase delivery.
     */
    private static void deliver(String category) {
        Bundle data = new Bundle();
        data.putString("message", "Results of semester 2 are out");
        data.putString("image", "https://www.university.example/andr/images/results.png");
        data.putString("NotificationActivity", "True");
        data.putString("MessageCategory", category);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /** J17 */
    @Test
    public void aStudentMessageIsNotifiedBadgedAndOpensTheNotices() {
        // Signing in and launching lands on MainActivity, whose navigation item 3 and startup
        // badge flag must be ready before the badge test begins.
        MainActivity main = (MainActivity) launch(signInStudent("19bca001", "asha@2019"));
        waitFor("the new-items dot", () -> main.<NavigationView>findViewById(R.id.nav_view).getMenu().getItem(3).getActionView() != null);
        waitFor("the first-run badge", () -> app.getSharedPreferences("StartupPref", 0).getBoolean("FirstRunBadge", false));
        // Reading the notices clears the badge; back on the home tab it stays off.
        shown(main).getView().findViewById(R.id.imagebtn2).performClick();
        waitFor("the notices", () -> shown(main) instanceof NotificationsFragment);
        main.onBackPressed();
        waitFor("home", () -> shown(main) instanceof HomeFragment && shown(main).getView() != null);
        View badge = shown(main).getView().findViewById(R.id.badge_notification);
        // The badge must start invisible so that the later VISIBLE check shows the new message
        // turned it on.
        assertEquals(View.INVISIBLE, badge.getVisibility());

        deliver("Student");
        Notification posted = shadowOf(notifications).getNotification(0);
        // The notification text is the message's "message" value.
        assertEquals("Results of semester 2 are out", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
        // Besides showing the badge view, the message must record NewBadge in the startup
        // preferences.
        assertTrue(app.getSharedPreferences("StartupPref", 0).getBoolean("NewBadge", false));

        // Launching the intent saved in the notification's content PendingIntent reproduces a tap.
        // That tap must open MainActivity on the notices tab titled "Notices".
        MainActivity opened = (MainActivity) launch(shadowOf(posted.contentIntent).getSavedIntent());
        waitFor("the notices tab", () -> shown(opened) instanceof NotificationsFragment);
        assertEquals("Notices", opened.getSupportActionBar().getTitle().toString());
    }

    /** A student is shown messages for students and for both, never those for staff; nobody signed in sees none. */
    @Test
    public void aStudentSeesOnlyStudentMessages() {
        signInStudent("19bca001", "asha@2019");
        deliver("Staff");
        // A Staff message while a student is signed in posts nothing, while a Both message is
        // shown.
        assertNull(shadowOf(notifications).getNotification(0));
        deliver("Both");
        assertEquals("Results of semester 2 are out",
                shadowOf(notifications).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        new SessionManager(app).logout();
        // Earlier notifications are cleared so the following null check concerns only the message
        // delivered after logout.
        notifications.cancelAll();
        deliver("Student");
        assertNull(shadowOf(notifications).getNotification(0));
    }

    /** J17: the token-refresh service */
    @Test
    public void theTokenRefreshServiceStoresTheNewToken() throws Exception {
        // The instance id and the refreshed flag are reset first, so both stored values must come
        // from this single onTokenRefresh call.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        app.getSharedPreferences("StartupPref", 0).edit().putBoolean("FirebaseTokenRefreshed", false).commit();
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // The stored FirebaseToken must equal the token Firebase reports afterwards.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), app.getSharedPreferences("StartupPref", 0).getString("FirebaseToken", null));
        assertTrue(app.getSharedPreferences("StartupPref", 0).getBoolean("FirebaseTokenRefreshed", false));
    }

    /** J17: the FAQ download */
    @Test
    public void theFaqServiceDownloadsTheGuide() throws Exception {
        List<Download> progress = new ArrayList<>();
        // Every local broadcast with action "message_progress" contributes its Download extra. The
        // last one received must report 100.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(intent.getParcelableExtra("download"));
            }
        }, new IntentFilter("message_progress"));

        // handleIntent runs the IntentService's work on the test thread, so the file and
        // notification exist once it returns.
        Robolectric.buildIntentService(FaqsDownloadService.class, new Intent(app, FaqsDownloadService.class)).create().handleIntent();
        waitFor("the progress broadcast", () -> !progress.isEmpty());
        assertEquals(100, progress.get(progress.size() - 1).getProgress());
        File guide = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "sdge.pdf");
        // ISO-8859-1 maps each byte to one character, so binary PDF bytes can be searched as text
        // without decoding errors.
        String text = new String(Files.readAllBytes(guide.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF") && text.contains("Student Guide"));
        Notification done = shadowOf(notifications).getNotification(0);
        assertEquals("File Downloaded", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the completion notification must send a VIEW intent for a PDF with a non-empty
        // data URI.
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertFalse(open.getData().toString().isEmpty());
    }

    /** A message with no category, such as a notification-only one, shows nothing and does not crash. */
    @Test
    public void aMessageWithoutACategoryShowsNothing() {
        signInStudent("19bca001", "asha@2019");
        Bundle data = new Bundle();
        // Only a notification body key is set, so the message has no MessageCategory at all.
        data.putString("gcm.notification.body", "Campus closed tomorrow");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        assertNull(shadowOf(notifications).getNotification(0));
    }

    /** A second message, while the first is still untapped, opens with its own extras. */
    @Test
    public void anUntappedNotificationTakesTheNextMessagesExtras() {
        signInStudent("19bca001", "asha@2019");
        // Two messages are delivered back to back, the first with NotificationActivity "False" and
        // the second with "True".
        for (String opens : new String[]{"False", "True"}) {
            Bundle data = new Bundle();
            data.putString("message", "Message " + opens);
            data.putString("NotificationActivity", opens);
            data.putString("MessageCategory", "Student");
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        }
        Notification posted = shadowOf(notifications).getNotification(0);
        // The notification with id 0 must open with the second message's extra "True", not the
        // first message's "False".
        assertEquals("True", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("NotificationActivity"));
    }

    /** The FAQ download ends, without a crash or a file, when the server no longer has the guide. */
    @Test
    public void theFaqServiceEndsWhenTheGuideIsGone() {
        // Removing the guide's entry from the server's pdfs makes the download fail. The service
        // must then leave neither a file nor a notification.
        server.state().getAsJsonObject("pdfs").remove("andr/sdge.pdf");
        Robolectric.buildIntentService(FaqsDownloadService.class, new Intent(app, FaqsDownloadService.class)).create().handleIntent();
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "sdge.pdf").exists());
        assertNull(shadowOf(notifications).getNotification(0));
    }
}
