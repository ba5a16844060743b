/*
 * Shows push notifications for incoming messages, but only to the audience that matches the login
 * type saved in the "LoginPref" preferences. onMessageReceived reads the text, image URL, target
 * screen and category from the data payload, checks the category against the stored user type,
 * downloads the image with downloadBitmap, and then calls showNotification. showNotification
 * checks the same pairing again and posts a high-importance notification that opens the staff or
 * student home screen. After each student notification, a local "NewBadge" broadcast is sent. The
 * fields are reassigned on every message and keep only the latest values.
 */
package com.zendator.connect.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zendator.connect.R;
import com.zendator.connect.activity.MainActivity;
import com.zendator.connect.activity.StaffMainActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    /**
     * Bitmap from the latest message's image URL, or null when there was no URL or the download or
     * decode failed.
     */
    Bitmap notificationImage;

    /**
     * Reloaded on every message, so a login type changed since the last message takes effect at
     * once.
     */
    SharedPreferences loginPrefs;

    private NotificationManager notificationManager;

    /**
     * Keeps the builder of the most recently posted notification.
     */
    private NotificationCompat.Builder notificationBuilder;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("FirebaseMessageService", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("FirebaseMessageService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // The payload keys read here are "message", "image", "NotificationActivity" and
        // "MessageCategory". A message without a category, such as a notification-only one,
        // reads as "null", which no login type matches.
        String messageBody = remoteMessage.getData().get("message");

        String imageUrl = remoteMessage.getData().get("image");

        String notificationActivity = remoteMessage.getData().get("NotificationActivity");

        String messageCategory = String.valueOf(remoteMessage.getData().get("MessageCategory"));

        loginPrefs = getSharedPreferences("LoginPref",MODE_PRIVATE);

        // "Nothing" is the default for a missing key; together with the empty check below, it
        // means a device with no saved login type never gets a notification.
        String userType = loginPrefs.getString("LoginType","Nothing");

        if (!userType.isEmpty() && !userType.equals("Nothing")) {

            if (userType.equals("Staff")) {

                // Staff see the categories "Staff" and "Both"; any other value, including
                // "Student" and the "null" from a missing key, shows nothing.
                if (messageCategory.equals("Staff") || (!messageCategory.equals("Student") && messageCategory.equals("Both"))) {

                    // The image is fetched before the notification is built, so a slow server
                    // delays the notification; a failed fetch passes null as the image.
                    notificationImage = downloadBitmap(imageUrl);

                    showNotification(messageBody, notificationImage, notificationActivity, messageCategory, userType);
                }
            }

            else if (userType.equals("Student")) {

                // Students see the categories "Student" and "Both". Each branch shows the
                // notification and then sends the badge broadcast.
                if (messageCategory.equals("Student")) {

                notificationImage = downloadBitmap(imageUrl);

                showNotification(messageBody, notificationImage, notificationActivity, messageCategory, userType);

                Intent newBadgeIntent = new Intent("NewBadge");

                newBadgeIntent.putExtra("NewBadge","True");

                // LocalBroadcastManager delivers only inside this app's process, so only receivers
                // registered here for the "NewBadge" action get the "True" extra.
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(newBadgeIntent);

            } else if (!messageCategory.equals("Staff") && messageCategory.equals("Both")) {

                notificationImage = downloadBitmap(imageUrl);

                showNotification(messageBody, notificationImage, notificationActivity, messageCategory, userType);

                Intent newBadgeIntent = new Intent("NewBadge");

                newBadgeIntent.putExtra("NewBadge", "True");

                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(newBadgeIntent);

                    }
                }
            }
        }

        /**
         * Checks the user-type and category pairing again, so a call with a pair that does not
         * match returns without posting anything. Both branches build the same notification; they
         * differ only in the activity that a tap starts.
         */
        private void showNotification(String messageBody, Bitmap image, String notificationActivity, String messageCategory, String userType){
        int sdkVersion = Build.VERSION.SDK_INT;
        // One channel id serves both audiences, so they share the channel's name and importance.
        String CHANNEL_ID = "new";// The id of the channel.
        NotificationCompat.BigPictureStyle bigPictureStyle;
        NotificationCompat.Builder builder;
        Uri soundUri;
        PendingIntent pendingIntent;

        // Tapping the notification opens the home screen matching the login type
        if (userType.equals("Staff")) {

            if (!messageCategory.equals("Staff") && !messageCategory.equals("Both")) {
                return;
            }

            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Intent intent = new Intent(this, StaffMainActivity.class);
            // NEW_TASK is required to start an activity from a service context; CLEAR_TASK removes
            // the existing task so the home screen becomes its root.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("NotificationActivity", notificationActivity);
            // FLAG_IMMUTABLE is mandatory on Android 12 and later. FLAG_ONE_SHOT lets the tap fire
            // only once. Request code 0 is shared by every notification, and FLAG_UPDATE_CURRENT
            // gives the shared intent this message's extras.
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            // Notification channels exist only from API 26; below that, the channel id given to
            // the builder is not used.
            if (sdkVersion >= Build.VERSION_CODES.O) {
                CharSequence name = "Firebase Notification";// The user-visible name of the channel.
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                notificationManager.createNotificationChannel(mChannel);
            }

            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            builder.setLargeIcon(image);
            builder.setSmallIcon(R.drawable.zendator_logo_icon);
            builder.setContentTitle("Example App");
            builder.setContentText(messageBody);
            builder.setSound(soundUri);
            bigPictureStyle = new NotificationCompat.BigPictureStyle();

        } else {

            // && binds tighter than ||, so this reads: not a student, or a category that is
            // neither "Student" nor "Both". For example, "Student" with "Both" gives false ||
            // (true && false), so the method continues.
            if (!userType.equals("Student") || !messageCategory.equals("Student") && !messageCategory.equals("Both")) {
                return;
            }

            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("NotificationActivity", notificationActivity);
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            if (sdkVersion >= Build.VERSION_CODES.O) {
                CharSequence name = "Firebase Notification";// The user-visible name of the channel.
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                notificationManager.createNotificationChannel(mChannel);
            }

            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            builder.setLargeIcon(image);
            builder.setSmallIcon(R.drawable.zendator_logo_icon);
            builder.setContentTitle("Example App");
            builder.setContentText(messageBody);
            builder.setSound(soundUri);
            bigPictureStyle = new NotificationCompat.BigPictureStyle();
        }

        // The same bitmap serves as the large icon and the expanded picture.
        bigPictureStyle.bigPicture(image);
        builder.setStyle(bigPictureStyle);
        // Auto-cancel removes the notification once it is tapped.
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        notificationBuilder = builder;

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Every notification uses id 0, so a new message replaces the one already shown instead of
        // adding another.
        notificationManager.notify(0, notificationBuilder.build());
}

/**
 * Opens the URL, reads the response body and decodes it as an image; decodeStream returns null
 * when the bytes are not an image. Any exception, such as a null or malformed URL or a non-HTTP
 * scheme failing the cast, is printed, and null is returned.
 */
public Bitmap downloadBitmap(String url) {

    try {
        java.net.URL urlConnection = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
        connection.setDoInput(true);
        connection.connect();
        InputStream inputStream = connection.getInputStream();
        return BitmapFactory.decodeStream(inputStream);

    } catch (Exception ex) {
        ex.printStackTrace();
    }
    return null;
}
}
