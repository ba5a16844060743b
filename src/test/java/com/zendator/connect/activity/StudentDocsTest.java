/*
 * Checks the student's documents screen. It covers reaching StuDocActivity from the drawer, the
 * columns it fills from the server's docs, and search by uploader. It also follows a download
 * through the storage permission and DownloadDocNotificationService to a file in Downloads, a
 * toast and a notification. Other cases are a listing the server never serves, a denied
 * permission, a document withdrawn after listing, and offline. openMyDocuments signs in and waits
 * for the list, and download taps a row's button and answers the permission. downloaded names
 * where a file should land.
 */
package com.zendator.connect.activity;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.zendator.connect.activity.StudentScreens.column;
import static com.zendator.connect.activity.StudentScreens.drawer;
import static com.zendator.connect.activity.StudentScreens.row;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.zendator.connect.AppTestBase;
import com.zendator.connect.R;
import com.zendator.connect.services.DownloadDocNotificationService;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J14: the student's documents, opened from the drawer's My Documents. */
public class StudentDocsTest extends AppTestBase {

    /**
     * The application's shadow holds the started-service queue and the granted permissions that
     * the helpers below read and change.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private StuDocActivity openMyDocuments() {
        // Signs in, opens the student home and picks My Documents. The drawer queues the documents
        // screen's intent, which the next line launches.
        drawer(launch(signInStudent("19bca001", "asha@2019")), R.id.nav_mydocs);
        StuDocActivity docs = (StuDocActivity) launch(nextStarted());
        // The adapter is only set once a listing arrives; the failing-listing test shows it stays
        // null otherwise.
        waitFor("the documents", () -> ((RecyclerView) docs.findViewById(R.id.recycler_view)).getAdapter() != null);
        return docs;
    }

    private static File downloaded(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    /** Taps Download on the document's row and answers the storage permission request. */
    private Intent download(StuDocActivity docs, String file, int answer) {
        // row() lays the list out and finds the row by its file name, so the tap reaches that
        // document's own Download button.
        row(docs.findViewById(R.id.recycler_view), R.id.file_name, file).findViewById(R.id.download_btn).performClick();
        // The tap alone should only ask for write access; no service may start before the answer
        // arrives.
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, shadowOf(docs).getLastRequestedPermission().requestedPermissions);
        assertNull(shadowOf(app).getNextStartedService());
        // The shadow is granted the permission before the callback, so the app's own permission
        // check agrees with a granted answer; a denied answer leaves it ungranted.
        if (answer == PERMISSION_GRANTED) shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Calls the result callback directly, as the system would after the permission dialog,
        // with request code 1.
        docs.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{answer});
        // Returns null when the answer started no service, which is what the denied case asserts.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void myDocumentsListsSearchesAndDownloadsAfterThePermission() throws Exception {
        // JsonParser.parseString accepts this single-quoted form. It adds a third document by a
        // different uploader, so the search has a row to drop.
        server.state().getAsJsonArray("docs").add(JsonParser.parseString("{'aut_id': 4, 'empno': 2071, 'name': 'MEERA NAIR',"
                + " 'batch': 'BCA2019', 'code': 'FEE', 'filename': 'Fee_Circular.txt', 'description': 'Fee circular',"
                + " 'uploaded': '2024-09-10 08:00:00', 'content': ['Fees are due by 30 September.']}"));
        StuDocActivity docs = openMyDocuments();
        RecyclerView list = docs.findViewById(R.id.recycler_view);
        // The two documents already in the server state come first, and the list keeps the
        // server's order.
        assertEquals(List.of("DataStructures_Unit1.pdf", "OOP_Assignment1.txt", "Fee_Circular.txt"), column(list, R.id.file_name));
        assertEquals(List.of("RAVI KUMAR", "RAVI KUMAR", "MEERA NAIR"), column(list, R.id.uploaded_by_right));
        // Upload times are shown reordered from year-month-day to day-month-year, with the time
        // unchanged.
        assertEquals(List.of("15-07-2024 10:30:00", "02-08-2024 15:05:00", "10-09-2024 08:00:00"), column(list, R.id.uploaded_On_right));
        assertEquals(List.of("Unit 1 notes: arrays and linked lists", "Assignment 1, due in two weeks", "Fee circular"),
                column(list, R.id.description_right));

        ((SearchView) docs.findViewById(R.id.mSearch)).setQuery("kumar", false);
        // "kumar" appears in no file name or description, only in the uploader "RAVI KUMAR".
        // Matching is therefore on the uploader and ignores case, leaving two rows.
        waitFor("the search", () -> column(list, R.id.file_name).size() == 2);
        assertEquals(List.of("DataStructures_Unit1.pdf", "OOP_Assignment1.txt"), column(list, R.id.file_name));

        Intent service = download(docs, "OOP_Assignment1.txt", PERMISSION_GRANTED);
        assertEquals(DownloadDocNotificationService.class.getName(), service.getComponent().getClassName());
        // Robolectric doesn't run the service by itself; handleIntent() runs its work on the test
        // thread.
        Robolectric.buildIntentService(DownloadDocNotificationService.class, service).create().handleIntent();
        waitFor("the download", () -> "File download completed. Check [Downloads] Folder".equals(ShadowToast.getTextOfLatestToast()));
        // The saved file holds the document's content from the server state, read back as UTF-8.
        assertEquals("Write a class hierarchy for shapes with area and perimeter.",
                new String(Files.readAllBytes(downloaded("OOP_Assignment1.txt").toPath()), UTF_8));
        waitForNotification("File Download Complete");
    }

    @Test
    public void aListingTheServerKeepsFailingStopsLoadingSoItCanBePulledAgain() {
        signInStudent("19bca001", "asha@2019");
        // With the docs key gone the server can't answer the listing, so every refresh the screen
        // makes fails.
        server.state().remove("docs");
        StuDocActivity docs = (StuDocActivity) launch(new Intent(app, StuDocActivity.class));
        // The progress bar turning INVISIBLE marks the end of the retries; the adapter stays null
        // because no listing ever arrived.
        waitFor("the refreshes to give up", () -> docs.findViewById(R.id.progressbar).getVisibility() == View.INVISIBLE);
        assertNull(((RecyclerView) docs.findViewById(R.id.recycler_view)).getAdapter());
    }

    @Test
    public void downloadsStopOnADeniedPermissionOrAWithdrawnDocumentAndListingsReportNoInternet() {
        StuDocActivity docs = openMyDocuments();
        // On a denied answer no service starts and a toast reports it.
        assertNull(download(docs, "OOP_Assignment1.txt", PERMISSION_DENIED));
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());

        // The staff member withdraws the document after the list was shown.
        server.state().getAsJsonArray("docs").remove(1);
        // The row is still shown from the earlier listing, so the tap works, but the service then
        // finds no document.
        Intent service = download(docs, "OOP_Assignment1.txt", PERMISSION_GRANTED);
        Robolectric.buildIntentService(DownloadDocNotificationService.class, service).create().handleIntent();
        waitFor("the failed download", () -> "Error downloading file... Sorry".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(downloaded("OOP_Assignment1.txt").exists());
        // No notification with id 0 is posted when the download fails.
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0));

        offline();
        StuDocActivity again = (StuDocActivity) launch(new Intent(app, StuDocActivity.class));
        waitFor("the no-internet message", () -> snackbar(again) != null);
        assertEquals("Too slow or No Internet Connection Detected.", snackbar(again));
        // The progress bar is hidden along with the no-internet message.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.progressbar).getVisibility());
    }
}
