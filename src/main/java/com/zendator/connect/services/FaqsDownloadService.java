/*
 * Downloads one fixed PDF from a hard-coded address into the public Downloads folder as
 * "sdge.pdf", while showing a notification whose tap opens that file. onHandleIntent builds the
 * view intent and the notification, then fetchFile runs the Retrofit call synchronously on the
 * service's worker thread and hands the body to downloadFile. downloadFile streams the bytes to
 * disk and, on passing each one-second mark, sends a Download both as a "message_progress" local
 * broadcast and as notification text. notifyDownloadComplete sends a final progress of 100.
 * totalFileSize is shared between the copy loop and the notification text.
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
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendator.connect.R;
import com.zendator.connect.models.Download;
import com.zendator.connect.other.PdfDownloadApi;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FaqsDownloadService extends IntentService {


    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Total size in whole megabytes. downloadFile sets it and updateProgress reads it for the "x/y
     * MB" text.
     */
    private int totalFileSize;


    public FaqsDownloadService() {
        super("FaqsDownloadService");
    }


    /**
     * Copies the body to Downloads/sdge.pdf in 4,096-byte reads. An IOException propagates to
     * fetchFile, which shows its message.
     */
    private void downloadFile(ResponseBody body) throws IOException {

        byte[] fileReader = new byte[4096];

        long fileSize = body.contentLength();

        InputStream is = new BufferedInputStream(body.byteStream(), 8192);
        // The name is fixed, so each download overwrites the previous copy.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "sdge.pdf");
        OutputStream output = new FileOutputStream(file);

        long total = 0;
        long startTime = System.currentTimeMillis();
        int timeCount = 1;
        int progress;
        int currentFileSize;
        int count;

        while ((count = is.read(fileReader)) != -1) {

            total += count;
            // Whole megabytes by truncation: 5,767,168 bytes is 5.5 MB and becomes 5, and an
            // unknown length of -1 becomes 0.
            totalFileSize = (int) (fileSize / (Math.pow(1024, 2)));
            // Rounded, not truncated: 3,774,873 bytes (3.6 MB) reads as 4.
            double current = Math.round(total / (Math.pow(1024, 2)));

            // Long division of the percentage: 524,288 of 2,097,152 bytes gives 25.
            progress = (int) ((total * 100) / fileSize);
            // A body of unknown length (-1) reports 0 rather than a negative percentage.
            if (fileSize < 0) {
                progress = 0;
            }

            long currentTime = System.currentTimeMillis() - startTime;

            // A Download is built for every chunk but only reaches listeners when the one-second
            // check passes.
            Download download = new Download();
            download.setTotalFileSize(totalFileSize);

            // Report progress at most once per second
            if (currentTime > 1000 * timeCount) {

                currentFileSize = (int) current;
                download.setCurrentFileSize(currentFileSize);
                download.setProgress(progress);
                updateProgress(download);
                // timeCount advances one mark per report. If a stall makes elapsed time jump from
                // 1,200 to 3,500 ms, the next two chunks both report, for the 2,000 and 3,000 ms
                // marks.
                timeCount++;
            }

            output.write(fileReader, 0, count);
        }

        // Announces completion once read returns -1, before the streams are flushed and closed.
        notifyDownloadComplete();

        output.flush();
        output.close();
        is.close();

    }

    /**
     * Runs the call synchronously on the IntentService worker thread, so onHandleIntent waits here
     * until the file is written or the call fails. Any IOException, including the one raised for
     * an error status, shows its message in a Toast and removes notification 0.
     */
    private void fetchFile() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://www.campus-edu.example/andr/")
                .build();

        PdfDownloadApi fileDownloadService = retrofit.create(PdfDownloadApi.class);

        Call<ResponseBody> call = fileDownloadService.downloadSdgePdf();

        try {
            retrofit2.Response<ResponseBody> response = call.execute();
            // An error status such as 404 has no body; it is reported like any other failure.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            ResponseBody body = response.body();
            downloadFile(body);
        } catch (
                IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            notificationManager.cancel(0);
        }
    }



    private void notifyDownloadComplete() {

        Download download = new Download();
        // Only progress is set to 100, so the other Download fields keep their defaults in this
        // final broadcast.
        download.setProgress(100);

        broadcastProgress(download);

        notificationManager.cancel(0);

        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setContentText("File Downloaded");
        notificationManager.notify(0, notificationBuilder.build());

    }


    private void broadcastProgress(Download download) {
        // Receivers of "message_progress" read the Download from the "download" extra, which
        // requires Download to be a type an Intent extra accepts.
        Intent intent = new Intent("message_progress");
        intent.putExtra("download", download);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    private void updateProgress(Download download) {

        broadcastProgress(download);

        notificationBuilder.setProgress(100, download.getProgress(), false);
        // Shows the rounded megabytes read over the whole megabytes of totalFileSize, for example
        // "4/5 MB".
        notificationBuilder.setContentText("Downloading file " + download.getCurrentFileSize() + "/" + totalFileSize + " MB");
        notificationManager.notify(0, notificationBuilder.build());


    }


    /**
     * Creates the tap action before downloading, so the notification opens Downloads/sdge.pdf as
     * "application/pdf" from its first post.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        Intent viewIntent = new Intent();
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "sdge.pdf");
        viewIntent.setAction(android.content.Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(
                getApplicationContext(),
                getApplicationContext().getPackageName() + ".provider", file);
        viewIntent.setDataAndType(uri , "application/pdf");
        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, viewIntent, PendingIntent.FLAG_IMMUTABLE);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //* Create or update.
            NotificationChannel channel = new NotificationChannel("default",
                    "Channel name",
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);

        }


        notificationBuilder = new NotificationCompat.Builder(this, "default");
        notificationBuilder.setSmallIcon(R.drawable.ic_download)
                .setContentTitle("Download")
                .setContentText("Downloading File")
                .setContentIntent(pIntent)
                .setAutoCancel(true)
                .setColor(getResources().getColor(R.color.notification_color));

        notificationManager.notify(0, notificationBuilder.build());

        // setDefaults(0) affects only notifications built after this line, that is, the progress
        // and completion updates.
        notificationBuilder.setDefaults(0);
        fetchFile();
        // Shown only after fetchFile returns, because that call blocks until the download ends.
        Toast.makeText(getApplicationContext(),"Downloading...",Toast.LENGTH_SHORT).show();
    }

    //  Cancel notification after app has been swiped away.
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        notificationManager.cancel(0);

    }
}
