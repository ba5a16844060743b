/*
 * Tests the screens built on a web view. These are the forms page and the form it opens and
 * prints, the calendar images that open PDFs, and the About, Privacy and Legal drawer pages. Also
 * covered are CommonWebActivity with its refresh item, and a link no installed app can open. The
 * helpers use Robolectric's web view shadow for the last loaded URL and the WebViewClient, read
 * the toolbar title, and take the next started intent. followsLinks checks that a kept link loads
 * in place while any other goes to an ACTION_VIEW intent. RecordingPrintManager stands in for
 * PrintManager in the printing test so its job name can be checked.
 */
package com.zendator.connect.activity;

import static com.zendator.connect.activity.StudentScreens.drawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.zendator.connect.AppTestBase;
import com.zendator.connect.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** J15 the forms pages and J16 the calendar, information and common web screens. */
public class WebScreensTest extends AppTestBase {

    private static WebView web(Activity screen) {
        return screen.findViewById(R.id.webview);
    }

    private static String loaded(Activity screen) {
        // The shadow records the URL passed to loadUrl; no page is fetched, so the assertions
        // check what the screen asked for.
        return shadowOf(web(screen)).getLastLoadedUrl();
    }

    private static String title(Activity screen) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private static Intent started() {
        Intent[] next = new Intent[1];
        // The one-element array keeps the intent the lambda consumed, as a second nextStarted()
        // call would not return it.
        waitFor("an activity to start", () -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** A link the screen keeps loads in its web view; any other link opens outside the app. */
    private static void followsLinks(Activity screen, String inside, String outside) {
        WebViewClient client = shadowOf(web(screen)).getWebViewClient();
        // A true result means the client handled the link itself; a kept link is loaded into the
        // same web view and starts no activity.
        assertTrue(client.shouldOverrideUrlLoading(web(screen), inside));
        assertEquals(inside, loaded(screen));
        assertNull(nextStarted());
        // An outside link also returns true, but the web view keeps the earlier URL and a VIEW
        // intent carries the link out of the app.
        assertTrue(client.shouldOverrideUrlLoading(web(screen), outside));
        assertEquals(inside, loaded(screen));
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(outside, browser.getDataString());
    }

    private static void opensPage(Activity main, int item, String title, String page, String inside, String outside) {
        drawer(main, item);
        // Launches the screen from the intent the drawer entry queued.
        Activity screen = launch(nextStarted());
        assertEquals(title, title(screen));
        assertEquals(page, loaded(screen));
        followsLinks(screen, inside, outside);
    }

    private static DownloadFormsWebViewActivity.FormJsBridge bridge(Activity forms) {
        // The page's script reaches the activity through the object registered as "JSInterface";
        // the tests call it directly as that script would.
        return (DownloadFormsWebViewActivity.FormJsBridge) shadowOf(web(forms)).getJavascriptInterface("JSInterface");
    }

    /** Records the print jobs the app starts: Robolectric's print manager has no print service behind it. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static, because Robolectric creates the shadow instance itself; the printing test clears
         * it first since it outlives a single test.
         */
        static final List<String> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String jobName, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            jobs.add(jobName);
            // No PrintJob is built; the test needs only the job name.
            return null;
        }
    }

    @Test
    @Config(shadows = RecordingPrintManager.class)
    public void formsPageOpensTheFormTheServerNamesAndSavesIt() {
        RecordingPrintManager.jobs.clear();
        // imagebtn9 on the student home opens the forms page.
        launch(signInStudent("19bca001", "asha@2019")).findViewById(R.id.imagebtn9).performClick();
        Activity forms = launch(nextStarted());
        assertEquals("Download Forms", title(forms));
        assertEquals("https://university-portal.example/connectmanager/downloadforms.html", loaded(forms));

        // The form name becomes the page's file name: "leave" leads to .../forms/leave.html, as
        // the assertion below confirms.
        bridge(forms).download_form("leave");
        Intent opened = started();
        assertEquals(DownloadWebViewActivity.class.getName(), opened.getComponent().getClassName());
        Activity form = launch(opened);
        assertEquals("Form", title(form));
        assertEquals("https://www.university.example/andr/forms/leave.html", loaded(form));

        // The shadow web view never finishes loading, so the page-finished callback is fired by
        // hand; the save button is expected visible after it.
        shadowOf(web(form)).getWebViewClient().onPageFinished(web(form), loaded(form));
        assertEquals(View.VISIBLE, form.findViewById(R.id.saveAsBtn).getVisibility());
        form.findViewById(R.id.saveAsBtn).performClick();
        // Saving the form starts one print job under this fixed name.
        assertEquals(List.of("UniversityConnect Form"), RecordingPrintManager.jobs);
    }

