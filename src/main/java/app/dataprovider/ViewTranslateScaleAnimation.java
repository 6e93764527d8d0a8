/*
 * Reads target.image on every update and does nothing while it is null. Position moves linearly
 * with progress from the start to (0, 0), and each scale axis moves from its start to its end
 * unless that end is positive or negative infinity, which leaves the axis unchanged.
 */
package app.dataprovider;

import android.view.View;

import animation.OffsetAnimation;

/**
 * Moves the cropped image back to the origin while interpolating its scale.
 */
public final class ViewTranslateScaleAnimation extends OffsetAnimation.Listener {
    public final CropView target;
    public final float startX;
    public final float startY;
    public final float endScaleX;
    public final float startScaleX;
    public final float endScaleY;
    public final float startScaleY;

    @Override
    public final boolean onUpdate(float progress) {
        View image = target.image;
        if (image != null) {
            // Start plus progress times (0 minus start): startX 200 at progress 0.25 gives 150,
            // and progress 1 gives 0.
            image.setX((0.0F - startX) * progress + startX);
            target.image.setY((0.0F - startY) * progress + startY);
            if (endScaleX != Float.POSITIVE_INFINITY && endScaleX != Float.NEGATIVE_INFINITY) {
                // endScaleX 2 and startScaleX 1 at progress 0.5 give 1.5.
                target.image.setScaleX((endScaleX - startScaleX) * progress + startScaleX);
            }
            if (endScaleY != Float.POSITIVE_INFINITY && endScaleY != Float.NEGATIVE_INFINITY) {
                target.image.setScaleY((endScaleY - startScaleY) * progress + startScaleY);
            }
        }
        return false;
    }

    /**
     * The end scale comes before the start scale for each axis in this parameter list.
     */
    public ViewTranslateScaleAnimation(CropView target, float startX, float startY, float endScaleX, float startScaleX, float endScaleY, float startScaleY) {
        this.target = target;
        this.startX = startX;
        this.startY = startY;
        this.endScaleX = endScaleX;
        this.startScaleX = startScaleX;
        this.endScaleY = endScaleY;
        this.startScaleY = startScaleY;
    }
}
