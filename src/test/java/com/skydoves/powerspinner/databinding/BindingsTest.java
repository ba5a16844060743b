/*
 * Inflates both spinner binding layouts under Robolectric. It checks that the attached item's root
 * is the same view as its text field and has the given parent. It also checks that the unattached
 * body's recycler view sits directly in the root FrameLayout.
 */
package com.skydoves.powerspinner.databinding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    @Test
    public void inflatesTheSpinnerLayouts() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        ItemDefaultPowerSpinnerLibraryBinding item = ItemDefaultPowerSpinnerLibraryBinding.inflate(inflater, parent, true);
        assertSame(item.getRoot(), item.itemDefaultText);
        assertSame(parent, item.getRoot().getParent());

        // A null parent is allowed here only because attachToParent is false.
        LayoutBodyPowerSpinnerLibraryBinding body = LayoutBodyPowerSpinnerLibraryBinding.inflate(inflater, null, false);
        assertNotNull(body.body);
        assertSame(body.body, body.recyclerView.getParent());
    }
}
