/*
 * Group container that animates transforms once it has a size and applies them directly before
 * that. localBounds is kept in step with the transform's width and height.
 */
package app.dataprovider;

import android.content.Context;
import android.graphics.Rect;

import animation.OffsetAnimation;
import androidx.core.view.ViewCompat;

import java.util.Map;

public class TransformableView extends GroupContainer {
    public Rect localBounds = new Rect();

    public TransformableView(Context ctx) {
        super(ctx);
    }

    @Override
    public OffsetAnimation applyTransform(Map transform) {
        // A laid-out view, or one whose width plus height is non-zero, animates and returns the
        // animation. Otherwise the transform is set at once and null is returned.
        if (ViewCompat.isLaidOut(this) || this.getWidth() + this.getHeight() != 0) {
            return this.animateTransform(transform);
        }

        this.setTransform(transform);
        return null;
    }

    @Override
    public void setTransform(Map transform) {
        super.setTransform(transform);
        // localBounds is reset only when both width and height are given, and it always starts at
        // (0, 0).
        if (transform != null && transform.containsKey("width") && transform.containsKey("height")) {
            this.localBounds.set(0, 0, this.getTransformWidth(), this.getTransformHeight());
        }
    }
}
