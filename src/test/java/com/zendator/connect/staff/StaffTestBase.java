package com.zendator.connect.staff;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zendator.connect.AppTestBase;
import com.zendator.connect.R;

import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/** Signs a seed staff member in and brings up the staff screens. */
public abstract class StaffTestBase extends AppTestBase {

    /** The class name of the next activity the app started, or null. */
    protected static String opened() {
        Intent next = nextStarted();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Answers the screen's last permission request with a denial, as the system does. */
    protected static void deny(Activity screen) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        Intent denied = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(screen).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, denied);
    }

    /** Signs in and waits on the staff home screen until it has the member's details. */
    protected Activity staffHome(String empid, String mobile) {
        Activity main = launch(signInStaff(empid, mobile));
        waitFor("the staff details", () -> !text(main, R.id.textEmpName).isEmpty());
        return main;
    }
}
