/*
 * Downloads the file returned by DocsDownloadApi.downloadDocs for the id in the "aut_id" extra
 * into the public Downloads folder, naming it from the "fileName" extra, and shows a progress
 * notification that becomes a tap-to-open completion notice. onHandleIntent sets up the
 * notification manager, channel and builder that every later step writes to, then startDownload
 * sends the authorised request through Retrofit and RxJava. handleResponse streams the body to
 * disk and updates notification 0 after each chunk. handleError either gives up or calls
 * refreshLogin, whose success stores new tokens and runs startDownload again with the saved autId.
 * Failure paths set the static StuDocAdapter.downloadComplete flag.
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
import com.zendator.connect.models.Token;
import com.zendator.connect.other.DocsDownloadApi;
import com.zendator.connect.other.RefreshTokenApi;
import com.zendator.connect.other.SessionManager;

import app.adapter.StuDocAdapter;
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

public class DownloadDocNotificationService extends IntentService {

    /**
     * Counts every failure passed to handleError, network ones included, and is never reset, so an
     * earlier network error also uses up part of the retry limit.
     */
    private int errorCount = 0;
    View rootView;
    /**
     * Filled from the extras "fileName" and "aut_id" in onHandleIntent. autId is kept because
     * onTokenRefreshed restarts the download without being handed the id.
     */
    public String fileName;
    public int autId;
    public String deviceId;
    /**
     * Both come from the refresh reply in onTokenRefreshed. refreshToken is first loaded from the
     * session in refreshLogin so that it can be sent with the request.
     */
    String newAccessToken = null;
    String refreshToken = null;


    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    SessionManager session;
    /**
     * The Authorization interceptor reads this field when each request is sent, not when the
     * client is built, and uses its value unchanged as the header.
     */
    String authHeader;


    public DownloadDocNotificationService() {
        super("Service");
    }

    /**
     * Asks RefreshTokenApi for new tokens, sending the stored username and refresh token, this
     * device's ANDROID_ID and the fixed values "password" and "true". It needs no access token, so
     * this Retrofit has no interceptors, and it decodes the reply into a Token with Gson.
     */
    private void refreshLogin() {

        fetchDeviceId();

        session = new SessionManager(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        String username = user.get("username");
        refreshToken = user.get("refresh_token");

        io.reactivex.disposables.CompositeDisposable disposable = new io.reactivex.disposables.CompositeDisposable();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.campus.example/studentapi/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build();

        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // onTokenRefreshed and the startDownload it calls run there. startDownload moves its own
        // request off that thread again.
        disposable.add(retrofit.create(RefreshTokenApi.class)
                .refreshToken(username, refreshToken, deviceId, "password", "true")
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(token -> onTokenRefreshed(token), error -> handleRefreshError(error)));
    }


    /**
     * Takes the text after the last dot once any query part is cut off, trims it at the first "%"
     * or "/", and lower-cases it. For example, "Report.PDF?v=2" gives "pdf", "notes.txt%20copy"
     * gives "txt", and "dir.v2/file" gives "v2" because the last dot sits in the folder name.
     */
    private String getFileExtension(String mUrl) {
        String extension;

        if (mUrl.indexOf("?") > -1) {
            mUrl = mUrl.substring(0, mUrl.indexOf("?"));
        }
        // A name with no dot, such as "README", has no extension and yields null.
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
     * A failed refresh is only logged: handleError is not called, nothing is retried, and
     * notification 0 stays as it was.
     */
    private void handleRefreshError(Throwable error) {
        Log.i("RefreshLogin", "handleError: " + error);
    }


    private void onTokenRefreshed(Token login) {

        // A null Token ends up here as a NullPointerException, which stops the retry without any
        // message or notification change.
        try {
            newAccessToken = login.getAccess_token();
            refreshToken = login.getRefresh_token();
        } catch (Exception w) {
            return;
        }

        if (newAccessToken != null) {

            String username = session.getUserDetails().get("username");
            // Saves the new tokens in the session, with "bearer " put before the access token, and
            // then starts the download again with the saved autId.
            session.createLoginSession(username, "bearer " + newAccessToken, refreshToken);

            startDownload(autId);

        }


    }


    /**
     * Finishes a download. It builds a tap action that opens the saved file with the MIME type
     * guessed from its extension, broadcasts the outcome, and turns notification 0 into a
     * completion notice.
     */
    private void showDownloadComplete(boolean downloadComplete, final String filename) {


        // This must point at the same file handleResponse wrote, so both build it from the
        // Downloads folder and the same name.
        final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsoluteFile(), filename);

        String extension = getFileExtension(filename);

        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String mimeType = mime.getMimeTypeFromExtension(extension);


        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        // FileProvider only serves files under the paths set up for the authority
        // "<package>.provider". A file outside them makes getUriForFile throw
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(
                getApplicationContext(),
                getApplicationContext().getPackageName() + ".provider", file);

        intent.setDataAndType(uri, mimeType);
        // Lets the app that handles the intent read the content URI without needing storage
        // permission of its own.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // FLAG_CANCEL_CURRENT first cancels any earlier matching PendingIntent with request code
        // 0, so only the newest completion notice keeps a working tap action.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        sendProgressBroadcast(downloadComplete);

        // Cancelling first and then posting under the same id 0 replaces the progress notification
        // rather than updating it in place.
        notificationManager.cancel(0);

        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        // A max and progress of zero with indeterminate off removes the progress bar from the
        // notification.
        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setContentText("File Download Complete");
        notificationBuilder.setContentIntent(pendingIntent);

        notificationManager.notify(0, notificationBuilder.build());
    }


    /**
     * The "progress_update" broadcast reaches only receivers registered with LocalBroadcastManager
     * in this app process.
     */
    private void sendProgressBroadcast(boolean downloadComplete) {

        Intent intent = new Intent("progress_update");
        intent.putExtra("downloadComplete", downloadComplete);
        Log.d("TOAST", "sendProgressUpdate: Broadcast SENT");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * Called once per 4,096-byte chunk from handleResponse, so a large file re-posts notification
     * 0 many times.
     */
    private void updateProgress(int currentProgress) {

        notificationBuilder.setProgress(100, currentProgress, false);
        notificationBuilder.setContentText("Downloaded: " + currentProgress + "%");
        notificationManager.notify(0, notificationBuilder.build());

    }


    /**
     * The ANDROID_ID read here is sent as the device id with the token refresh.
     */
    public void fetchDeviceId() {

        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

    }


    /**
     * Receives every failure of the download request on the computation thread chosen in
     * startDownload. For that reason each Toast and notification change is posted to the main
     * looper instead of run here. Both ending paths set StuDocAdapter.downloadComplete to true and
     * remove notification 0.
     */
    public void handleError(Throwable error) {

        // With the limit at 3, the first and second non-network errors refresh and retry, and the
        // third gives up. Network errors do not retry; they end the download at once.
        errorCount++;
        // A NoInternetException ends the download at once and never triggers a token refresh.
        if (error instanceof NoInternetException) {
            try {
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast.makeText(getApplicationContext(), "Too slow or No Internet Connection Detected.", Toast.LENGTH_SHORT).show();
                    StuDocAdapter.downloadComplete = true;
                    notificationManager.cancel(0);
                });
            } catch (Exception w) {
                Log.d("StudentDocViewAdapter", "handleError: Something went wrong");
            }
        } else if (errorCount < 3) {
            // Refresh the token and retry the download
            refreshLogin();
        } else {
            Log.d("StudentDocViewAdapter", "handleError: RefreshLogin Error after 2 retries.");
            Log.d("StudentDocViewActivity", "Refresh LoginError");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "Error downloading file... Sorry", Toast.LENGTH_SHORT).show();
                    Log.d("DownloadServiceDoc", "run: " + error.toString());
                    StuDocAdapter.downloadComplete = true;
                    notificationManager.cancel(0);
                }
            });
        }

    }


    /**
     * Streams the response body into the Downloads folder, reading up to 4,096 bytes at a time
     * through an 8,192-byte buffered stream, and updates the notification after every chunk. The
     * streams are closed here on both the normal path and the failure path.
     */
    public void handleResponse(ResponseBody response) {

        InputStream is = null;
        File file = null;
        OutputStream output = null;
        try {

            byte[] fileReader = new byte[4096];

            long fileSize = response.contentLength();
            is = new BufferedInputStream(response.byteStream(), 8192);
            // FileOutputStream truncates an existing file of the same name, so a repeat download
            // overwrites the earlier copy.
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsoluteFile(), fileName);
            output = new FileOutputStream(file);

            long total = 0;

            int count;

            boolean downloadComplete = false;

            while ((count = is.read(fileReader)) != -1) {

                total += count;
                // Gives the percent of the reported length read so far, in double arithmetic.
                // After 2,048 of 8,192 bytes it is 25; after 6,000 of 8,192 it is 73, because the
                // cast drops the .24.
                int progress = (int) (((double) (total * 100) / (double) fileSize));
                // A body of unknown length (-1) shows 0% rather than a negative percentage.
                if (fileSize < 0) {
                    progress = 0;
                }
                updateProgress(progress);
                output.write(fileReader, 0, count);
                // Becomes true once any chunk has been read. An empty body therefore still reaches
                // showDownloadComplete but broadcasts downloadComplete as false.
                downloadComplete = true;
            }

            // Any exception thrown while building the completion notice, such as FileProvider
            // rejecting the path, lands in the catch below and deletes the file that was just
            // written.
            showDownloadComplete(downloadComplete, fileName);

            output.flush();
            output.close();
            is.close();


        } catch (Exception e) {
            // A read or write failure closes the streams, drops the partial file and ends like a
            // failed download.
            Log.d("StudentDocViewActivity", "handleResponse: Something went wrong in Download Notification Service: " + e);
            // The file is deleted only when the output stream had been opened. If the failure came
            // earlier, nothing was created to remove.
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
                Toast.makeText(getApplicationContext(), "Error downloading file... Sorry", Toast.LENGTH_SHORT).show();
                StuDocAdapter.downloadComplete = true;
                notificationManager.cancel(0);
            });
        }

    }

    /**
     * Builds a fresh OkHttp client and Retrofit instance on every call, retries included, and
     * requests the file for aut_id. The body goes to handleResponse and any failure goes to
     * handleError.
     */
    public void startDownload(int aut_id) {

        session = new SessionManager(getApplicationContext());
        session.redirectToLogin();


        //Get user data from session
        final HashMap<String, String> creds = session.getUserDetails();
        authHeader = creds.get("access_token");

        // Without a stored access token no request is made, and notification 0 keeps showing
        // "Downloading File".
        if (authHeader != null) {

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.addInterceptor(new ConnectivityInterceptor(getApplicationContext()));
            clientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request.Builder ongoing = chain.request().newBuilder();
                    // add our preemptive Authorization Header
                    ongoing.header("Authorization", authHeader);
                    return chain.proceed(ongoing.build());
                }
            });


            io.reactivex.disposables.CompositeDisposable disposable = new io.reactivex.disposables.CompositeDisposable();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://www.campus.example/studentapi/api/data/")
                    .client(clientBuilder.build())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            // subscribeOn starts the request on a new thread and observeOn moves handleResponse
            // and handleError to the computation scheduler. The file is therefore written off the
            // main thread even when a retry starts this from there.
            disposable.add(retrofit.create(DocsDownloadApi.class)
                    .downloadDocs(aut_id)
                    .observeOn(io.reactivex.schedulers.Schedulers.computation())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .subscribe(this::handleResponse, this::handleError));

            Log.d("FileNameDoc", "onHandleIntent:" + fileName + ";" + aut_id);

        }

    }


    /**
     * Runs on the IntentService worker thread and returns as soon as the request is subscribed,
     * while the download goes on in RxJava threads. The notification manager and builder must be
     * set before startDownload, because every callback uses them. A missing "aut_id" extra gives
     * 0.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        fileName = intent.getStringExtra("fileName");
        autId = intent.getIntExtra("aut_id", 0);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // Notification channels exist only from Android 8.0. IMPORTANCE_LOW posts the notification
        // without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //* Create or update.
            NotificationChannel channel = new NotificationChannel("id",
                    "an",
                    NotificationManager.IMPORTANCE_LOW);

            channel.setDescription("Campus Portal");
            channel.enableLights(false);
            notificationManager.createNotificationChannel(channel);

        }


        // The builder is one shared object: updateProgress changes its bar and text, and
        // showDownloadComplete swaps its icon and adds the tap action, each re-posting under id 0.
        notificationBuilder = new NotificationCompat.Builder(this, "id");

        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("Download")
                .setContentText("Downloading File")
                .setDefaults(0)
                .setAutoCancel(true);


        // Id 0 is also used by the other download services in this package, so their notifications
        // replace one another.
        notificationManager.notify(0, notificationBuilder.build());

        startDownload(autId);


    }


    //  Cancel notification after app has been swiped away.
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        notificationManager.cancel(0);

    }
}
