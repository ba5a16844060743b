/*
 * Downloads the file returned by DirectoryFetchApi.fetchDirectory for the month and year in the
 * intent extras into the public Downloads folder, named by the "filename" extra, and reports
 * progress in notification 0. onHandleIntent prepares the notification state. startDownload copies
 * the session's access token into the static StaffOtpLoginActivity.currentAccessToken and sends
 * the request through Retrofit and RxJava, and handleResponse writes the body out chunk by chunk.
 * On a non-network failure, handleError may call refreshLogin, whose success saves fresh tokens
 * and repeats startDownload. Final failures set the static DetailActivity.downloadComplete flag.
 */
package com.zendator.connect.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.zendator.connect.R;
import com.zendator.connect.activity.DetailActivity;
import com.zendator.connect.activity.StaffOtpLoginActivity;
import com.zendator.connect.models.Token;
import com.zendator.connect.other.DirectoryFetchApi;
import com.zendator.connect.other.LoginTokenApi;
import com.zendator.connect.other.SessionManager;

import app.network.ConnectivityInterceptor;
import app.network.NoInternetException;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class DownloadService extends IntentService {

    /**
     * Counts every failure passed to handleError, network ones too, and is never reset. With the
     * check errorCount < 2, only the first non-network failure refreshes the token and retries,
     * and any later one gives up.
     */
    private int errorCount = 0;
    View rootView;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    SessionManager session;
    String accessToken = null;
    String refreshToken = null;
    /**
     * Read from the extra "filename", all in lower case. It names both the file written to
     * Downloads and the file opened from the completion notice.
     */
    public String fileName;
    /**
     * Kept in fields so that a retry after a token refresh requests the same month and year again.
     */
    private String month;
    private String year;
    public String deviceId;


    public DownloadService() {
        super("DownloadService");
    }

    /**
     * Calls LoginTokenApi.loginWithPassword on the staff API with the stored username, the stored
     * refresh token in the second position, this device's ANDROID_ID, and the fixed values
     * "password" and "true". This Retrofit has no interceptors and decodes the reply with Gson.
     */
    private void refreshLogin() {

        fetchDeviceId();

        session = new SessionManager(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        String username = user.get("username");
        refreshToken = user.get("refresh_token");

        io.reactivex.disposables.CompositeDisposable disposable = new io.reactivex.disposables.CompositeDisposable();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.campus.example/staffapi/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build();

        // The call runs on the io scheduler and the reply arrives on the main thread, so
        // onTokenRefreshed and the startDownload it calls run there.
        disposable.add(retrofit.create(LoginTokenApi.class)
                .loginWithPassword(username, refreshToken, deviceId, "password", "true")
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(token -> onTokenRefreshed(token), error -> handleRefreshError(error)));
    }


    /**
     * Returns the lower-cased text after the last dot, with any query part removed and the rest
     * cut at the first "%" or "/". For example, "March.XLSX" gives "xlsx" and "list.pdf?id=4"
     * gives "pdf", while a name without a dot gives null.
     */
    private String getFileExtension(String mUrl) {
        String extension;

        if (mUrl.indexOf("?") > -1) {
            mUrl = mUrl.substring(0, mUrl.indexOf("?"));
        }
        if (mUrl.lastIndexOf(".") == -1) {
            return null;
        } else {
            extension = mUrl.substring(mUrl.lastIndexOf(".") + 1);
            if (extension.indexOf("%") > -1) {
                extension = extension.substring(0, extension.indexOf("%"));
            }
            if (extension.indexOf("/") > -1) {
                extension = extension.substring(0, extension.indexOf("/"));
            }
            return extension.toLowerCase();

        }
    }


    /**
     * A refresh failure is only logged. handleError is not called again, so the download stops
     * without a Toast and notification 0 stays up.
     */
    private void handleRefreshError(Throwable error) {
        Log.d("DownloadService", "handleRefreshError: " + error);
    }


    private void onTokenRefreshed(Token login) {

        // Reading the fields of a null Token throws inside this try, and the method then returns
        // without retrying.
        try {
            accessToken = login.getAccess_token();
            refreshToken = login.getRefresh_token();
        } catch (Exception w) {
            return;
        }

        if (accessToken != null) {

            String username = session.getUserDetails().get("username");
            // Saves the new tokens in the session with the access token prefixed by "bearer ",
            // then repeats startDownload with the month and year still held in fields.
            session.createLoginSession(username, "bearer " + accessToken, refreshToken);

            startDownload();

        }


    }

    /**
     * Every call, retries included, builds a new OkHttp client and Retrofit instance and requests
     * the file for the stored month and year. The body goes to handleResponse and any failure to
     * handleError.
     */
    private void startDownload() {
        session = new SessionManager(this);

        session.redirectToLogin();

        // The token lives in the static StaffOtpLoginActivity.currentAccessToken. The interceptor reads
        // it on each request, so any other writer of that field changes the header this client
        // sends.
        StaffOtpLoginActivity.currentAccessToken = session.getUserDetails().get("access_token");


        // If the session holds no access token, no request is sent and the "Downloading File"
        // notification stays up.
        if (StaffOtpLoginActivity.currentAccessToken != null) {

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // The connect and read phases each wait up to 120 seconds before the request fails.
            clientBuilder.connectTimeout(120, TimeUnit.SECONDS);
            clientBuilder.readTimeout(120, TimeUnit.SECONDS);
            clientBuilder.addInterceptor(new ConnectivityInterceptor(DownloadService.this));
            clientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request.Builder ongoing = chain.request().newBuilder();
                    ongoing.header("Authorization", StaffOtpLoginActivity.currentAccessToken);
                    return chain.proceed(ongoing.build());
                }
            });


            io.reactivex.disposables.CompositeDisposable disposable = new io.reactivex.disposables.CompositeDisposable();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://www.campus.example/studentapi/api/data/")
                    .client(clientBuilder.build())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            // The request starts on a new thread, and handleResponse or handleError then runs on
            // the computation scheduler, so writing the file never happens on the main thread.
            disposable.add(retrofit.create(DirectoryFetchApi.class)
                    .fetchDirectory(month, year)
                    .observeOn(io.reactivex.schedulers.Schedulers.computation())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .subscribe(this::handleResponse, this::handleError));


        }

    }

    /**
     * Runs inside handleResponse's try block, so if FileProvider or the notification code throws,
     * the catch there deletes the finished file. The tap action opens the file with a MIME type
     * taken from its extension.
     */
    private void showDownloadComplete(boolean downloadComplete, final String filename) {


        final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsoluteFile(), filename);

        String extension = getFileExtension(filename);

        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String mimeType = mime.getMimeTypeFromExtension(extension);


        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        // The file must lie under a path configured for the "<package>.provider" FileProvider;
        // otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(
                getApplicationContext(),
                getApplicationContext().getPackageName() + ".provider", file);

        intent.setDataAndType(uri, mimeType);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent for request code 0 before
        // creating this one. FLAG_IMMUTABLE stops the receiving app from changing its intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Tells local "progress_update" receivers whether any bytes were written; an empty body
        // reports false.
        sendProgressBroadcast(downloadComplete);

        notificationManager.cancel(0);


        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        // setProgress(0, 0, false) takes the progress bar off the notification.
        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setContentText("File Download Complete");
        notificationBuilder.setContentIntent(pendingIntent);

        notificationManager.notify(0, notificationBuilder.build());
    }

    private void sendProgressBroadcast(boolean downloadComplete) {

        Intent intent = new Intent("progress_update");
        intent.putExtra("downloadComplete", downloadComplete);
        Log.d("TOAST", "sendProgressUpdate: Broadcast SENT");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * Re-posts notification 0 with a determinate bar out of 100 after every chunk that
     * handleResponse reads.
     */
    private void updateProgress(int currentProgress) {

        notificationBuilder.setProgress(100, currentProgress, false);
        notificationBuilder.setContentText("Downloaded: " + currentProgress + "%");
        notificationManager.notify(0, notificationBuilder.build());

    }


    /**
     * Stores this device's ANDROID_ID, which refreshLogin sends with the token request.
     */
    public void fetchDeviceId() {

        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

    }


    /**
     * Runs on the computation thread chosen in startDownload, so Toasts and the notification
     * cancel are posted to the main looper. Both ending paths set DetailActivity.downloadComplete
     * to true and clear notification 0.
     */
    public void handleError(Throwable error) {
        Log.d("DownloadService", "run: " + error);
        errorCount++;
        // A NoInternetException ends the download immediately and is never retried.
        if (error instanceof NoInternetException) {
            try {
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast.makeText(getApplicationContext(), "Too slow or No Internet Connection Detected.", Toast.LENGTH_LONG).show();
                    DetailActivity.downloadComplete = true;
                    notificationManager.cancel(0);
                });
            } catch (Exception w) {
                Log.d("DownloadService", "handleError: Something went wrong");
            }
        } else if (errorCount < 2) {
            // Refresh the token and retry the download
            refreshLogin();
        } else {
            Log.d("DownloadService", "handleError: RefreshLogin Error after 2 retries.");
            Log.d("DownloadService", "Refresh LoginError");
            // Reached on the second non-network failure or any later one. The Toast text is the
            // same whatever the cause.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "File Not Found. Sorry...", Toast.LENGTH_LONG).show();
                    Log.d("DownloadService", "run: " + String.valueOf(error));
                    DetailActivity.downloadComplete = true;
                    notificationManager.cancel(0);
                }
            });
        }

    }


    /**
     * Copies the body into Downloads in 4,096-byte reads from an 8,192-byte buffered stream and
     * updates the notification per chunk. The streams are closed on the normal path and in the
     * catch.
     */
    public void handleResponse(ResponseBody response) {

        InputStream is = null;
        File file = null;
        OutputStream output = null;
        try {

            byte[] fileReader = new byte[4096];

            long fileSize = response.contentLength();
            is = new BufferedInputStream(response.byteStream(), 8192);
            // FileOutputStream replaces any existing file with this name in Downloads.
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsoluteFile(), fileName);
            output = new FileOutputStream(file);

            long total = 0;

            int count;

            boolean downloadComplete = false;

            while ((count = is.read(fileReader)) != -1) {

                total += count;
                // Gives the percentage of the declared length. For example, 1,500 of 6,000 bytes
                // gives 25, and 4,000 of 6,000 gives 66 because the cast drops the .67.
                int progress = (int) (((double) (total * 100) / (double) fileSize));
                // A body of unknown length (-1) shows 0% rather than a negative percentage.
                if (fileSize < 0) {
                    progress = 0;
                }
                updateProgress(progress);
                output.write(fileReader, 0, count);
                // Set after the first chunk, so only an empty body leaves it false.
                downloadComplete = true;
            }

            showDownloadComplete(downloadComplete, fileName);

            output.flush();
            output.close();
            is.close();


        } catch (Exception e) {
            // A read or write failure closes the streams, drops the partial file and ends like a
            // failed download.
            Log.d("DownloadService", "handleResponse: Something went wrong in Download Notification Service: " + e);
            // The partial file is deleted only when the output stream had been opened.
            try {
                if (output != null) {
                    output.close();
                    file.delete();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException ignored) {
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                Toast.makeText(getApplicationContext(), "File Not Found. Sorry...", Toast.LENGTH_LONG).show();
                DetailActivity.downloadComplete = true;
                notificationManager.cancel(0);
            });
        }

    }


    /**
     * Runs on the service's worker thread and returns as soon as the request is subscribed. The
     * notification manager and builder set here must exist first, because every later callback
     * uses them.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        fileName = intent.getStringExtra("filename");
        month = intent.getStringExtra("month");
        year = intent.getStringExtra("year");

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android 8.0. IMPORTANCE_LOW keeps the notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //* Create or update.
            NotificationChannel channel = new NotificationChannel("id",
                    "Campus",
                    NotificationManager.IMPORTANCE_LOW);

            channel.setDescription("Campus Portal");
            channel.enableLights(false);
            notificationManager.createNotificationChannel(channel);

        }


        // Channel "id" is the same channel id the document download service creates, here
        // registered with the name "Campus".
        notificationBuilder = new NotificationCompat.Builder(this, "id");

        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("Download")
                .setContentText("Downloading File")
                .setDefaults(0)
                .setAutoCancel(true);


        // Posted under id 0, the id every download service in this package uses, so another
        // download replaces this notification.
        notificationManager.notify(0, notificationBuilder.build());

        startDownload();

    }

    //  Cancel notification after app has been swiped away.
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        notificationManager.cancel(0);

    }
}
