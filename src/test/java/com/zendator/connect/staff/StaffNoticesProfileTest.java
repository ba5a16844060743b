/*
 * Covers the staff notices list and the staff profile page after a seed staff member signs in.
 * Notice rows are read through their NotificationAlertHolder views, found by adapter position once
 * the list has laid out both rows, and a row click must start an ACTION_VIEW intent for the
 * notice's link. The token test empties the server's token set so that the stored access token
 * must be replaced. The profile tests decode the HTML that the activity loads into its WebView,
 * and check the offline message when no network is available.
 */
package com.zendator.connect.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zendator.connect.R;
import com.zendator.connect.activity.StaffNotificationActivity;
import com.zendator.connect.activity.StaffProfileActivity;
import com.zendator.connect.other.SessionManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import app.viewholder.NotificationAlertHolder;

/** J19 staff notices and J20 staff profile. */
public class StaffNoticesProfileTest extends StaffTestBase {

    /**
     * Application context for building intents and SessionManager objects; JUnit creates a new
     * test instance for each test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so
     * callers wait for the child count first.
     */
    private static NotificationAlertHolder row(RecyclerView list, int position) {
        return (NotificationAlertHolder) list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void noticesListTheStaffNoticesAndOpenTheirLinks() {
        signInStaff("1045", "9876543210");
        Activity notices = launch(new Intent(app, StaffNotificationActivity.class));
        RecyclerView list = notices.findViewById(R.id.recycler_view);
        // Two children means both notices were fetched and bound.
        waitFor("the notices", () -> list.getChildCount() == 2);
        assertEquals("Campus closed", row(list, 0).title.getText().toString());
        assertEquals("The campus is closed on 15 August.", row(list, 0).detail.getText().toString());
        assertEquals("Staff meeting", row(list, 1).title.getText().toString());
        assertEquals("All staff meet in the seminar hall at 3 pm.", row(list, 1).detail.getText().toString());
        // The server's placeholder images are 320 pixels wide; the app's fallback logo is not.
        waitFor("the notice image", () -> row(list, 1).image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) row(list, 1).image.getDrawable()).getBitmap().getWidth() == 320);

        // The click listener sits on notification_layout inside the row, not on the row's itemView
        // itself.
        row(list, 1).itemView.findViewById(R.id.notification_layout).performClick();
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.university.example/andr/about_us.html", link.getDataString());
    }

    @Test
    public void anExpiredTokenIsRefreshedBeforeTheNoticesLoad() {
        signInStaff("1045", "9876543210");
        // The current access token is kept so the refresh can be detected afterwards.
        String before = new SessionManager(app).getUserDetails().get("access_token");
        // JsonObject.add replaces the existing "tokens" member, so the server no longer recognises
        // any issued token.
        server.state().add("tokens", new JsonObject());
        Activity notices = launch(new Intent(app, StaffNotificationActivity.class));
        RecyclerView list = notices.findViewById(R.id.recycler_view);
        waitFor("the notices", () -> list.getChildCount() == 2);
        // A different stored token shows that the refresh ran and the notices then loaded with the
        // new token.
        assertNotEquals(before, new SessionManager(app).getUserDetails().get("access_token"));
    }

    @Test
    public void theProfilePageShowsThePersonAndTheEducationRows() {
        signInStaff("1045", "9876543210");
        Activity profile = launch(new Intent(app, StaffProfileActivity.class));
        WebView web = profile.findViewById(R.id.profileWebView);
        // getLastLoadData stays null until the activity calls loadData on the WebView.
        waitFor("the profile page", () -> shadowOf(web).getLastLoadData() != null);
        ShadowWebView.LoadData load = shadowOf(web).getLastLoadData();
        // The page is sent base64-encoded, so it is decoded before the text is searched.
        assertEquals("base64", load.encoding);
        String page = new String(Base64.decode(load.data, Base64.DEFAULT));
        // The two education rows are joined into one string, so they must appear next to each
        // other in this order.
        for (String shown : new String[]{"<strong>Ravi Kumar</strong>", "<p style=\"margin-top: -10px\">Assistant Professor</p>",
                "Computer Science", "College of Science and Commerce", "Gender - Male", "Appointment - Permanent",
                "Phone - 9876543210", "Email - ravi.kumar@university.example", "Query optimisation", "12 years",
                "<tr><td>M.Tech Computer Science</td><td>State Technical University</td><td>2011</td></tr>"
                        + "<tr><td>B.E. Computer Science</td><td>City Engineering College</td><td>2008</td></tr>"}) {
            // The missing fragment is used as the failure message.
            assertTrue(shown, page.contains(shown));
        }
        // The spinner must be hidden once the page is loaded.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void offlineTheProfileSaysSoAndStopsTheSpinner() {
        signInStaff("1045", "9876543210");
        offline();
        Activity profile = launch(new Intent(app, StaffProfileActivity.class));
        // The wait ends only when the snackbar shows exactly this text.
        waitFor("the offline message", () -> "Too slow or No Internet Connection Detected.".equals(snackbar(profile)));
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.progressbar).getVisibility());
        // No page data was loaded into the WebView while offline.
        assertNull(shadowOf((WebView) profile.findViewById(R.id.profileWebView)).getLastLoadData());
    }
}
