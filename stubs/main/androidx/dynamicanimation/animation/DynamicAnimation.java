// Stand-in for androidx.dynamicanimation's DynamicAnimation: frame loop on the main looper with
// update and end listeners.
package androidx.dynamicanimation.animation;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;

public abstract class DynamicAnimation<T extends DynamicAnimation<T>> {
    private static final long FRAME_MS = 16;

    public interface OnAnimationEndListener {
        void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity);
    }

    public interface OnAnimationUpdateListener {
        void onAnimationUpdate(DynamicAnimation animation, float value, float velocity);
    }

    final FloatValueHolder holder;
    float velocity = 0f;
    private boolean running = false;
    private long lastFrameTime;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<OnAnimationEndListener> endListeners = new ArrayList<>();
    private final ArrayList<OnAnimationUpdateListener> updateListeners = new ArrayList<>();
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            boolean done = advance(now - lastFrameTime);
            lastFrameTime = now;
            for (OnAnimationUpdateListener listener : new ArrayList<>(updateListeners)) {
                listener.onAnimationUpdate(DynamicAnimation.this, holder.getValue(), velocity);
            }
            if (done) {
                end(false);
            } else {
                handler.postDelayed(this, FRAME_MS);
            }
        }
    };

    DynamicAnimation(FloatValueHolder holder) {
        this.holder = holder;
    }

    /**
     * Moves the value on by elapsed milliseconds; answers true once it came to rest.
     */
    abstract boolean advance(long elapsedMs);

    public T addEndListener(OnAnimationEndListener listener) {
        endListeners.add(listener);
        return (T) this;
    }

    /**
     * The library throws if an update listener is added while running; the stub adds it.
     */
    public T addUpdateListener(OnAnimationUpdateListener listener) {
        updateListeners.add(listener);
        return (T) this;
    }

    /**
     * The library throws when started off the main thread and steps on display frames; the stub
     * accepts any thread and posts a frame to the main looper every 16 ms.
     */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        lastFrameTime = SystemClock.uptimeMillis();
        handler.postDelayed(frame, FRAME_MS);
    }

    public void cancel() {
        if (running) {
            end(true);
        }
    }

    public boolean isRunning() {
        return running;
    }

    private void end(boolean canceled) {
        running = false;
        handler.removeCallbacks(frame);
        for (OnAnimationEndListener listener : new ArrayList<>(endListeners)) {
            listener.onAnimationEnd(this, canceled, holder.getValue(), velocity);
        }
    }
}
