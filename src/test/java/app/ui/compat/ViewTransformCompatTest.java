/*
 * Checks that ViewTransformCompat's static setters, and a TransformAnimation proxy for a view,
 * store alpha, rotation, translation and scale values that read back exactly. The first test reads
 * the values from the View itself. The second reads them through the proxy's own getters, so it
 * does not check the View.
 */
package app.ui.compat;

import static org.junit.Assert.assertEquals;

import android.view.View;

import app.ui.compat.animation.TransformAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewTransformCompatTest {

    @Test
    public void setsTheTransformOnTheViewItself() {
        View view = new View(RuntimeEnvironment.getApplication());
        ViewTransformCompat.setAlpha(view, 0.5f);
        ViewTransformCompat.setRotation(view, 30f);
        ViewTransformCompat.setTranslationX(view, 12f);
        ViewTransformCompat.setScaleY(view, 2f);
        // A delta of 0 demands exact float equality, which holds because these values are exactly
        // representable.
        assertEquals(0.5f, view.getAlpha(), 0f);
        assertEquals(30f, view.getRotation(), 0f);
        assertEquals(12f, view.getTranslationX(), 0f);
        assertEquals(2f, view.getScaleY(), 0f);
    }

    @Test
    public void setsTheTransformThroughTheAnimationProxy() {
        View view = new View(RuntimeEnvironment.getApplication());
        TransformAnimation proxy = TransformAnimation.getInstance(view);
        proxy.setAlpha(0.25f);
        proxy.setRotationX(45f);
        proxy.setTranslationY(7f);
        proxy.setScaleX(3f);
        assertEquals(0.25f, proxy.getAlpha(), 0f);
        assertEquals(45f, proxy.getRotationX(), 0f);
        assertEquals(7f, proxy.getTranslationY(), 0f);
        assertEquals(3f, proxy.getScaleX(), 0f);
    }
}
