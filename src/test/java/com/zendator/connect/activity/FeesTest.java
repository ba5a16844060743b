/*
 * Opens the university and hostel fee screens, either from the student home tiles or directly, and
 * reads their expandable receipt lists through the column and row helpers. The tests change the
 * student's receipts, tokens and refresh tokens in server.state() before opening a screen. They
 * check how receipts are grouped, which links the receipts open, what a pull-to-refresh shows,
 * what happens when the token is expired or revoked, when the app is offline, and when the server
 * keeps failing. Each screen is treated as loaded once its list has an adapter.
 */
package com.zendator.connect.activity;

import static com.zendator.connect.activity.StudentScreens.column;
import static com.zendator.connect.activity.StudentScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendator.connect.AppTestBase;
import com.zendator.connect.R;
import com.zendator.connect.other.SessionManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J13: the university and hostel fee screens, opened from the student home's tiles. */
public class FeesTest extends AppTestBase {

    /**
     * A failed load never sets an adapter, so callers expecting a failure wait on a toast or
     * message instead.
     */
    private static RecyclerView loaded(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitFor("the receipts", () -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void feeScreensGroupTheReceiptsOpenTheirLinksAndReload() throws Exception {
        Activity main = launch(signInStudent("19bca001", "asha@2019"));
        main.findViewById(R.id.imagebtn5).performClick();
        // Built through a controller, not launch(), so the test can see the activity instance
        // change when a pull rebuilds the screen.
        ActivityController<UniFeeActivity> uni = Robolectric.buildActivity(UniFeeActivity.class, nextStarted()).setup();
        RecyclerView list = loaded(uni.get());
        assertEquals(List.of("Semester 1", "Semester 2"), column(list, R.id.list_item_sem_name));
        // No particulars are visible before a semester is expanded.
        assertEquals(List.of(), column(list, R.id.particular));

        // The row helper finds the row whose view with this ID shows this text; performClick on
        // that row expands the semester.
        row(list, R.id.list_item_sem_name, "Semester 1").performClick();
        assertEquals(List.of("Tuition Fee", "Examination Fee"), column(list, R.id.particular));
        assertEquals(List.of("Receipt No.: U19-1001", "Receipt No.: U19-1002"), column(list, R.id.receiptno));
        assertEquals(List.of("Date.: 12-07-2019", "Date.: 12-07-2019"), column(list, R.id.voucherdate));
        assertEquals(List.of("Rs. 32000/-", "Rs. 2500/-"), column(list, R.id.amount));
        // Only the first receipt shows a Download Receipt label; the second one's button text is
        // empty.
        assertEquals(List.of("Download Receipt", ""), column(list, R.id.download_btn1));
        row(list, R.id.download_btn1, "Download Receipt").findViewById(R.id.download_btn1).performClick();
        Intent receipt = nextStarted();
        assertEquals(Intent.ACTION_VIEW, receipt.getAction());
        assertEquals("https://www.university.example/andr/receipts/U19-1001.pdf", receipt.getDataString());

        // A receipt paid meanwhile shows after a pull, which rebuilds the screen.
        server.state().getAsJsonArray("students").get(0).getAsJsonObject().getAsJsonArray("unifee").add(JsonParser.parseString(
                "{'rec_no': 'U21-1400', 'v_date': '05-07-2021', 'particular': 'Tuition Fee', 'amount': '34000', 'sem': '3SM'}"));
        UniFeeActivity first = uni.get();
        // The pull starts the rebuild, and the waitFor below watches the controller until its
        // activity is a new instance.
        pull(first.findViewById(R.id.swipeToRefresh3));
        waitFor("the screen to rebuild", () -> uni.get() != first);
        // The list is read from the new activity; the first one's views are no longer on screen.
        assertEquals(List.of("Semester 1", "Semester 2", "Semester 3"), column(loaded(uni.get()), R.id.list_item_sem_name));

        // The same main activity is used again to open the hostel screen from its tile.
        main.findViewById(R.id.imagebtn7).performClick();
        Activity hostel = launch(nextStarted());
        list = loaded(hostel);
        // The empty text stays hidden when there are receipts to show.
        assertEquals(View.INVISIBLE, hostel.findViewById(R.id.txt_empty).getVisibility());
        assertEquals(List.of("Year 1", "Year 2"), column(list, R.id.list_item_sem_name));
        row(list, R.id.list_item_sem_name, "Year 2").performClick();
        assertEquals(List.of("Hostel Rent"), column(list, R.id.particular));
        assertEquals(List.of("Receipt No.: H20-0311"), column(list, R.id.receiptno));
        assertEquals(List.of("Date.: 10-07-2020"), column(list, R.id.voucherdate));
        // Hostel amounts show without the /- suffix that the university amounts have.
        assertEquals(List.of("Rs. 47000"), column(list, R.id.amount));
        // Each fee screen has its own download button ID, so the row is found by download_btn2
        // here.
        row(list, R.id.download_btn2, "Download Receipt").findViewById(R.id.download_btn2).performClick();
        assertEquals("https://www.university.example/andr/receipts/H20-0311.pdf", nextStarted().getDataString());
    }

    @Test
    public void hostelFeeScreenShowsItsEmptyTextWhenNothingWasPaid() {
        // This second student has no hostel receipts, so the screen should show its empty text.
        launch(signInStudent("21bba014", "vikram#21")).findViewById(R.id.imagebtn7).performClick();
        Activity hostel = launch(nextStarted());
        waitFor("the empty text", () -> hostel.findViewById(R.id.txt_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, hostel.findViewById(R.id.progressbar).getVisibility());
        // An empty answer shows the empty text but never builds an adapter.
        assertNull(((RecyclerView) hostel.findViewById(R.id.recycler_view)).getAdapter());
    }

    @Test
    public void feeScreensRenewAnExpiredTokenEndARevokedSessionAndReportNoInternet() {
        signInStudent("19bca001", "asha@2019");
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // The session's stored token is read before the screen is launched, so the test can check
        // later that it changed.
        String expired = session.getUserDetails().get("access_token");
        // Removing the token from the server alone makes the next request fail, so the screen has
        // to renew the token before it can load.
        server.state().getAsJsonObject("tokens").remove(expired.substring(7));
        Activity uni = launch(new Intent(RuntimeEnvironment.getApplication(), UniFeeActivity.class));
        assertEquals(List.of("Semester 1", "Semester 2"), column(loaded(uni), R.id.list_item_sem_name));
        // A new stored token shows that the renewal was saved to the session.
        assertNotEquals(expired, session.getUserDetails().get("access_token"));

        // With both the refresh token and the current access token gone, the renewal fails, and
        // the screen ends the session.
        server.state().getAsJsonObject("refreshTokens").remove(session.getUserDetails().get("refresh_token"));
        server.state().getAsJsonObject("tokens").remove(session.getUserDetails().get("access_token").substring(7));
        launch(new Intent(RuntimeEnvironment.getApplication(), HosFeeActivity.class));
        waitFor("the session to end", () -> "Session Expired".equals(ShadowToast.getTextOfLatestToast()));
        // The ended session sends the user to GuestActivity and clears the stored access token.
        assertEquals(GuestActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(session.getUserDetails().get("access_token"));

        // Signs in again because the previous step cleared the session.
        signInStudent("19bca001", "asha@2019");
        offline();
        for (Class<? extends Activity> screen : List.of(UniFeeActivity.class, HosFeeActivity.class)) {
            Activity fees = launch(new Intent(RuntimeEnvironment.getApplication(), screen));
            // Waits until a Snackbar appears, then compares its text.
            waitFor("the no-internet message", () -> snackbar(fees) != null);
            assertEquals("Too slow or No Internet Connection Detected.", snackbar(fees));
            assertEquals(View.INVISIBLE, fees.findViewById(R.id.progressbar).getVisibility());
            // A message shown while this one is up queues behind it (see forgetEarlierSnackbars).
            waitFor("the message to close", () -> snackbar(fees) == null);
        }
    }

    @Test
    public void feeScreensListManyReceiptsOneWithoutASemesterOrNone() {
        JsonObject asha = server.state().getAsJsonArray("students").get(0).getAsJsonObject();
        // A hostel receipt with an empty sem is put first in the list; it must not add a group of
        // its own.
        JsonArray hostel = JsonParser.parseString("[{'rec_no': 'H19-0001', 'v_date': '01-07-2019', 'particular': 'Caution Deposit', 'amount': '5000', 'sem': ''}]").getAsJsonArray();
        hostel.addAll(asha.getAsJsonArray("hosfee"));
        asha.add("hosfee", hostel);
        // Adding 31 receipts for each screen makes the lists long, yet all of them fall under the
        // existing first group.
        for (int i = 0; i < 31; i++) {
            // Every added receipt has sem 1SM, so the university groups stay Semester 1 and
            // Semester 2.
            asha.getAsJsonArray("unifee").add(JsonParser.parseString("{'rec_no': 'U19-3" + i + "', 'v_date': '12-07-2019', 'particular': 'Library Fine', 'amount': '10', 'sem': '1SM'}"));
            hostel.add(JsonParser.parseString("{'rec_no': 'H19-3" + i + "', 'v_date': '15-07-2019', 'particular': 'Mess Bill', 'amount': '10', 'sem': '1'}"));
        }
        signInStudent("19bca001", "asha@2019");
        Activity uni = launch(new Intent(RuntimeEnvironment.getApplication(), UniFeeActivity.class));
        assertEquals(List.of("Semester 1", "Semester 2"), column(loaded(uni), R.id.list_item_sem_name));
        Activity hos = launch(new Intent(RuntimeEnvironment.getApplication(), HosFeeActivity.class));
        assertEquals(List.of("Year 1", "Year 2"), column(loaded(hos), R.id.list_item_sem_name));

        // An empty array, not a missing key: the server then sends an empty list instead of
        // failing.
        asha.add("unifee", new JsonArray());
        Activity none = launch(new Intent(RuntimeEnvironment.getApplication(), UniFeeActivity.class));
        // An empty answer still sets an adapter, with no groups, which is unlike the hostel
        // screen's empty case.
        assertEquals(List.of(), column(loaded(none), R.id.list_item_sem_name));
        assertEquals(View.INVISIBLE, none.findViewById(R.id.progressbar).getVisibility());
    }

    /** A fee list the server keeps failing, or a token refresh it fails, ends the loading with a message. */
    @Test
    public void feeScreensStopLoadingWhenTheServerKeepsFailing() {
        signInStudent("19bca001", "asha@2019");
        JsonObject asha = server.state().getAsJsonArray("students").get(0).getAsJsonObject();
        // Without these arrays the server fails every fee request, which the first pass exercises
        // with a valid token.
        asha.remove("unifee");
        asha.remove("hosfee");
        for (boolean refreshFails : new boolean[]{false, true}) {
            if (refreshFails) {
                SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
                server.state().getAsJsonObject("tokens").remove(session.getUserDetails().get("access_token").substring(7));
                // In the second pass the token is also removed, and the refresh entry loses its
                // staff field, so the renewal fails before any fee request is made.
                server.state().getAsJsonObject("refreshTokens").get(session.getUserDetails().get("refresh_token")).getAsJsonObject().remove("staff");
            }
            for (Class<? extends Activity> screen : List.of(UniFeeActivity.class, HosFeeActivity.class)) {
                // The toast count is taken before each launch, so the wait below ends only on a
                // toast this screen shows.
                int toasts = ShadowToast.shownToastCount();
                Activity fees = launch(new Intent(RuntimeEnvironment.getApplication(), screen));
                waitFor("the failure message", () -> ShadowToast.shownToastCount() > toasts);
                assertEquals("Something Went Wrong. Sorry", ShadowToast.getTextOfLatestToast());
                assertEquals(View.INVISIBLE, fees.findViewById(R.id.progressbar).getVisibility());
            }
        }
    }
}
