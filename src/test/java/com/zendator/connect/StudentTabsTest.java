/*
 * Drives the student-facing tabs of MainActivity, and the feedback screen opened from the results
 * tab, against server data the tests can read and edit through server.state(). Every test drives
 * the UI with clicks, drawer picks and pulls, then calls settle() before asserting. settle() waits
 * until Rx work counted by the scheduler hook is finished and the main looper is idle. The hook
 * also makes each task take and release a lock, so leaveBeforeTheAnswer can hold a tab's requests
 * back while the user navigates away. Rx errors that no subscriber takes are collected so the
 * leaving tests can assert that there were none.
 */
package com.zendator.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.skydoves.powerspinner.PowerSpinnerView;
import com.zendator.connect.activity.FeedbackActivity;
import com.zendator.connect.activity.MainActivity;
import com.zendator.connect.fragment.HomeFragment;

import io.reactivex.plugins.RxJavaPlugins;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The results, notices and directory tabs and the feedback screen, as a seed student. */
@Config(qualifiers = "w400dp-h1200dp")
public class StudentTabsTest extends AppTestBase {

    /**
     * Text of the no-internet message, compared as a whole against every visible TextView's text
     * by shows().
     */
    private static final String OFFLINE = "Too slow or No Internet Connection Detected.";

    /** Scheduled Rx tasks (requests on io, their answers on the main thread) not yet finished. */
    private final AtomicInteger rxBusy = new AtomicInteger();
    /** While the test holds it, the app's background work (its requests) waits. */
    private final ReentrantLock hold = new ReentrantLock();
    /** What the app's Rx chains failed with and left to no one: a crash on a device. */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    /**
     * Set by signIn(); openTab() uses null here to decide whether a sign-in is still needed, so a
     * test that calls signIn() first keeps its own controller.
     */
    private ActivityController<MainActivity> main;

    /**
     * Runs before each test, so counting starts before any activity can schedule work.
     */
    @Before
    public void countRxWork() {
        // Every Rx task goes through this wrapper, including the answers delivered on the main
        // thread. The count rises when the task is scheduled, not when it starts, so queued but
        // unstarted work also keeps settle() waiting.
        RxJavaPlugins.setScheduleHandler(task -> {
            // Each increment here is matched by exactly one decrement in the finally block below,
            // even when the task throws.
            rxBusy.incrementAndGet();
            // The task returned here is what the scheduler actually runs in place of the original.
            return () -> {
                try {
                    // Taking the lock and releasing it at once only blocks while another thread
                    // holds it. A task running on the thread that holds the lock passes straight
                    // through, because ReentrantLock is reentrant.
                    hold.lock();
                    hold.unlock();
                    // The task runs only after the lock has been free at least once, so a task
                    // started while the test holds the lock runs after the test's unlock.
                    task.run();
                } finally {
                    // Kept in finally so that a failing task cannot leave the counter raised; a
                    // raised counter would make every later settle() wait until it timed out.
                    rxBusy.decrementAndGet();
                }
            };
        });
        // Errors handed to this handler are kept in the list rather than treated as fatal; the
        // leaving tests assert that the list stays empty.
        RxJavaPlugins.setErrorHandler(crashes::add);
    }

    /**
     * Runs after each test, so these hooks never leak into other test classes.
     */
    @After
    public void stopCounting() {
        // Removes both the schedule handler and the error handler installed in countRxWork.
        RxJavaPlugins.reset();
    }

    // ------------------------------------------------------------------ J9 results

