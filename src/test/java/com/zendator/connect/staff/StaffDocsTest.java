/*
 * Covers teaching staff uploading a document through DocUploadActivity, the upload form's checks,
 * refusal of non-teaching staff, storage permission handling, and DocManageActivity's listing,
 * search and delete. Results are checked against the docs array in the server state held by the
 * base class, which starts with three entries. The document picker is served by PickedFiles, a
 * content provider registered under a test authority. pick stores the bytes under a name, clicks
 * browse and returns a content URI for that name as the activity result. The upload screen then
 * reads the name, size and bytes from the provider.
 */
package com.zendator.connect.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zendator.connect.R;
import com.zendator.connect.activity.DocManageActivity;
import com.zendator.connect.activity.DocUploadActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import app.viewholder.ActiveCardHolder;

/** J21: share my doc, upload and manage. */
public class StaffDocsTest extends StaffTestBase {

    /** The document picker's side: content://AUTHORITY/name serves the bytes put under that name. */
    public static class PickedFiles extends ContentProvider {
        static final String AUTHORITY = "com.zendator.connect.test.files";
        /**
         * Keyed by the URI's last path segment. The test fills this map through the provider
         * instance that setupContentProvider returned, and query and openFile read from the same
         * map.
         */
        final Map<String, byte[]> files = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            // Returns one row holding the display name and the byte count as size. The name must
            // already be in files, or the length lookup fails.
            cursor.addRow(new Object[]{uri.getLastPathSegment(), files.get(uri.getLastPathSegment()).length});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The bytes are written to a cache file of the same name, and a read-only descriptor
            // on that file is returned. A write failure becomes an IllegalStateException.
            File file = new File(getContext().getCacheDir(), uri.getLastPathSegment());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(files.get(uri.getLastPathSegment()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private PickedFiles picked;

    @Before
    public void setUp() {
        // Read access to storage is granted before every test; the permission test denies it
        // again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The provider is registered under its authority, and the instance is kept so pick can add
        // files to it.
        picked = Robolectric.setupContentProvider(PickedFiles.class, PickedFiles.AUTHORITY);
    }

    /** Browse, then the picker hands back the named file. */
    private void pick(Activity upload, String name, byte[] bytes) {
        picked.files.put(name, bytes);
        upload.findViewById(R.id.browsebtn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(upload).getNextStartedActivityForResult();
        // The browse click must start an ACTION_GET_CONTENT request for a result.
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        // The content URI is fed back with RESULT_OK as the picker's answer to that same request.
        shadowOf(upload).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + PickedFiles.AUTHORITY + "/" + name)));
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        // Returns null when the field has no error set.
        return e == null ? null : e.toString();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private JsonObject doc(int autId) {
        // Returns the server doc whose aut_id matches, or null if none does, which is how the
        // delete test shows a doc is gone.
        for (JsonElement e : server.state().getAsJsonArray("docs")) {
            if (e.getAsJsonObject().get("aut_id").getAsInt() == autId) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void teachingStaffUploadADocumentTheServerStores() {
        Activity home = staffHome("1045", "9876543210");
        // The third home button opens the share screen, and its academic icon opens the upload
        // screen.
        home.findViewById(R.id.imagebtn3).performClick();
        Activity share = follow();
        share.findViewById(R.id.imageViewAcademic).performClick();
        Activity upload = follow();
        assertTrue(upload instanceof DocUploadActivity);
        type(upload, R.id.batch_code, "BCA2019");
        type(upload, R.id.download_code, "DS-U2");
        type(upload, R.id.descriptiontext, "Unit 2 notes: stacks and queues");
        byte[] bytes = "Data Structures - Unit 2\nStacks and queues.".getBytes(StandardCharsets.UTF_8);
        pick(upload, "DataStructures_Unit2.txt", bytes);
        assertEquals("DataStructures_Unit2.txt", text(upload, R.id.filenametext));

        upload.findViewById(R.id.uploadbtn).performClick();
        // The upload runs asynchronously, so the test waits for a dialog that is an AlertDialog
        // and is showing.
        waitFor("the upload", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("File Upload Completed!", message(done));
        // The new upload is stored with aut_id 4, after the three starting docs.
        JsonObject stored = doc(4);
        assertEquals("DataStructures_Unit2.txt", stored.get("filename").getAsString());
        assertEquals("BCA2019", stored.get("batch").getAsString());
        assertEquals("DS-U2", stored.get("code").getAsString());
        assertEquals("Unit 2 notes: stacks and queues", stored.get("description").getAsString());
        // The uploader's name is stored upper-case, and the employee number is taken from the
        // signed-in staff member.
        assertEquals("RAVI KUMAR", stored.get("name").getAsString());
        assertEquals(1045, stored.get("empno").getAsInt());
        // The stored data field is Base64 of the file's bytes, so decoding it must give back the
        // original text.
        assertEquals(new String(bytes, StandardCharsets.UTF_8),
                new String(Base64.getDecoder().decode(stored.get("data").getAsString()), StandardCharsets.UTF_8));

        // Accepting the completion dialog must close the upload screen.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the screen to close", upload::isFinishing);
    }

    @Test
    public void theUploadScreenChecksItsFieldsAndTheFile() {
        staffHome("1045", "9876543210");
        Activity upload = launch(new Intent(app, DocUploadActivity.class));
        // Each click stops at the first missing field, in the order batch code, download code,
        // description, and then the file.
        upload.findViewById(R.id.uploadbtn).performClick();
        assertEquals("Batch code is required!", error(upload, R.id.batch_code));
        type(upload, R.id.batch_code, "BCA2019");
        upload.findViewById(R.id.uploadbtn).performClick();
        assertEquals("Download code is required!", error(upload, R.id.download_code));
        type(upload, R.id.download_code, "DS-U2");
        upload.findViewById(R.id.uploadbtn).performClick();
        assertEquals("Description is required!", error(upload, R.id.descriptiontext));
        type(upload, R.id.descriptiontext, "Unit 2 notes");
        upload.findViewById(R.id.uploadbtn).performClick();
        assertEquals("File is required...", ShadowToast.getTextOfLatestToast());

        // A file of 20 × 1024 × 1024 = 20,971,520 bytes is refused, and the chosen file name is
        // cleared.
        pick(upload, "lectures.zip", new byte[20 * 1024 * 1024]);
        assertEquals("File size should not be greater than 20 MB.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(upload, R.id.filenametext));
        // .exe and .bat files are refused by extension, whatever their content.
        pick(upload, "setup.exe", new byte[]{1, 2, 3});
        assertEquals(".exe or .bat files not allowed.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(upload, R.id.filenametext));
        pick(upload, "run.bat", new byte[]{1, 2, 3});
        assertEquals(".exe or .bat files not allowed.", ShadowToast.getTextOfLatestToast());
        // After the refused picks no file is held, so upload still asks for one, and the server
        // keeps its three docs.
        upload.findViewById(R.id.uploadbtn).performClick();
        assertEquals("File is required...", ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.state().getAsJsonArray("docs").size());
    }

    @Test
    public void nonTeachingStaffAreRefused() {
        // Member 2071 fills the form and picks an allowed file, yet is refused and the upload
        // button is disabled.
        staffHome("2071", "9123456780");
        Activity upload = launch(new Intent(app, DocUploadActivity.class));
        type(upload, R.id.batch_code, "BCA2019");
        type(upload, R.id.download_code, "OFF-1");
        type(upload, R.id.descriptiontext, "Office circular");
        pick(upload, "circular.txt", "Office hours change.".getBytes(StandardCharsets.UTF_8));
        upload.findViewById(R.id.uploadbtn).performClick();
        assertEquals("Only Teaching Staff is allowed to upload documents. Sorry...", ShadowToast.getTextOfLatestToast());
        assertFalse(upload.findViewById(R.id.uploadbtn).isEnabled());
        assertEquals(3, server.state().getAsJsonArray("docs").size());
    }

    @Test
    public void storageDeniedForGoodIsNotAskedForAgainInALoop() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity upload = launch(new Intent(app, DocUploadActivity.class));
        // The storage request is made as soon as the upload screen opens.
        ShadowActivity.PermissionsRequest asked = shadowOf(upload).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        deny(upload);
        waitFor("the snackbar", () -> "Permission Denied, Please allow to proceed !".equals(snackbar(upload)));
        // The last request stays the same object after the denial, so no new request was made.
        assertSame(asked, shadowOf(upload).getLastRequestedPermission());
    }

    @Test
    public void aRevokedSessionStopsTheManageSpinner() {
        staffHome("1045", "9876543210");
        // Empty token and refresh-token maps on the server mean neither the access token nor its
        // refresh is accepted.
        server.state().add("tokens", new JsonObject());
        server.state().add("refreshTokens", new JsonObject());
        Activity manage = launch(new Intent(app, DocManageActivity.class));
        // Only a hidden spinner lets pull-to-refresh load the list again.
        waitFor("the spinner to stop", () -> manage.findViewById(R.id.progressbar).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void manageListsSearchesAndDeletesTheMembersDocuments() {
        Activity home = staffHome("1045", "9876543210");
        home.findViewById(R.id.imagebtn3).performClick();
        Activity share = follow();
        share.findViewById(R.id.imageViewAthletic).performClick();
        Activity manage = follow();
        RecyclerView list = manage.findViewById(R.id.recycler_view);
        // The list is filled asynchronously; it must reach three cards before the first holder is
        // read.
        waitFor("the documents", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        ActiveCardHolder first = (ActiveCardHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("DataStructures_Unit1.pdf", first.fileName.getText().toString());
        assertEquals("BCA2019", first.batchCode.getText().toString());
        assertEquals("DS-U1", first.downloadCode.getText().toString());

        SearchView search = manage.findViewById(R.id.mSearch);
        // The query is set without submitting, so only as-you-type filtering applies, and it must
        // leave one card.
        search.setQuery("bba", false);
        // Waiting for both the adapter count and the laid-out child count ensures the holder at
        // position 0 exists.
        waitFor("the search", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        ActiveCardHolder found = (ActiveCardHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("Marketing_CaseStudy.pdf", found.fileName.getText().toString());

        found.activeButton.performClick();
        // The card's button asks for confirmation before deleting.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure?", message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the delete", () -> "File Deleted.".equals(ShadowToast.getTextOfLatestToast()));
        // Confirming removes doc 3 from the server, leaving two docs.
        assertEquals(null, doc(3));
        assertEquals(2, server.state().getAsJsonArray("docs").size());
    }
}
