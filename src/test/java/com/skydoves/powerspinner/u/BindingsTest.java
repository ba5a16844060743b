package com.skydoves.powerspinner.u;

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

        a item = a.c(inflater, parent, true);
        assertSame(item.b(), item.b);
        assertSame(parent, item.b().getParent());

        b_2 body = b_2.b(inflater, null, false);
        assertNotNull(body.a);
        assertSame(body.a, body.b.getParent());
    }
}