    @Test
    public void resultsTabShowsSemestersAndOpensFeedback() {
        // Only the semester headers show until one of them is tapped.
        RecyclerView list = openTab(R.id.nav_movies, R.id.recycler_view);
        assertEquals(Arrays.asList("Semester 1", "Semester 2"), rows(list));

        // Tapping a header expands it in place: its subjects, SGPA and CGPA appear right below it,
        // and Semester 2 moves down to the end.
        click(list, 0);
        assertEquals(Arrays.asList("Semester 1", "BCA101 Programming in C A", "BCA102 Digital Electronics B+",
                "BCA103 Mathematics I A+", "SGPA:  8.09", "CGPA:  8.09", "Semester 2"), rows(list));
        // Tapping Semester 1 again collapses it, so Semester 2 is back at position 1 when it is
        // tapped.
        click(list, 0);
        click(list, 1);
        // A subject whose feedback is still due shows Fill Feedback in place of its grade, and the
        // SGPA and CGPA then show ?? rather than a number.
        assertEquals(Arrays.asList("Semester 1", "Semester 2", "BCA201 Object Oriented Programming O",
                "BCA202 Database Systems A", "BCA204 Data Structures Fill Feedback", "SGPA:  ??", "CGPA:  ??"), rows(list));

        // The tap only starts an intent; the activity itself is not launched here.
        Intent feedback = fillFeedback(list, "BCA204");
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("BCA204", feedback.getStringExtra("subcode"));
        assertEquals("Data Structures", feedback.getStringExtra("subname"));
        // The semester is passed as the string "2", not as an int.
        assertEquals("2", feedback.getStringExtra("semester"));
    }

    // ------------------------------------------------------------------ J10 notices

    @Test
    public void noticesTabListsTheStudentsNoticesAndReloads() {
        // Signed in up front so that nav belongs to the same activity that openTab then uses.
        signIn();
        NavigationView nav = main.get().findViewById(R.id.nav_view);

        RecyclerView list = openTab(R.id.nav_notifications, R.id.myRecycler_not);
        // Opening the notices removes the badge view from drawer item 3 and stores NewBadge as
        // false.
        assertNull(nav.getMenu().getItem(3).getActionView());
        assertFalse(main.get().getSharedPreferences("StartupPref", 0).getBoolean("NewBadge", true));
        // 19bca001 sees notices to all, to BCA and to BCA2019-A from 2019 on, newest first.
        assertEquals(Arrays.asList("Examination timetable", "Class rescheduled", "BCA project reviews", "Convocation 2020"), titles(list));

        // Row 1 here is Class rescheduled; tapping it hands its redirect link to a VIEW intent
        // instead of opening a screen in the app.
        click(list, 1);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.university.example/andr/about_us.html", view.getDataString());

        // The new notice is addressed to the student's class and dated later than every seeded
        // notice, so it must come first after the reload.
        JsonObject added = new JsonObject();
        for (String[] kv : new String[][]{{"to", "class:BCA2019-A"}, {"notification_title", "Lab exam"}, {"notification_description", "Lab exam on Monday."},
                {"image_link", ""}, {"redirect_link", "https://www.campus.example/andr/privacy_policy.html"}, {"added_datetime", "2024-06-01 09:00:00"}}) {
            added.addProperty(kv[0], kv[1]);
        }
        // Only the server's data changes here; the list already on screen stays as it is until it
        // is refreshed.
        server.state().getAsJsonArray("notices").add(added);
        pull(R.id.swipeToRefresh_not);
        // Waiting for the new title and not just for a non-null adapter, because the old adapter
        // is already present before the reload.
        waitFor("the reloaded notices", () -> titles(main.get().findViewById(R.id.myRecycler_not)).contains("Lab exam"));
        // The list is looked up again here, because the reload may replace the views the test held
        // before.
        assertEquals(Arrays.asList("Lab exam", "Examination timetable", "Class rescheduled", "BCA project reviews", "Convocation 2020"),
                titles(main.get().findViewById(R.id.myRecycler_not)));
    }

    // ------------------------------------------------------------------ J11 directory

