/*
 * Walks a staff member through the salary info screen: accepting the disclaimer, choosing a month
 * in YearMonthPickerDialog, pressing download, then running the DownloadService intent that the
 * click started. A successful run writes a PDF to the public Downloads folder and posts a
 * completion notification. The other tests cover pressing download with no month chosen, storage
 * denied for good, a month with no slip, no network, and a file path blocked by a folder. The
 * helpers are used in order: salaryInfo, then pickMonth, then download.
 */
package com.zendator.connect.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zendator.connect.R;
import com.zendator.connect.other.SessionManager;
import com.zendator.connect.services.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import yearmonth.picker.YearMonthPickerDialog;

/** J22: the salary slip screen and its download service. */
public class SalarySlipTest extends StaffTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void grantStorage() {
        // Write access to storage is granted before every test; the permission test revokes it
        // itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static File downloads() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /** Opens Salary Info from the staff home and agrees to the disclaimer. */
    private Activity salaryInfo() {
        // Signs in staff member 1045; the fifth home button leads to the salary screen.
        Activity home = staffHome("1045", "9876543210");
        home.findViewById(R.id.imagebtn5).performClick();
        Activity detail = follow();
        androidx.appcompat.app.AlertDialog disclaimer = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) disclaimer.findViewById(android.R.id.message)).getText().toString()
                .startsWith("The documents/ files downloaded from this app is for informational purpose only"));
        // The download button stays disabled while the disclaimer is open and is enabled only
        // after the positive button is pressed.
        assertFalse(detail.findViewById(R.id.downloadbtn).isEnabled());
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the download button", () -> detail.findViewById(R.id.downloadbtn).isEnabled());
        return detail;
    }

    /** Turns a picker wheel as a user would, which tells its listener. */
    private static void turn(NumberPicker picker, int value) {
        // NumberPicker.setValue does not notify its OnValueChangeListener. The listener is
        // therefore called by hand with the old and new values, as a user's scroll would do.
        int old = picker.getValue();
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    /** Picks a month (0-11) and year in the picker dialog fragment the month button shows. */
    private void pickMonth(Activity detail, int month, int year) {
        TextView shown = detail.findViewById(R.id.textViewMonthYear);
        ((ViewGroup) shown.getParent()).getChildAt(0).performClick();
        waitFor("the month picker", () -> ShadowDialog.getLatestDialog() instanceof YearMonthPickerDialog);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based. For example, 5 is shown as "Jun - 2024" and later sent to the
        // service as "6".
        turn(picker.findViewById(R.id.np__month), month);
        turn(picker.findViewById(R.id.np__year), year);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The label is filled only after the dialog's positive button is handled, so a non-empty
        // label marks the pick as done.
        waitFor("the chosen month", () -> !shown.getText().toString().isEmpty());
    }

    /** Clicks download and runs the service it starts. */
    private Intent download(Activity detail) {
        detail.findViewById(R.id.downloadbtn).performClick();
        // The click must have started DownloadService; handleIntent then runs that exact intent
        // synchronously.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(DownloadService.class, started).create().handleIntent();
        return started;
    }

    @Test
    public void theChosenMonthsSlipIsDownloadedToDownloads() throws IOException {
        Activity detail = salaryInfo();
        pickMonth(detail, 5, 2024);
        assertEquals("Jun - 2024", text(detail, R.id.textViewMonthYear));

        Intent started = download(detail);
        // The service receives month and year as strings, with the month one-based.
        assertEquals("6", started.getStringExtra("month"));
        assertEquals("2024", started.getStringExtra("year"));
        // The download button is still disabled after the service has run.
        assertFalse(detail.findViewById(R.id.downloadbtn).isEnabled());
        waitFor("the completion toast", () -> "File download completed. Check [Downloads] Folder".equals(ShadowToast.getTextOfLatestToast()));

        // The slip's file name ends in the year and month as six digits. For example, 2024 and
        // June give 202406.
        File slip = new File(downloads(), "C003-SP-1045^202406.pdf");
        String pdf = new String(Files.readAllBytes(slip.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.contains("(Salary Slip - June 2024)"));
        // A PDF string literal escapes parentheses with backslashes, so the Java text \\( matches
        // \( in the file.
        assertTrue(pdf.contains("(Employee: Ravi Kumar \\(1045\\))"));
        assertTrue(pdf.contains("(Net pay: 61320.00)"));
        waitForNotification("File Download Complete");
    }

    @Test
    public void downloadBeforeChoosingAMonthOpensThePickerInstead() {
        Activity detail = salaryInfo();
        detail.findViewById(R.id.downloadbtn).performClick();
        // With no month chosen, the click opens the month picker and starts no service.
        waitFor("the month picker", () -> ShadowDialog.getLatestDialog() instanceof YearMonthPickerDialog);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void storageDeniedForGoodIsNotAskedForAgainInALoop() {
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        Activity detail = salaryInfo();
        pickMonth(detail, 5, 2024);
        detail.findViewById(R.id.downloadbtn).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        // The first click asks for write access to storage, since it was denied.
        assertEquals(storage, asked.requestedPermissions[0]);

        // Denied once, the system asks the user again; denied for good, it would refuse at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        // While the rationale flag is true, a denial leads to a new permission request.
        deny(detail);
        ShadowActivity.PermissionsRequest again = shadowOf(detail).getLastRequestedPermission();
        assertNotEquals(asked, again);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage, false);
        deny(detail);
        waitFor("the snackbar", () -> "Permission Denied, Please allow to proceed !".equals(snackbar(detail)));
        // Once the rationale flag is false, a denial shows the snackbar, and the last request
        // stays the same object, so no new request was made.
        assertSame(again, shadowOf(detail).getLastRequestedPermission());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aMonthWithoutASlipIsNotFoundAfterOneTokenRefresh() {
        Activity detail = salaryInfo();
        pickMonth(detail, 0, 2024);
        assertEquals("Jan - 2024", text(detail, R.id.textViewMonthYear));
        // The access token before the download is kept so a refresh during the download can be
        // detected.
        String before = new SessionManager(app).getUserDetails().get("access_token");

        download(detail);
        waitFor("the not-found toast", () -> "File Not Found. Sorry...".equals(ShadowToast.getTextOfLatestToast()));
        // A changed access token shows the service refreshed it before reporting that no slip
        // exists for January.
        assertNotEquals(before, new SessionManager(app).getUserDetails().get("access_token"));
        assertFalse(new File(downloads(), "C003-SP-1045^202401.pdf").exists());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(0));
    }

    /** Waits for the download's closing toast and checks that its notification is gone. */
    private void endsWith(String toast) {
        // A failed download must end with the given toast and leave no notification with id 0.
        waitFor("the toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0));
    }

    /** Without a network the download ends at once and says so. */
    @Test
    public void aDownloadWithoutInternetEndsAndSaysSo() {
        Activity detail = salaryInfo();
        pickMonth(detail, 5, 2024);
        // The network is cut after the month is picked, so only the service meets the missing
        // connection.
        offline();
        download(detail);
        endsWith("Too slow or No Internet Connection Detected.");
        assertFalse(new File(downloads(), "C003-SP-1045^202406.pdf").exists());
    }

    /** A slip that can't be saved, as a folder of its name is in the way, ends the download and says so. */
    @Test
    public void aSlipThatCannotBeSavedEndsTheDownload() {
        Activity detail = salaryInfo();
        pickMonth(detail, 5, 2024);
        File inTheWay = new File(downloads(), "C003-SP-1045^202406.pdf");
        // A directory at the slip's exact path makes the write fail; the directory must be left in
        // place.
        assertTrue(inTheWay.mkdirs());
        download(detail);
        endsWith("File Not Found. Sorry...");
        assertTrue(inTheWay.isDirectory());
    }
}
