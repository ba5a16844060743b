/*
 * Emulates View transform properties on old Android releases. It attaches a zero-length,
 * fill-after Animation to a view, and its applyTransformation applies the stored alpha, rotation,
 * scale, translation and pivot. getInstance keeps one instance per view in a weak map. Each setter
 * records the view's current transformed bounds, stores the new value, and invalidates the union
 * of old and new bounds in the parent. applyMatrix builds the matrix used both for drawing and for
 * those bounds.
 */
package app.ui.compat.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class TransformAnimation extends Animation {
    /**
     * Build.VERSION.SDK holds the API level as a string. Values below HONEYCOMB (level 11) select
     * the emulation path.
     */
    public static final boolean legacyMode = Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;

    /**
     * Weak keys let a view and its entry be collected. The animator itself reaches the view only
     * through viewRef.
     */
    private static final WeakHashMap<View, TransformAnimation> animators = new WeakHashMap<>();

    public static TransformAnimation getInstance(View targetView) {
        TransformAnimation animator = animators.get(targetView);

        // A cached animator is reused only while it is still the view's current animation. If
        // something else replaced it, a new one with default values is created, and the
        // constructor installs it on the view.
        if (animator == null || animator != targetView.getAnimation()) {
            animator =  new TransformAnimation(targetView);
            animators.put(targetView, animator);
        }

        return animator;
    }

    private final Camera camera = new Camera();

    private float rotationX;

    private float rotationY;

    private float rotationZ;

    private float alpha = 1f;

    private float scaleX = 1f;

    private float scaleY = 1f;

    private float translationX;

    private float translationY;

    private final RectF bounds = new RectF();

    private final RectF tempBounds = new RectF();

    private final Matrix matrix = new Matrix();

    private final WeakReference<View> viewRef;

    private boolean pivotSet;

    private float pivotX;

    private float pivotY;

    private TransformAnimation(View targetView) {
        // Duration 0 with fill-after applies the transformation at once and keeps it after the
        // animation ends, so the stored values show on every draw.
        setDuration(0);
        setFillAfter(true);
        targetView.setAnimation(this);

        viewRef = new WeakReference<View>(targetView);
    }

    private void applyMatrix(Matrix matrix, View targetView) {
        float w = targetView.getWidth();
        float h = targetView.getHeight();
        // Without a set pivot the center is used. For example, a 200x100 view pivots at (100, 50).
        float px = pivotSet ? pivotX : w /2;
        float py = pivotSet ? pivotY : h /2 ;

        float rX = rotationX;
        float rY = rotationY;
        float rZ = rotationZ;

        // The Camera writes the matrix only when some rotation is nonzero. Otherwise the matrix is
        // left as passed in, so it must be identity on entry; computeBounds resets it first.
        if (rX != 0 || rY != 0 || rZ != 0) {
            Camera c = camera;
            c.save();
            c.rotateX(rX);
            c.rotateY(rY);
            c.rotateZ(-rZ);
            c.getMatrix(matrix);
            c.restore();

            // Moving the pivot to the origin before the camera rotation, and back after, makes the
            // rotation turn about the pivot.
            matrix.preTranslate(-px, -py);
            matrix.postTranslate(px, py);
        }

        float scaleX = this.scaleX;
        float scaleY = this.scaleY;

        if (scaleX != 1 || scaleY != 1) {
            matrix.postScale(scaleX, scaleY);

            // Scaling about the origin moves the pivot, and this shift puts it back, since dx
            // equals px times (scaleX - 1). With w 100, px 50 and scaleX 2, dx is 50: the pivot at
            // 50 maps to 100 by the scale and back to 50.
            float dx = (px / w) * (scaleX * w - w);
            float dy = (py / h) * (scaleY * h - h);
            matrix.postTranslate(-dx, -dy);
        }

        // Translation is applied last, after rotation and scale.
        matrix.postTranslate(this.translationX, this.translationY);
    }

    private void computeBounds(RectF bounds, View targetView) {
        bounds.set(0, 0, targetView.getWidth(), targetView.getHeight());

        Matrix m = matrix;
        m.reset();
        applyMatrix(m, targetView);
        m.mapRect(bounds);

        // The mapped rectangle is in the view's own coordinates. Offsetting by left and top moves
        // it into the parent's coordinates, as invalidate on the parent expects.
        bounds.offset(targetView.getLeft(), targetView.getTop());

        // The swaps keep left at or below right and top at or below bottom for the later union and
        // rounding.
        if (bounds.right < bounds.left) {
            final float f = bounds.right;
            bounds.right = bounds.left;
            bounds.left = f;
        }
        if (bounds.bottom < bounds.top) {
            final float f = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = f;
        }
    }

    private void invalidateParent() {
        final View targetView = viewRef.get();
        if (targetView != null && targetView.getParent() != null) {
            final RectF tempBounds = this.tempBounds;

            computeBounds(tempBounds, targetView);
            // bounds holds the extent from before the change, because refreshBounds filled it
            // first; tempBounds holds the extent after. Invalidating their union redraws both
            // where the view was and where it is now, and floor and ceil round that region outward
            // to whole pixels.
            tempBounds.union(bounds);

            ((View) targetView.getParent()).invalidate(
                    (int) Math.floor(tempBounds.left), (int) Math.floor(tempBounds.top),
                    (int) Math.ceil(tempBounds.right), (int) Math.ceil(tempBounds.bottom));
        }
    }

    private void refreshBounds() {
        final View targetView = viewRef.get();
        if (targetView != null) {
            computeBounds(bounds, targetView);
        }
    }

    public void setAlpha(float value) {
        // Alpha does not change the view's extent, so only the view itself is invalidated.
        if (alpha != value) {
            alpha = value;

            final View view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public void setPivotX(float pivotX) {
        // pivotSet is shared by both axes. After setPivotX(10) alone on a 100x100 view, the pivot
        // becomes (10, 0), not (10, 50).
        if (!pivotSet || this.pivotX != pivotX) {
            // refreshBounds must run before the field changes, so bounds still holds the old
            // extent for invalidateParent. Every setter below keeps the same order.
            refreshBounds();
            pivotSet = true;
            this.pivotX = pivotX;
            invalidateParent();
        }
    }

    public void setPivotY(float pivotY) {
        if (!pivotSet || this.pivotY != pivotY) {
            refreshBounds();
            pivotSet = true;
            this.pivotY = pivotY;
            invalidateParent();
        }
    }

    public void setRotation(float rotationZ) {
        if (this.rotationZ != rotationZ) {
            refreshBounds();
            this.rotationZ = rotationZ;
            invalidateParent();
        }
    }

    public void setRotationX(float rotationX) {
        if (this.rotationX != rotationX) {
            refreshBounds();
            this.rotationX = rotationX;
            invalidateParent();
        }
    }

    public void setRotationY(float rotationY) {
        if (this.rotationY != rotationY) {
            refreshBounds();
            this.rotationY = rotationY;
            invalidateParent();
        }
    }

    public void setScaleX(float scaleX) {
        if (this.scaleX != scaleX) {
            refreshBounds();
            this.scaleX = scaleX;
            invalidateParent();
        }
    }

    public void setScaleY(float scaleY) {
        if (this.scaleY != scaleY) {
            refreshBounds();
            this.scaleY = scaleY;
            invalidateParent();
        }
    }

    public void setTranslationX(float translationX) {
        if (this.translationX != translationX) {
            refreshBounds();
            this.translationX = translationX;
            invalidateParent();
        }
    }

    public void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
            refreshBounds();
            this.translationY = translationY;
            invalidateParent();
        }
    }

    public void setX(float x) {
        final View targetView = viewRef.get();
        if (targetView != null) {
            // x is in the parent's coordinates, and the stored value is the offset from the view's
            // left. For example, left 40 and x 100 give translationX 60.
            setTranslationX(x - targetView.getLeft());
        }
    }

    public void setY(float y) {
        final View targetView = viewRef.get();
        if (targetView != null) {
            setTranslationY(y - targetView.getTop());
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final View targetView = viewRef.get();
        if (targetView != null) {
            // Runs on each draw while the fill-after animation is in effect. The setters only
            // store values and request redraws.
            t.setAlpha(alpha);
            applyMatrix(t.getMatrix(), targetView);
        }
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * Returns 0 until a pivot is set, even though applyMatrix meanwhile uses the view's center.
     */
    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public float getRotation() {
        return rotationZ;
    }

    public float getRotationX() {
        return rotationX;
    }

    public float getRotationY() {
        return rotationY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    /**
     * Scroll values come straight from the view, and are 0 once the view has been collected.
     */
    public int getScrollX() {
        final View targetView = viewRef.get();
        if (targetView == null) {
            return 0;
        }
        return targetView.getScrollX();
    }

    public int getScrollY() {
        final View targetView = viewRef.get();
        if (targetView == null) {
            return 0;
        }
        return targetView.getScrollY();
    }

    public float getTranslationX() {
        return translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    public float getX() {
        final View targetView = viewRef.get();
        if (targetView == null) {
            return 0f;
        }
        // Untransformed left plus translation; rotation and scale are not reflected, and the
        // result is 0 once the view is gone.
        return targetView.getLeft() + translationX;
    }

    public float getY() {
        final View targetView = viewRef.get();
        if (targetView == null) {
            return 0f;
        }
        return targetView.getTop() + translationY;
    }
}
