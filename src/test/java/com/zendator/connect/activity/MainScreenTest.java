/*
 * Tests the student main screen after a real sign-in against the test server. It covers the drawer
 * header, tab and drawer navigation, the new-items dot, push-token registration and sign-out, the
 * home tab's slides and tiles, token expiry, retry limits and offline behaviour. Tabs are picked
 * through the drawer menu with pick(), which runs the main looper so shown() sees the result.
 * Tests poll MainActivity's static studentRows and startupRows, or the server's JSON state, with
 * waitFor. The statics are set to null first where a value from an earlier launch would end the
 * wait too early. drain() empties pending started intents so the next nextStarted() belongs to the
 * click that follows.
 */
package com.zendator.connect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.daimajia.slider.library.SliderLayout;
import com.zendator.connect.other.SessionManager;
import com.zendator.connect.services.MyFirebaseInstanceIDService;
import com.zendator.connect.AppTestBase;
import com.zendator.connect.R;
import com.zendator.connect.fragment.DirectoryFragment;
import com.zendator.connect.fragment.HomeFragment;
import com.zendator.connect.fragment.NotificationsFragment;
import com.zendator.connect.fragment.ResultFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;

/** The student main screen: drawer header, tabs, drawer entries, new-items dot and student info. */
public class MainScreenTest extends AppTestBase {

