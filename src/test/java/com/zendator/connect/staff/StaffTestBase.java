package com.zendator.connect.staff;

import android.app.Activity;
import android.content.Intent;

import com.zendator.connect.AppTestBase;
import com.zendator.connect.R;

/** Signs a seed staff member in and brings up the staff screens. */
public abstract class StaffTestBase extends AppTestBase {

    /** The class name of the next activity the app started, or null. */
    protected static String opened() {
        Intent next = nextStarted();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Signs in and waits on the staff home screen until it has the member's details. */
    protected Activity staffHome(String empid, String mobile) {
        Activity main = launch(signInStaff(empid, mobile));
        waitFor("the staff details", () -> !text(main, R.id.textEmpName).isEmpty());
        return main;
    }
}
