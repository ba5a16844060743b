/*
 * Drives the guest screen under Robolectric. Each test reaches that screen the way a fresh install
 * does, by starting the startup activity as the launcher would and following the screen it opens.
 * It then clicks one view and checks the intent that click started. The login test checks which
 * screen each button opens and whether the guest screen finishes. The social-link tests match
 * icons to web addresses by position, and a faked installed package switches the first icon to an
 * app link.
 */
package com.zendator.connect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.zendator.connect.AppTestBase;
import com.zendator.connect.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J2: the guest screen's two logins and its social links. */
public class GuestActivityTest extends AppTestBase {

    /** The guest screen as a fresh install reaches it from the launcher. */
    private static Activity guest() {
        // A launcher intent makes the startup screen route as it would on a fresh install, and
        // follow() must then yield the guest screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        Activity guest = follow();
        assertTrue(guest instanceof GuestActivity);
        return guest;
    }

    /**
     * Clicks the view with this id and returns the intent the click started, as read by
     * nextStarted().
     */
    private static Intent click(Activity guest, int id) {
        guest.findViewById(id).performClick();
        return nextStarted();
    }

    @Test
    public void loginButtonsOpenTheirScreens() {
        Activity guest = guest();
        assertEquals(LoginActivity.class.getName(), click(guest, R.id.imagebtn1).getComponent().getClassName());
        // The student button leaves the guest screen open behind the login screen, while the staff
        // button below finishes it.
        assertFalse(guest.isFinishing());
        assertEquals(StaffPreLoginActivity.class.getName(), click(guest, R.id.imagebtn2).getComponent().getClassName());
        assertTrue(guest.isFinishing());
    }

    @Test
    public void socialIconsOpenTheirPages() {
        Activity guest = guest();
        int[] icons = {R.id.fbicon, R.id.instaicon, R.id.twittericon, R.id.linkedinicon, R.id.yticon};
        String[] pages = {"https://www.facebook.com/university.campus/", "https://www.instagram.com/university_edu/",
                "https://twitter.com/university_edu", "https://www.linkedin.com/company/university-edu/",
                "https://www.youtube.com/connectuniversity"};
        // icons[i] pairs with pages[i], so the two arrays must keep the same length and order.
        for (int i = 0; i < icons.length; i++) {
            Intent view = click(guest, icons[i]);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(pages[i], view.getDataString());
        }
    }

    @Test
    public void facebookOpensInItsAppWhenInstalled() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        Activity guest = guest();
        // The package is installed only after the screen exists, so this passes only if the check
        // for the app runs when the icon is clicked.
        shadowOf(guest.getPackageManager()).installPackage(facebook);
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/university.campus/",
                click(guest, R.id.fbicon).getDataString());
    }
}
