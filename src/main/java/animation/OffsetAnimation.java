package animation;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One animated property of one target: the steps that apply a 0-1 progress, the actions run
 * before the first frame, the runnables run on every frame and the completions run at the end.
 */
public class OffsetAnimation {
    public final Object target;
    public final String name;
    public final List<Listener> steps = new ArrayList<>();
    public final List<Runnable> startActions = new ArrayList<>();
    public final List<Runnable> frameRunnables = new ArrayList<>();
    public final List<Runnable> completions = new ArrayList<>();
    /**
     * The target is redrawn on every frame, for steps whose change needs a redraw to show.
     */
    public boolean shouldSync = false;

    public OffsetAnimation(Object target, String name) {
        this.target = target;
        this.name = name;
    }

    /**
     * A step: applies a progress between 0 and 1 and answers whether the target must be redrawn.
     */
    public abstract static class Listener {
        public abstract boolean onUpdate(float progress);
    }

    public final void start() {
        for (Runnable action : startActions) {
            action.run();
        }
    }

    /**
     * Applies the progress to every step and runs the frame runnables; answers whether a step
     * asked for a redraw.
     */
    public final boolean step(float progress) {
        boolean redraw = shouldSync;
        for (Listener step : steps) {
            redraw |= step.onUpdate(progress);
        }
        for (Runnable runnable : frameRunnables) {
            runnable.run();
        }
        if (redraw && target instanceof View) {
            ((View) target).invalidate();
        }
        return redraw;
    }

    public final void finish() {
        for (Runnable completion : completions) {
            completion.run();
        }
    }
}