    @Test
    public void formsPageReportsAnUnknownFormAndNoInternet() {
        launch(signInStudent("19bca001", "asha@2019")).findViewById(R.id.imagebtn9).performClick();
        Activity forms = launch(nextStarted());
        // The screen takes any failure for an expired token: it renews it and asks again, four times.
        bridge(forms).download_form("scholarship");
        // After the renewals the screen shows this toast and opens no form.
        waitFor("the error", () -> "Something Went Wrong. Sorry".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());

        offline();
        bridge(forms).download_form("leave");
        // Offline, the same bridge call reports no connection in a snackbar instead of opening the
        // form.
        waitFor("the no-internet message", () -> snackbar(forms) != null);
        assertEquals("Too slow or No Internet Connection Detected.", snackbar(forms));
        assertNull(nextStarted());
    }

    @Test
    public void calendarAndInformationScreensOpenTheirPagesAndKeepTheirOwnLinks() {
        Activity main = launch(signInStudent("19bca001", "asha@2019"));
        main.findViewById(R.id.imagebtn6).performClick();
        Activity calendar = launch(nextStarted());
        // The two arrays are parallel: index 0 pairs the academic image with ACalendar.pdf, 1 the
        // athletic one with SCalendar, and 2 the holiday one with HCalendar.
        int[] images = {R.id.imageViewAcademic, R.id.imageViewAthletic, R.id.imageViewHoliday};
        String[] pdfs = {"ACalendar", "SCalendar", "HCalendar"};
        for (int i = 0; i < 3; i++) {
            calendar.findViewById(images[i]).performClick();
            Intent pdf = nextStarted();
            assertEquals(Intent.ACTION_VIEW, pdf.getAction());
            assertEquals("http://university.example/andr/calendars/" + pdfs[i] + ".pdf", pdf.getDataString());
        }

        // Each call gives the drawer item, the expected title and page, one link the screen keeps
        // and one it sends outside.
        opensPage(main, R.id.nav_about_us, "About Us", "http://www.university.example/andr/about_us.html",
                "https://www.university.example/andr/privacy_policy.html", "https://www.facebook.com/example.university/");
        opensPage(main, R.id.nav_privacy_policy, "Privacy Policy", "https://www.campus.example/andr/privacy_policy.html",
                "https://www.campus.example/andr/license_description.html", "https://www.example.org/privacy");
        opensPage(main, R.id.legal, "Legal", "https://www.campus.example/andr/license_description.html",
                "https://www.campus.example/andr/privacy_policy.html", "https://www.apache.org/licenses/LICENSE-2.0");
    }

    @Test
    public void aLinkNoInstalledAppOpensLeavesTheWebScreensOpen() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves an intent, as on a device without a matching app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A custom scheme no activity in the test environment resolves.
        String link = "zoommtg://zoom.example/j/42";
        for (Class<? extends Activity> type : List.of(CommonWebActivity.class, DownloadWebViewActivity.class, DownloadFormsWebViewActivity.class)) {
            // "Uri" and "ViewTitle" are the extras the screens read for their page and toolbar
            // title, as the last test shows.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                    .putExtra("Uri", "https://www.university.example/andr/about_us.html").putExtra("ViewTitle", "Page");
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            // The link is still reported as handled, and the screen stays open, even though
            // starting an activity for it fails.
            assertTrue(shadowOf(web(screen)).getWebViewClient().shouldOverrideUrlLoading(web(screen), link));
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void commonWebScreenLoadsItsUriUnderItsTitleAndRefreshes() {
        String page = "https://www.university.example/andr/about_us.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class)
                .putExtra("Uri", page).putExtra("ViewTitle", "About the University");
        ActivityController<CommonWebActivity> common = Robolectric.buildActivity(CommonWebActivity.class, intent).setup();
        CommonWebActivity first = common.get();
        assertEquals("About the University", title(first));
        assertEquals(page, loaded(first));
        followsLinks(first, "https://www.university.example/andr/privacy_policy.html", "https://www.facebook.com/example.university/");

        assertTrue(shadowOf(first).clickMenuItem(R.id.refresh_home));
        // The refresh item rebuilds the screen; the wait ends once the controller holds a new
        // instance, which must show the same title and page from the same intent.
        waitFor("the screen to rebuild", () -> common.get() != first);
        assertEquals("About the University", title(common.get()));
        assertEquals(page, loaded(common.get()));

        Activity notices = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // Built with no extras, the notification screen's content root holds a single child view.
        assertEquals(1, ((ViewGroup) notices.findViewById(android.R.id.content)).getChildCount());
    }
}