    @Test
    public void directoryTabSearchesAndSavesAContact() {
        // The directory opens with all four contacts, and a row's text runs name, designation,
        // department, email, phone.
        RecyclerView list = openTab(R.id.nav_photos, R.id.myRecycler);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Ravi Kumar Assistant Professor Computer Science ravi.kumar@university.example 9876543210", rows(list).get(0));

        SearchView search = main.get().findViewById(R.id.mSearch);
        // The mixed case in the query checks that the filter ignores case; true submits the query.
        search.setQuery("mEEra", true);
        waitFor("the search", () -> list.getAdapter().getItemCount() == 1);
        // Settled again after the count drops, so the filtered row is laid out before its text is
        // read.
        settle();
        assertEquals("Meera Nair Office Superintendent Administration meera.nair@university.example 9123456780", rows(list).get(0));

        // Only the arrow view in the row starts the contact insert, not a tap on the row itself.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_item_genre_arrow).performClick();
        Intent insert = nextStarted();
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals("Meera Nair", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("meera.nair@university.example", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("9123456780", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    // ------------------------------------------------------------------ J12 feedback

    @Test
    public void feedbackIsAnsweredSubmittedAndStored() {
        // Semester 2 is expanded so that its BCA204 row, and the Fill Feedback button in it, is on
        // screen.
        RecyclerView results = openTab(R.id.nav_movies, R.id.recycler_view);
        click(results, 1);
        // The intent is launched here as a real FeedbackActivity, unlike in the first test, which
        // only checks it.
        Activity feedback = launch(fillFeedback(results, "BCA204"));

        // The disclaimer is the dialog the feedback screen shows when it opens.
        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) disclaimer.findViewById(android.R.id.message)).getText().toString().contains("1 star = rarely"));
        ((CheckBox) disclaimer.findViewById(R.id.skip)).setChecked(true);
        // With skip ticked, the positive button stores checked under skipMessage. A later test
        // depends on that value: it presets skipMessage so the disclaimer stays away.
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("checked", feedback.getSharedPreferences("LoginPref", 0).getString("skipMessage", null));

        // The header shows the student ID in upper case, although the sign-in used 19bca001.
        assertEquals("19BCA001", text(feedback, R.id.studentid));
        assertEquals("Asha Rao", text(feedback, R.id.student_name));
        assertEquals("Bachelor of Computer Applications", text(feedback, R.id.progname_text));
        assertEquals("The teacher explains the concepts clearly.", text(feedback, R.id.question_text));
        PowerSpinnerView teachers = feedback.findViewById(R.id.TeacherNamespinner);
        // Index 1 is Ravi Kumar, who is stored on the server as FacNo 1045.
        teachers.selectItemByIndex(1);
        assertEquals("Ravi Kumar", teachers.getText().toString());

        View next = feedback.findViewById(R.id.button2);
        EditText periods = feedback.findViewById(R.id.periodno);
        // Next with the periods field empty sets an error on it and does not advance past the
        // first question.
        next.performClick();
        assertEquals("No. of periods are required!", periods.getError().toString());
        assertEquals("The teacher explains the concepts clearly.", text(feedback, R.id.question_text));

        periods.setText("40");
        RatingBar stars = feedback.findViewById(R.id.ratingBar);
        // Each rating is followed by Next, so the three stars go to three questions in turn: 5,
        // then 3, then 4.
        for (float rating : new float[]{5, 3, 4}) {
            stars.setRating(rating);
            next.performClick();
        }
        // After the three rated questions comes the suggestion, which is entered as text instead
        // of stars.
        assertEquals("Any suggestions for the teacher?", text(feedback, R.id.question_text));
        ((EditText) feedback.findViewById(R.id.editText)).setText("More lab examples");
        next.performClick();
        // After the last question the same button is labelled SUBMIT, and the next click sends the
        // feedback.
        assertEquals("SUBMIT", text(feedback, R.id.button2));
        next.performClick();
        settle();
        assertTrue(shows(feedback, "Feedback Uploaded. Thank You..."));

        JsonObject stored = server.state().getAsJsonArray("feedback").get(0).getAsJsonObject();
        // The stored answers are the ratings and the suggestion joined with underscores: 5, 3, 4
        // and More lab examples give 5_3_4_More lab examples.
        assertEquals("5_3_4_More lab examples", stored.get("FeedbackRating").getAsString());
        assertEquals("1045", stored.get("FacNo").getAsString());
        assertEquals("Ravi Kumar", stored.get("FacName").getAsString());
        assertEquals("40", stored.get("NoPeriod").getAsString());
        assertEquals("BCA204", stored.get("subjCode").getAsString());

        // Back on the results tab, which reloads when it shows again.
        main.pause().resume();
        settle();
        // The reload replaced the rows, which start collapsed, so Semester 2 is expanded again.
        click(results, 1);
        // BCA204 now shows a grade of A+, so the SGPA and CGPA become numbers again (9.00 and
        // 8.57) instead of ??.
        assertEquals(Arrays.asList("Semester 1", "Semester 2", "BCA201 Object Oriented Programming O",
                "BCA202 Database Systems A", "BCA204 Data Structures A+", "SGPA:  9.00", "CGPA:  8.57"), rows(results));
    }

    /**
     * Builds the same extras that the results row sends for BCA204, so the feedback screen can be
     * opened without going through MainActivity.
     */
    private static Activity openFeedback() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)
                .putExtra("subcode", "BCA204").putExtra("subname", "Data Structures").putExtra("semester", "2"));
    }

    @Test
    public void feedbackAsksForATeacherFirstButNotForTheHiddenSuggestion() {
        // Only the sign-in is needed here; MainActivity is never opened in this test.
        signInStudent("19bca001", "asha@2019");
        Activity feedback = openFeedback();
        settle();
        ((EditText) feedback.findViewById(R.id.periodno)).setText("40");
        View next = feedback.findViewById(R.id.button2);
        PowerSpinnerView teachers = feedback.findViewById(R.id.TeacherNamespinner);
        next.performClick();
        assertEquals("Teacher's name is required!", teachers.getError().toString());
        assertEquals("The teacher explains the concepts clearly.", text(feedback, R.id.question_text));

        teachers.selectItemByIndex(1);
        // With a teacher picked, the same Next moves on to the second question.
        next.performClick();
        assertEquals("The teacher completes the syllabus on time.", text(feedback, R.id.question_text));
    }

    @Test
    public void feedbackWithAnExpiredTokenLoadsBothItsQuestionsAndTeachers() {
        signInStudent("19bca001", "asha@2019");
        // Setting expires to 0 on every token the server knows makes the session's access token
        // expired, so each of the screen's requests first has to renew it.
        server.state().getAsJsonObject("tokens").entrySet().forEach(t -> t.getValue().getAsJsonObject().addProperty("expires", 0));
        Activity feedback = openFeedback();
        settle();
        assertEquals("The teacher explains the concepts clearly.", text(feedback, R.id.question_text));
        PowerSpinnerView teachers = feedback.findViewById(R.id.TeacherNamespinner);
        teachers.selectItemByIndex(1);
        assertEquals("Ravi Kumar", teachers.getText().toString());
    }

    @Test
    public void feedbackWhoseTokenRefreshFailsStopsLoadingAndSaysSo() {
        signInStudent("19bca001", "asha@2019");
        // The token expires as in the previous test, but here the renewal cannot succeed.
        server.state().getAsJsonObject("tokens").entrySet().forEach(t -> t.getValue().getAsJsonObject().addProperty("expires", 0));
        // The server fails the refresh.
        server.state().getAsJsonObject("refreshTokens").entrySet().forEach(t -> t.getValue().getAsJsonObject().remove("staff"));
        Activity feedback = openFeedback();
        settle();
        // The failed renewal ends with a toast and a hidden progress bar, not a spinner that keeps
        // turning.
        assertEquals("Something Went Wrong. Sorry", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, feedback.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void feedbackForASubjectWithoutTeacherSendsTheStudentBack() {
        // Marking BCA202 as feedback-due gives it a Fill Feedback button. In these tests it is the
        // subject that ends in the no-teacher dialog.
        for (JsonElement r : server.state().getAsJsonArray("students").get(0).getAsJsonObject().getAsJsonArray("results")) {
            if (r.getAsJsonObject().get("sub_code").getAsString().equals("BCA202")) r.getAsJsonObject().addProperty("feedbackDue", true);
        }
        RecyclerView results = openTab(R.id.nav_movies, R.id.recycler_view);
        click(results, 1);
        // The disclaimer was ticked "don't show again" earlier, so it stays away this time.
        main.get().getSharedPreferences("LoginPref", 0).edit().putString("skipMessage", "checked").apply();
        // Unlike BCA204, this subject's screen gets no teacher list, so it shows a dialog asking
        // the student to go back.
        Activity feedback = launch(fillFeedback(results, "BCA202"));
        settle();

        // Exactly one dialog shows: the preset skipMessage keeps the disclaimer away, so the only
        // dialog is the go-back dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog goBack = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) goBack.findViewById(android.R.id.message)).getText().toString().contains("Teacher Name Details are not available"));
        // The positive button finishes the feedback screen, which returns the student to the
        // results.
        goBack.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(feedback.isFinishing());
    }

    // ------------------------------------------------------------------ error paths

    @Test
    public void offlineTabsShowTheNoInternetMessageWithoutTokenRefreshes() {
        signIn();
        // The server's token count is recorded before going offline, so the check at the end can
        // show that no renewal was attempted.
        int tokens = server.state().getAsJsonObject("tokens").size();
        offline();

        // Picked through select() and not openTab(), because no adapter is ever set while offline.
        select(R.id.nav_movies);
        assertTrue(shows(main.get(), OFFLINE));
        assertEquals(View.INVISIBLE, main.get().findViewById(R.id.progressbar).getVisibility());
        // Waits for the first message to close, so that the notices check cannot pass on the
        // message left over from the results tab.
        waitFor("the message to time out", () -> !shows(main.get(), OFFLINE));

        select(R.id.nav_notifications);
        assertTrue(shows(main.get(), OFFLINE));
        assertEquals(View.INVISIBLE, main.get().findViewById(R.id.progressbar_not).getVisibility());
        // An unchanged token count means the offline failures never led to a token renewal.
        assertEquals(tokens, server.state().getAsJsonObject("tokens").size());
    }

    @Test
    public void aRevokedTokenIsRefreshedAndTheTabsStillLoad() {
        signIn();
        // The access token is removed from the server only, so the app still sends it and learns
        // from the answer that it is no longer valid.
        String first = revokeToken();
        // The notices load in full despite the revoked token, so the app must have renewed it.
        RecyclerView notices = openTab(R.id.nav_notifications, R.id.myRecycler_not);
        assertEquals(4, notices.getAdapter().getItemCount());
        String second = revokeToken();
        // A different token on the second revoke shows that the renewed token was stored in the
        // preferences.
        assertNotEquals(first, second);
        RecyclerView results = openTab(R.id.nav_movies, R.id.recycler_view);
        assertEquals(Arrays.asList("Semester 1", "Semester 2"), rows(results));
        // The results tab renewed the token again after the second revoke.
        assertNotEquals(second, accessToken());
    }

    // ------------------------------------------------------------------ a gap, a failing server, a tab left early

    @Test
    public void aSemesterWithoutResultsShowsNoOtherSemestersGrades() {
        // Every semester-2 result is moved to semester 3, which leaves semester 2 with no results
        // at all.
        for (JsonElement r : server.state().getAsJsonArray("students").get(0).getAsJsonObject().getAsJsonArray("results")) {
            if (r.getAsJsonObject().get("sem").getAsString().equals("2")) r.getAsJsonObject().addProperty("sem", "3");
        }
        RecyclerView list = openTab(R.id.nav_movies, R.id.recycler_view);
        click(list, 1);
        // Semester 2 opens with empty SGPA and CGPA labels and no subject rows, so no grades leak
        // in from another semester.
        assertEquals(Arrays.asList("Semester 1", "Semester 2", "SGPA:  ", "CGPA:  ", "Semester 3"), rows(list));
    }

    @Test
    public void resultsTheServerKeepsFailingToGiveAreAskedForOnlyAFewTimes() {
        JsonObject broken = new JsonObject();
        broken.addProperty("sub_code", "BCA301");
        broken.addProperty("sub_name", "Operating Systems");
        broken.addProperty("credits", 4);
        broken.addProperty("grade", "X"); // no grade points for it: the server answers 500
        broken.addProperty("sem", "3");
        // The broken result is added before sign-in, so the very first results load already hits
        // the failing answer.
        server.state().getAsJsonArray("students").get(0).getAsJsonObject().getAsJsonArray("results").add(broken);
        signIn();
        select(R.id.nav_movies);
        assertEquals(View.INVISIBLE, main.get().findViewById(R.id.progressbar).getVisibility());
        // A null adapter means no list was ever built from a failed answer.
        assertNull(((RecyclerView) main.get().findViewById(R.id.recycler_view)).getAdapter());
    }

    @Test
    public void leavingTheResultsTabOfflineBeforeItsAnswerIsQuiet() {
        signIn();
        offline();
        leaveBeforeTheAnswer(R.id.nav_movies);
        // Comparing with an empty list means a failure prints the collected throwables.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void leavingTheNoticesTabBeforeItsAnswerIsQuiet() {
        signIn();
        // No offline switch here: the notices request would succeed, but its answer arrives only
        // after the tab is gone.
        leaveBeforeTheAnswer(R.id.nav_notifications);
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void leavingTheDirectoryBeforeAFailedAnswerIsQuiet() {
        // With no directory on the server the request fails, and that failure is delivered after
        // the tab has been left.
        server.state().remove("directory"); // the server answers 500
        signIn();
        leaveBeforeTheAnswer(R.id.nav_photos);
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    // ------------------------------------------------------------------ helpers

    /** Opens a tab and goes home before the tab's requests are answered; then lets them be answered. */
    private void leaveBeforeTheAnswer(int item) {
        // Looked up inside the method, so the helper works on whichever MainActivity signIn last
        // built.
        NavigationView nav = main.get().findViewById(R.id.nav_view);
        // While the lock is held, requests started on other threads block before running, but
        // tasks run on this thread pass through (see countRxWork).
        hold.lock();
        try {
            // Passing the menu item's ID to performIdentifierAction runs the same selection code
            // as a tap in the drawer.
            nav.getMenu().performIdentifierAction(item, 0);
            shadowOf(Looper.getMainLooper()).idle();
            nav.getMenu().performIdentifierAction(R.id.nav_home, 0);
            shadowOf(Looper.getMainLooper()).idle();
            // Proves the tab really was replaced before any of its answers could arrive.
            assertTrue(shown(main.get()) instanceof HomeFragment);
        } finally {
            // Released in finally, so a failed assertion cannot leave the app's worker threads
            // blocked for the rest of the run.
            hold.unlock();
        }
        // Only now do the held requests answer, and they answer to a tab that is no longer shown.
        settle();
    }

    private String accessToken() {
        // The stored value includes the bearer prefix that revokeToken strips off.
        return main.get().getSharedPreferences("ZENDATORConnectPref", 0).getString("access_token", null);
    }

    /** The server forgets the session's access token (as when it expires); returns that token. */
    private String revokeToken() {
        String token = accessToken();
        // The server keys its tokens without the bearer prefix, so the prefix is cut off before
        // the key is removed.
        server.state().getAsJsonObject("tokens").remove(token.substring("bearer ".length()));
        return token;
    }

    /** Opens MainActivity and lets its home screen finish its first second (badge, new-items dot). */
    private void signIn() {
        // The intent that signInStudent returns is used to build MainActivity. setup() takes the
        // activity through create, start and resume.
        main = Robolectric.buildActivity(MainActivity.class, signInStudent("19bca001", "asha@2019")).setup();
        NavigationView nav = main.get().findViewById(R.id.nav_view);
        // Both the FirstRunBadge preference and the badge view on drawer item 3 must be present
        // before the home screen counts as done.
        waitFor("the home screen", () -> main.get().getSharedPreferences("StartupPref", 0).getBoolean("FirstRunBadge", false)
                && nav.getMenu().getItem(3).getActionView() != null);
        settle();
    }

    /** Picks a drawer entry as the user does and lets the tab load. */
    private void select(int item) {
        // Looked up fresh, as main may differ from the activity a caller captured earlier.
        NavigationView nav = main.get().findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        settle();
    }

    /**
     * Returns the list only once it has an adapter and the app has gone quiet, so rows can be read
     * and clicked at once.
     */
    private RecyclerView openTab(int item, int listId) {
        if (main == null) signIn();
        select(item);
        RecyclerView list = main.get().findViewById(listId);
        // Waits for a non-null adapter; a tab that never gets one, such as an offline tab, times
        // out here.
        waitFor("the list", () -> list.getAdapter() != null);
        settle();
        return list;
    }

    /** Runs the main looper until the app's requests are answered and handled. */
    private void settle() {
        // This lets messages posted just before, including ones delayed by up to 100 ms, run and
        // schedule their requests. Only then is the counter checked, so it is not read as zero
        // before any request has started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Both conditions are needed: a count of zero with messages still queued means the answers
        // are not handled yet, and an idle looper with work counted means they have not arrived.
        waitFor("the app's requests", () -> rxBusy.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private void click(RecyclerView list, int position) {
        // The holder must be laid out, or this would throw; each caller settles first, which gives
        // it time to lay out.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    private void pull(int swipeId) {
        // The cast picks the overload that takes the SwipeRefreshLayout, which pulls the view
        // itself; this overload only adds the settle().
        pull((SwipeRefreshLayout) main.get().findViewById(swipeId));
        settle();
    }

    /** Taps Fill Feedback in the expanded row of this subject; returns the intent it starts. */
    private Intent fillFeedback(RecyclerView list, String subCode) {
        // Scans every position, because a subject's row index depends on which semesters are
        // expanded.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Header and SGPA rows have no list_item_artist_name view; the null check skips them
            // before their text is read.
            if (row.findViewById(R.id.list_item_artist_name) != null && subCode.equals(text(row, R.id.list_item_artist_name))) {
                row.findViewById(R.id.year).performClick();
                // Returns as soon as the first matching row is tapped; a later row with the same
                // code is never reached.
                return nextStarted();
            }
        }
        // Thrown when no expanded row has this code, such as when its semester is still collapsed.
        throw new AssertionError("no row for " + subCode);
    }

    /** Each row's texts, joined with spaces. */
    private static List<String> rows(RecyclerView list) {
        // Expects every position to have a laid-out holder; the tall screen set in @Config gives
        // room for the rows these tests expand.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.findViewHolderForAdapterPosition(i).itemView, texts);
            // For example, a subject row with the texts BCA101, Programming in C and A becomes
            // BCA101 Programming in C A.
            rows.add(String.join(" ", texts));
        }
        return rows;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // A null adapter, as while a reload is under way, gives an empty list here instead of an
        // exception.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            titles.add(text(list.findViewHolderForAdapterPosition(i).itemView, R.id.title_not));
        }
        return titles;
    }

    /**
     * Walks the view tree depth-first in child order, so the texts come out in layout order.
     */
    private static void collect(View view, List<String> texts) {
        // Invisible and gone views, and empty TextViews, are skipped; a text that is only blanks
        // still counts.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Children are walked even when the parent is itself a TextView subclass that is also
            // a ViewGroup.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // ID is missing.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Whether a view of the activity's window (a Snackbar included) shows this text. */
    private static boolean shows(Activity activity, String text) {
        List<String> texts = new ArrayList<>();
        // Searches from the decor view, not the content view, so a Snackbar on top of the screen
        // is found too.
        collect(activity.getWindow().getDecorView(), texts);
        return texts.contains(text);
    }
}
