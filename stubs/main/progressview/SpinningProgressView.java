// Stand-in for the circle progress view library: a rim, a value arc or a spinning arc, and an
// optional percent label, drawn with plain Canvas calls.
package progressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Circular progress view showing a value (0-100) or spinning while indeterminate. */
public class SpinningProgressView extends View {
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint contourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean autoTextSize = true;
    private boolean seekModeEnabled;
    private float spinningBarLength = 42;
    private float innerContourSize = 1;
    private float outerContourSize = 1;
    private float spinSpeed = 3;
    private float spinAngle;
    private boolean spinning;
    private float value;

    public SpinningProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(0xAA83D0E4);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(0xFF009688);
        contourPaint.setStyle(Paint.Style.STROKE);
        contourPaint.setColor(Color.GRAY);
        textPaint.setColor(Color.BLACK);
        setBarWidth(40);
        setTextSize(42);
    }

    public int getRimColor() {
        return rimPaint.getColor();
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        invalidate();
    }

    public void setAutoTextSize(boolean autoTextSize) {
        this.autoTextSize = autoTextSize;
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
    }

    /**
     * Also sets the rim width here; in the library setBarWidth changes only the bar and
     * setRimWidth the rim.
     */
    public void setBarWidth(int width) {
        barPaint.setStrokeWidth(width);
        rimPaint.setStrokeWidth(width);
    }

    public void setSpinningBarLength(float length) {
        spinningBarLength = length;
    }

    public void setInnerContourSize(float size) {
        innerContourSize = size;
    }

    public void setOuterContourSize(float size) {
        outerContourSize = size;
    }

    public void setSpinSpeed(float speed) {
        spinSpeed = speed;
    }

    /**
     * Stored only: this stub has no touch handling, so unlike the library, where seek mode lets a
     * touch set the value, enabling it changes nothing.
     */
    public void setSeekModeEnabled(boolean enabled) {
        seekModeEnabled = enabled;
    }

    /** Shows a value between 0 and 100. */
    public void setValue(float value) {
        this.value = Math.max(0, Math.min(value, 100));
        invalidate();
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = barPaint.getStrokeWidth() / 2 + outerContourSize;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        if (outerContourSize > 0 || innerContourSize > 0) {
            contourPaint.setStrokeWidth(Math.max(outerContourSize, innerContourSize));
            canvas.drawOval(bounds, contourPaint);
        }
        if (spinning) {
            // The arc length is in pixels of the rim's circumference.
            float sweep = (float) (spinningBarLength * 360 / (Math.PI * Math.max(1, bounds.width())));
            canvas.drawArc(bounds, spinAngle - 90, sweep, false, barPaint);
            spinAngle = (spinAngle + spinSpeed) % 360;
            postInvalidateOnAnimation();
        } else {
            canvas.drawArc(bounds, -90, value * 3.6f, false, barPaint);
            float size = autoTextSize ? bounds.height() / 4 : textPaint.getTextSize();
            if (size > 0) {
                textPaint.setTextSize(size);
                String text = Math.round(value) + "%";
                canvas.drawText(text, bounds.centerX() - textPaint.measureText(text) / 2, bounds.centerY() + size / 3, textPaint);
            }
        }
    }
}
