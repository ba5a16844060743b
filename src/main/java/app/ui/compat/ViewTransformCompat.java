/*
 * Static helpers that set a view's alpha, rotation, translation, scale and pivot, and read its Y,
 * through one of two paths chosen by TransformAnimation.legacyMode. Before Honeycomb, each call
 * goes to the TransformAnimation attached to the view, which stores the value and draws it through
 * the animation framework. Otherwise the call goes straight to the View's own property method
 * through the nested helper. getInstance reuses the stored instance only while it is still the
 * view's current animation.
 */
package app.ui.compat;

import android.view.View;

import app.ui.compat.animation.TransformAnimation;

public final class ViewTransformCompat {

    /**
     * Thin wrappers over the View property methods, reached only when legacyMode is false.
     */
    private static final class ViewTransformBaseImpl {

        static void setAlpha(View targetView, float value) {
            targetView.setAlpha(value);
        }

        static void setRotation(View targetView, float value) {
            targetView.setRotation(value);
        }

        static void setRotationX(View targetView, float value) {
            targetView.setRotationX(value);
        }

        static void setRotationY(View targetView, float value) {
            targetView.setRotationY(value);
        }

        static void setTranslationX(View targetView, float value) {
            targetView.setTranslationX(value);
        }

        static void setTranslationY(View targetView, float value) {
            targetView.setTranslationY(value);
        }

        static float getY(View targetView) {
            return targetView.getY();
        }

        static void setScaleX(View targetView, float value) {
            targetView.setScaleX(value);
        }

        static void setScaleY(View targetView, float value) {
            targetView.setScaleY(value);
        }

        static void setPivotX(View targetView, float value) {
            targetView.setPivotX(value);
        }

        static void setPivotY(View targetView, float value) {
            targetView.setPivotY(value);
        }
    }

    public static void setAlpha(View targetView, float value) {
        if (TransformAnimation.legacyMode) {
            // In legacy mode, getInstance creates a fresh TransformAnimation when the view's
            // current animation is another one. The fresh one starts from defaults (alpha 1, scale
            // 1, the rest 0), so values set through earlier calls are not carried over.
            TransformAnimation.getInstance(targetView).setAlpha(value);
        } else {
            ViewTransformBaseImpl.setAlpha(targetView, value);
        }
    }

    public static void setRotation(View targetView, float value) {
        if (TransformAnimation.legacyMode) {
            TransformAnimation.getInstance(targetView).setRotation(value);
        } else {
            ViewTransformBaseImpl.setRotation(targetView, value);
        }
    }

    public static void setRotationX(View targetView, float value) {
        if (TransformAnimation.legacyMode) {
            TransformAnimation.getInstance(targetView).setRotationX(value);
        } else {
            ViewTransformBaseImpl.setRotationX(targetView, value);
        }
    }

    public static void setRotationY(View targetView, float value) {
        if (TransformAnimation.legacyMode) {
            TransformAnimation.getInstance(targetView).setRotationY(value);
        } else {
            ViewTransformBaseImpl.setRotationY(targetView, value);
        }
    }

    public static void setTranslationX(View targetView, float value) {
        if (TransformAnimation.legacyMode) {
            TransformAnimation.getInstance(targetView).setTranslationX(value);
        } else {
            ViewTransformBaseImpl.setTranslationX(targetView, value);
        }
    }

    public static void setTranslationY(View targetView, float value) {
        if (TransformAnimation.legacyMode) {
            TransformAnimation.getInstance(targetView).setTranslationY(value);
        } else {
            ViewTransformBaseImpl.setTranslationY(targetView, value);
        }
    }

    public static float getY(View targetView) {
        if (TransformAnimation.legacyMode) {
            // The only getter here. In legacy mode it is the view's top plus the stored
            // translationY, with rotation and scale not taken into account.
            return TransformAnimation.getInstance(targetView).getY();
        } else {
            return ViewTransformBaseImpl.getY(targetView);
        }
    }

    public static void setScaleX(View targetView, float value) {
        if (TransformAnimation.legacyMode) {
            TransformAnimation.getInstance(targetView).setScaleX(value);
        } else {
            ViewTransformBaseImpl.setScaleX(targetView, value);
        }
    }

    public static void setScaleY(View targetView, float value) {
        if (TransformAnimation.legacyMode) {
            TransformAnimation.getInstance(targetView).setScaleY(value);
        } else {
            ViewTransformBaseImpl.setScaleY(targetView, value);
        }
    }

    /**
     * In legacy mode, setting either pivot marks the pivot as set for both axes. The other axis
     * then uses its stored value, 0 unless set, instead of the view's center.
     */
    public static void setPivotX(View v,  float value) {
        if (TransformAnimation.legacyMode) {
            TransformAnimation.getInstance(v).setPivotX(value);
        } else {
            ViewTransformBaseImpl.setPivotX(v, value);
        }
    }

    public static void setPivotY(View v,  float value) {
        if (TransformAnimation.legacyMode) {
            TransformAnimation.getInstance(v).setPivotY(value);
        } else {
            ViewTransformBaseImpl.setPivotY(v, value);
        }
    }
}
