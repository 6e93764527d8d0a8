/*
 * Circular progress view built on SpinningProgressView that shows no text, a 2dp bar and no
 * contours, and switches between a determinate value and an indeterminate spin. Switching to
 * indeterminate paints the rim white and starts spinning; switching back restores the saved rim
 * color and stops. While indeterminate, setProgress drops its value.
 */
package com.dratazo.sdk.misc.controls.progressbars;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

import progressview.SpinningProgressView;

public class PSCCircularProgressBar extends SpinningProgressView {

    public Boolean indeterminate = false;
    /**
     * Field initializers run right after the super constructor, so this holds whatever rim color
     * that constructor left, not later changes.
     */
    public int savedRimColor = getRimColor();

    public PSCCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources resources = getResources();

        this.setAutoTextSize(false);
        this.setTextSize(0);
        this.setBarWidth(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, resources.getDisplayMetrics())));
        this.setSpinningBarLength(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, resources.getDisplayMetrics()));
        this.setInnerContourSize(0);
        this.setOuterContourSize(0);
        this.setSpinSpeed(8);
        this.setSeekModeEnabled(false);
    }

    public void setIndeterminate(Boolean indeterminate) {
        if (this.indeterminate != indeterminate) {
            this.indeterminate = indeterminate;
            if (indeterminate) {
                setRimColor(Color.parseColor("#FFFFFFFF"));
                spin();
            }
            else {
                setRimColor(savedRimColor);
                stopSpinning();
            }
        }
    }

    public void setProgress(final float progress) {
        if (!indeterminate) {
            setValue(progress);
        }
    }
}
