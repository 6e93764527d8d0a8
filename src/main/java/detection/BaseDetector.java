package detection;

import android.content.Context;

import app.dataprovider.BaseSceneElement;

/** A unit that reads a device while it runs. */
public abstract class BaseDetector extends BaseSceneElement {
    public boolean running;

    public BaseDetector(Context context) {
        super(context);
    }

    /** Starts reading; does nothing when already running. */
    public void start() {
        if (!running) {
            running = true;
            startReading();
        }
    }

    /** Stops reading; does nothing when not running. */
    public void stop() {
        if (running) {
            running = false;
            stopReading();
        }
    }

    protected abstract void startReading();

    protected abstract void stopReading();
}