    /**
     * Runs the drawer item's action as a tap would, then idles the main looper so work posted by
     * that action has run before the caller checks shown().
     */
    private static void pick(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J6 */
    @Test
    public void showsTheStudentAndOpensEveryDrawerEntry() {
        // Launches the main screen from the intent the student sign-in started, so it runs with a
        // real session.
        MainActivity main = (MainActivity) launch(signInStudent("19bca001", "asha@2019"));
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The header views named name and website hold the PID and the student's name
        // respectively.
        TextView id = nav.getHeaderView(0).findViewById(R.id.name);
        TextView name = nav.getHeaderView(0).findViewById(R.id.website);
        waitFor("the drawer header", () -> "19BCA001".equals(id.getText().toString()));
        assertEquals("ASHA", name.getText().toString());
        assertNotNull(nav.getHeaderView(0).<ImageView>findViewById(R.id.img_profile).getDrawable());
        // studentRows is a static table filled once the student details arrive; in row 0, column 7
        // holds the college name.
        waitFor("the student info", () -> MainActivity.studentRows != null);
        assertEquals("College of Science and Commerce", MainActivity.studentRows[0][7]);
        // The push topic subscribed to is the college name with its spaces removed.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("CollegeofScienceandCommerce"));
        // Nothing has been seen yet, and the server counts notices for her: the dot comes up.
        waitFor("the new-items dot", () -> nav.getMenu().getItem(3).getActionView() != null);
        // The dot's state is also saved as the "NewBadge" flag in StartupPref.
        assertTrue(main.getSharedPreferences("StartupPref", 0).getBoolean("NewBadge", false));
        assertTrue(shown(main) instanceof HomeFragment);

        pick(main, R.id.nav_photos);
        assertTrue(shown(main) instanceof DirectoryFragment);
        pick(main, R.id.nav_movies);
        assertTrue(shown(main) instanceof ResultFragment);
        pick(main, R.id.nav_notifications);
        assertTrue(shown(main) instanceof NotificationsFragment);
        // Opening the notices tab clears the dot on the fourth menu item (index 3).
        assertNull(nav.getMenu().getItem(3).getActionView());
        pick(main, R.id.nav_home);
        assertTrue(shown(main) instanceof HomeFragment);
        pick(main, R.id.nav_movies);
        // Back from another tab returns to the home tab instead of leaving the screen, and the
        // title follows it.
        main.onBackPressed();
        waitFor("home", () -> shown(main) instanceof HomeFragment);
        assertEquals("Home", main.getSupportActionBar().getTitle().toString());

        // entries[i] must start screens[i]. Calling drain() before each pick keeps an earlier
        // intent from being read as this entry's.
        int[] entries = {R.id.nav_mydocs, R.id.nav_about_us, R.id.nav_privacy_policy, R.id.legal};
        Class<?>[] screens = {StuDocActivity.class, AboutUsActivity.class, PrivacyPolicyActivity.class, LicenseDescriptionActivity.class};
        for (int i = 0; i < entries.length; i++) {
            drain();
            pick(main, entries[i]);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    /** The server's stored registration for this student on this device, or null. */
    /** The home tab's first-run badge comes up a second late; another tab may be showing by then. */
    @Test
    public void openingATabRightAwayKeepsTheFirstRunBadge() {
        // The results tab is picked at once, and two seconds of main-looper time then cover the
        // badge's delay. The badge flag must be saved even though the home tab is no longer shown.
        MainActivity main = (MainActivity) launch(signInStudent("19bca001", "asha@2019"));
        pick(main, R.id.nav_photos);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shown(main) instanceof DirectoryFragment);
        assertTrue(main.getSharedPreferences("StartupPref", 0).getBoolean("FirstRunBadge", false));
    }

    /**
     * Scans the server's devices array for the first registration with this username and returns
     * it, or null if there is none.
     */
    private JsonObject device(String username) {
        for (JsonElement e : server.state().getAsJsonArray("devices")) {
            if (e.getAsJsonObject().get("username").getAsString().equals(username)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Waits until that user's registration has both the given status and the given token. A record
     * still carrying the old token or status therefore doesn't end the wait.
     */
    private void waitForDevice(String username, String status, String token) {
        waitFor(username + " registered " + status, () -> {
            JsonObject d = device(username);
            return d != null && d.get("device_status").getAsString().equals(status)
                    && d.get("firebase_token").getAsString().equals(token);
        });
    }

    /**
     * Discards every pending started intent, relying on nextStarted() returning null once none are
     * left.
     */
    private static void drain() {
        while (nextStarted() != null) {
        }
    }

    private static void assertGuestScreen(MainActivity main) {
        // Sign-out is confirmed on three sides: the stored session is empty, the main screen is
        // finishing and the guest screen is started.
        waitFor("the session to end", () -> !new SessionManager(main).isLoggedIn());
        assertNull(new SessionManager(main).getUserDetails().get("access_token"));
        assertTrue(main.isFinishing());
        assertEquals(GuestActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Each registration answer that arrives while OFF is set ends the session and opens the
        // guest screen again; the ones still on their way land now, not after the next sign-in.
        long settled = System.currentTimeMillis() + 1000;
        waitFor("the other answers to the sign-out", () -> System.currentTimeMillis() > settled);
        drain();
    }

    /** J7 */
    @Test
    public void registersThePushTokenAndSignsOutThroughDrawerAndMenu() {
        MainActivity main = (MainActivity) launch(signInStudent("19bca001", "asha@2019"));
        // Signing in must register the app's current push token as ON. drain() then clears the
        // intents so that after sign-out the guest screen's intent comes next.
        String token = FirebaseInstanceId.getInstance().getToken();
        waitForDevice("19bca001", "ON", token);
        drain();
        // The nav_settings entry signs out: the registration turns OFF with the same token.
        pick(main, R.id.nav_settings);
        waitForDevice("19bca001", "OFF", token);
        assertGuestScreen(main);

        MainActivity again = (MainActivity) launch(signInStudent("19bca001", "asha@2019"));
        waitForDevice("19bca001", "ON", token);
        drain();
        // performIdentifierAction returns true only when the toolbar menu handled the logout item.
        assertTrue(again.<Toolbar>findViewById(R.id.toolbar).getMenu().performIdentifierAction(R.id.action_logout, 0));
        waitForDevice("19bca001", "OFF", token);
        assertGuestScreen(again);
    }

    /** J7: the token-refresh service's new token goes to the server on the next start. */
    @Test
    public void registersARefreshedTokenOnTheNextStart() throws Exception {
        launch(signInStudent("19bca001", "asha@2019"));
        String first = FirebaseInstanceId.getInstance().getToken();
        waitForDevice("19bca001", "ON", first);

        // Deleting the instance ID makes the next getToken() return a different token. The refresh
        // service's onTokenRefresh is then called directly.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        String fresh = FirebaseInstanceId.getInstance().getToken();
        assertNotEquals(first, fresh);
        // A plain start, with no new sign-in, must send the fresh token. The refreshed flag is
        // read with a default of true, so the check fails unless the key was written as false.
        launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitForDevice("19bca001", "ON", fresh);
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("StartupPref", 0).getBoolean("FirebaseTokenRefreshed", true));
    }

    /** J7: another student signing in on the same device gets a fresh token of their own. */
    @Test
    public void aNewAccountOnTheDeviceRegistersAFreshToken() {
        MainActivity main = (MainActivity) launch(signInStudent("19bca001", "asha@2019"));
        String first = FirebaseInstanceId.getInstance().getToken();
        waitForDevice("19bca001", "ON", first);
        pick(main, R.id.nav_settings);
        waitForDevice("19bca001", "OFF", first);
        assertGuestScreen(main);

        // A different student signs in on the same device after the sign-out.
        launch(signInStudent("21bba014", "vikram#21"));
        waitFor("a registration for the new account", () -> device("21bba014") != null);
        // The new account gets a token different from the first account's, and the first account's
        // record stays OFF.
        assertNotEquals(first, FirebaseInstanceId.getInstance().getToken());
        waitForDevice("21bba014", "ON", FirebaseInstanceId.getInstance().getToken());
        assertEquals("OFF", device("19bca001").get("device_status").getAsString());
    }

    /**
     * Finds the home tab's swipe layout and hands it to the base class's pull.
     */
    private static void pull(View home) {
        pull((SwipeRefreshLayout) home.findViewById(R.id.swipeToRefresh));
    }

    /**
     * Returns the last HomeFragment in the manager's list. Each pull puts a new home tab in place,
     * and the newest one is the one on show.
     */
    private static HomeFragment newestHome(MainActivity main) {
        HomeFragment newest = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) newest = (HomeFragment) f;
        }
        return newest;
    }

    /**
     * Clicks one home tile and returns the intent it started, failing if there is none. drain()
     * runs first so only this click's intent is read.
     */
    private static Intent tap(View home, int id) {
        drain();
        home.findViewById(id).performClick();
        Intent started = nextStarted();
        assertNotNull(started);
        return started;
    }

    /** J8 */
    @Test
    public void homeTabShowsTheSlidesAndOpensEveryTile() throws Exception {
        MainActivity main = (MainActivity) launch(signInStudent("19bca001", "asha@2019"));
        waitFor("the home tab", () -> shown(main) instanceof HomeFragment);
        View home = shown(main).getView();
        SliderLayout slider = home.findViewById(R.id.slider);
        // The slider must end up with one child per slide in the server's state.
        int slides = server.state().getAsJsonArray("slides").size();
        waitFor("the slides", () -> slider.getChildCount() == slides);
        // The slide on show is looked up by its image URL in the server's list, which gives the
        // link its click must open.
        String url = slider.getCurrentSlider().getUrl(), link = null;
        for (JsonElement e : server.state().getAsJsonArray("slides")) {
            if (e.getAsJsonObject().get("image_url").getAsString().equals(url)) link = e.getAsJsonObject().get("resource_redirect").getAsString();
        }
        // Takes the visible child of the slider as the current slide; if several are visible, the
        // last one wins.
        View slide = null;
        for (int i = 0; i < slides; i++) {
            if (slider.getChildAt(i).getVisibility() == View.VISIBLE) slide = slider.getChildAt(i);
        }
        drain();
        slide.performClick();
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(link, open.getDataString());

        // The syllabus and timetable tiles open PDF addresses typed as application/pdf.
        Intent syllabus = tap(home, R.id.imagebtn3);
        assertEquals("http://university.example/syllabus/bca.pdf", syllabus.getDataString());
        assertEquals("application/pdf", syllabus.getType());
        Intent timetable = tap(home, R.id.imagebtn4);
        assertEquals("http://university.example/andr/timetable/19bca.pdf", timetable.getDataString());
        // Opening a connection asks the server for each PDF's content type, which must also be
        // application/pdf.
        for (Intent pdf : new Intent[] {syllabus, timetable}) {
            assertEquals("application/pdf", new URL(pdf.getDataString()).openConnection().getContentType());
        }
        assertEquals(UniFeeActivity.class.getName(), tap(home, R.id.imagebtn5).getComponent().getClassName());
        assertEquals(CalendarActivity.class.getName(), tap(home, R.id.imagebtn6).getComponent().getClassName());
        assertEquals(HosFeeActivity.class.getName(), tap(home, R.id.imagebtn7).getComponent().getClassName());
        Intent forms = tap(home, R.id.imagebtn9);
        assertEquals(DownloadFormsWebViewActivity.class.getName(), forms.getComponent().getClassName());
        assertEquals("https://university-portal.example/connectmanager/downloadforms.html", forms.getStringExtra("Uri"));
        // The home tab's social icons use addresses different from the guest screen's.
        assertEquals("https://www.facebook.com/example.university/", tap(home, R.id.fbicon).getDataString());
        assertEquals("https://www.instagram.com/example_university/", tap(home, R.id.instaicon).getDataString());
        assertEquals("https://twitter.com/example_university", tap(home, R.id.twittericon).getDataString());
        assertEquals("https://www.linkedin.com/company/example-university/", tap(home, R.id.linkedinicon).getDataString());
        assertEquals("https://www.youtube.com/exampleuniversity", tap(home, R.id.yticon).getDataString());

        // A new slide on the server shows after a pull, on the home tab now on show, and again after a second pull.
        server.state().getAsJsonArray("slides").add(server.state().getAsJsonArray("slides").get(0).deepCopy());
        // The copy sits at index slides, the old count, and gets a name of its own.
        server.state().getAsJsonArray("slides").get(slides).getAsJsonObject().addProperty("image_name", "Sports day");
        // The current home tab is kept so the wait can tell when the pull has put a new one in its
        // place.
        HomeFragment before = newestHome(main);
        pull(home);
        waitFor("a new home tab", () -> newestHome(main) != before && newestHome(main).getView() != null);
        SliderLayout reloaded = newestHome(main).getView().findViewById(R.id.slider);
        waitFor("the reloaded slides", () -> reloaded.getChildCount() == slides + 1);
        HomeFragment second = newestHome(main);
        // A second pull must show the same slides + 1 children, not add the new slide again.
        pull(second.getView());
        waitFor("another home tab", () -> newestHome(main) != second && newestHome(main).getView() != null);
        SliderLayout again = newestHome(main).getView().findViewById(R.id.slider);
        waitFor("the slides again", () -> again.getChildCount() == slides + 1);

        // The first home tile switches to the results tab, whose fragment tag is "movies".
        newestHome(main).getView().findViewById(R.id.imagebtn1).performClick();
        waitFor("the results tab", () -> shown(main) instanceof ResultFragment);
        assertEquals("movies", shown(main).getTag());
        assertEquals("Results", main.getSupportActionBar().getTitle().toString());
    }

    /** The dot stays off once the notices have been seen, and comes back for a new notice. */
    @Test
    public void theDotComesBackOnlyForNewNotices() {
        MainActivity main = (MainActivity) launch(signInStudent("19bca001", "asha@2019"));
        NavigationView nav = main.findViewById(R.id.nav_view);
        waitFor("the new-items dot", () -> nav.getMenu().getItem(3).getActionView() != null);
        // Opening the notices through the home tile also clears the dot.
        shown(main).getView().findViewById(R.id.imagebtn2).performClick();
        waitFor("the notices", () -> shown(main) instanceof NotificationsFragment);
        assertNull(nav.getMenu().getItem(3).getActionView());

        // With nothing new, a fresh start leaves the dot off. A copied notice with a new title
        // then brings it back.
        assertNull(startAndReadTheDot());
        JsonObject notice = server.state().getAsJsonArray("notices").get(0).getAsJsonObject().deepCopy();
        notice.addProperty("notification_title", "Library hours extended");
        server.state().getAsJsonArray("notices").add(notice);
        assertNotNull(startAndReadTheDot());
    }

    private static View startAndReadTheDot() {
        // Cleared so the wait below sees the counts fetched by this start rather than an earlier
        // one.
        MainActivity.startupRows = null;
        MainActivity main = (MainActivity) launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitFor("the counts", () -> MainActivity.startupRows != null);
        // Gives the dot two seconds of main-looper time to appear after the counts arrive, before
        // it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return main.<NavigationView>findViewById(R.id.nav_view).getMenu().getItem(3).getActionView();
    }

    /** An expired access token is refreshed and the screen loads; a refused refresh ends the session. */
    @Test
    public void anExpiredSessionIsRefreshedOrEnded() {
        Intent start = signInStudent("19bca001", "asha@2019");
        String old = new SessionManager(RuntimeEnvironment.getApplication()).getUserDetails().get("access_token");
        // Setting every token's expires to 0 leaves the stored access token expired before the
        // screen starts. The header still loads and the stored token changes, so a refresh
        // happened.
        server.state().getAsJsonObject("tokens").entrySet().forEach(t -> t.getValue().getAsJsonObject().addProperty("expires", 0));
        MainActivity main = (MainActivity) launch(start);
        TextView id = main.<NavigationView>findViewById(R.id.nav_view).getHeaderView(0).findViewById(R.id.name);
        waitFor("the drawer header", () -> "19BCA001".equals(id.getText().toString()));
        assertNotEquals(old, new SessionManager(main).getUserDetails().get("access_token"));

        server.state().getAsJsonObject("tokens").entrySet().forEach(t -> t.getValue().getAsJsonObject().addProperty("expires", 0));
        // An empty refresh-token map makes the next refresh fail, which must end the session with
        // a "Session Expired" toast and open the guest screen.
        server.state().add("refreshTokens", new JsonObject());
        drain();
        MainActivity again = (MainActivity) launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitFor("the session to end", () -> !new SessionManager(again).isLoggedIn());
        assertEquals("Session Expired", ShadowToast.getTextOfLatestToast());
        assertEquals(GuestActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Requests the server keeps failing are retried after a token refresh only a few times. */
    @Test
    public void requestsTheServerKeepsFailingAreRetriedOnlyAFewTimes() throws InterruptedException {
        Intent start = signInStudent("19bca001", "asha@2019");
        // The server fails the drawer header's details and the device registration.
        server.state().getAsJsonArray("students").get(0).getAsJsonObject().add("last_name", new JsonObject());
        server.state().remove("devices");
        launch(start);
        // Covers about 2.8 seconds: forty rounds of 50 ms of looper time plus 20 ms of sleep. Each
        // sign-in or refresh adds one entry to the server's tokens map.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            // The sign-in's token and at most four refreshed ones.
            assertTrue(server.state().getAsJsonObject("tokens").size() <= 5);
        }
    }

    /** Offline, the counts and the slides give way to the no-connection message. */
    @Test
    public void offlineTheMainScreenSaysSo() {
        Intent start = signInStudent("19bca001", "asha@2019");
        // The server is cut off after signing in, so the screen starts with a session but gets no
        // answers.
        offline();
        MainActivity main = (MainActivity) launch(start);
        waitFor("the no-connection message", () -> "Too slow or No Internet Connection Detected.".equals(snackbar(main)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two more seconds show that no dot comes up and the slider stays empty.
        assertNull(main.<NavigationView>findViewById(R.id.nav_view).getMenu().getItem(3).getActionView());
        assertEquals(0, shown(main).getView().<SliderLayout>findViewById(R.id.slider).getChildCount());
    }

    /** A ten-digit enrolment number is kept exactly. */
    @Test
    public void keepsATenDigitEnrolmentNumber() {
        // The enrolment number is stored as a ten-digit JSON number, and column 2 of studentRows
        // must hold exactly those digits.
        server.state().getAsJsonArray("students").get(0).getAsJsonObject().addProperty("enrollno", 1900012345L);
        // Cleared so the wait sees rows from this launch.
        MainActivity.studentRows = null;
        launch(signInStudent("19bca001", "asha@2019"));
        waitFor("the student info", () -> MainActivity.studentRows != null);
        assertEquals("1900012345", MainActivity.studentRows[0][2]);
    }
}
