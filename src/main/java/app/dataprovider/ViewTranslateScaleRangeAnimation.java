/*
 * Per-frame listener that moves the crop view's image linearly from a start to an end position on
 * both axes and interpolates each scale axis from its start to its end. A scale axis whose end is
 * positive or negative infinity is left unchanged, and updates do nothing while the image is null.
 */
package app.dataprovider;

import android.view.View;

import animation.OffsetAnimation;

public final class ViewTranslateScaleRangeAnimation extends OffsetAnimation.Listener {
    public final CropView target;
    public final float startX;
    public final float endX;
    public final float startY;
    public final float endY;
    public final float endScaleX;
    public final float startScaleX;
    public final float endScaleY;
    public final float startScaleY;

    /**
     * The end scale precedes the start scale for each axis, while positions come start first.
     */
    public ViewTranslateScaleRangeAnimation(CropView view, float startX, float endX, float startY, float endY, float endScaleX, float startScaleX, float endScaleY, float startScaleY) {
        this.target = view;
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
        this.endScaleX = endScaleX;
        this.startScaleX = startScaleX;
        this.endScaleY = endScaleY;
        this.startScaleY = startScaleY;
    }

    @Override
    public final boolean onUpdate(float progress) {
        View image = target.image;
        if (image != null) {
            // startX 100 and endX 300 at progress 0.5 give 200.
            image.setX((endX - startX) * progress + startX);
            target.image.setY((endY - startY) * progress + startY);
            if (endScaleX != Float.POSITIVE_INFINITY && endScaleX != Float.NEGATIVE_INFINITY) {
                // endScaleX 0.5 and startScaleX 1 at progress 0.5 give 0.75.
                target.image.setScaleX((endScaleX - startScaleX) * progress + startScaleX);
            }
            if (endScaleY != Float.POSITIVE_INFINITY && endScaleY != Float.NEGATIVE_INFINITY) {
                target.image.setScaleY((endScaleY - startScaleY) * progress + startScaleY);
            }
        }
        return false;
    }
}
