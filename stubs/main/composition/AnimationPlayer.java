// Stand-in for the vector-animation library's player view: shows which frame of the composition is
// current as a progress bar, without drawing the vector shapes.
package composition;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** View that holds a composition and its current frame. */
public class AnimationPlayer extends View {
    private final Paint paint = new Paint();
    private AnimationComposition composition;
    private float frame;

    public AnimationPlayer(Context context) {
        super(context);
        paint.setColor(Color.DKGRAY);
    }

    public void setComposition(AnimationComposition composition) {
        this.composition = composition;
        setFrame(composition.startFrame);
    }

    public AnimationComposition getComposition() {
        return composition;
    }

    /** Shows the given frame, kept inside the composition's span. */
    public void setFrame(float frame) {
        if (composition != null) {
            frame = Math.max(composition.startFrame, Math.min(frame, composition.endFrame));
        }
        this.frame = frame;
        invalidate();
    }

    public float getFrame() {
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (composition == null || composition.endFrame <= composition.startFrame) {
            return;
        }
        float progress = (frame - composition.startFrame) / (composition.endFrame - composition.startFrame);
        canvas.drawRect(0, getHeight() - 8, getWidth() * progress, getHeight(), paint);
    }
}
