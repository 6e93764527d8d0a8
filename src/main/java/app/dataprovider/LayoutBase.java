package app.dataprovider;

import android.content.Context;

/**
 * The root view of one world page. Loading it runs its creation task (which builds the world
 * through the script) once it is both loaded and attached; a task left pending runs on attach.
 */
public class LayoutBase extends SceneNode {
    public Runnable creationTask = null;
    public Runnable pendingTask = null;
    public boolean worldCreated = false;

    public LayoutBase(Context context) {
        super(context);
    }

    public void load() {
        schedule(renderMode);
    }

    public void unload() {
        deallocate();
    }

    public void setWorldCreated(boolean worldCreated) {
        this.worldCreated = worldCreated;
    }

    @Override
    public void allocate() {
        super.allocate();
        runCreationTask();
    }

    @Override
    public void onAttach() {
        super.onAttach();
        runCreationTask();
        Runnable task = pendingTask;
        if (task != null) {
            pendingTask = null;
            task.run();
        }
    }

    private void runCreationTask() {
        Runnable task = creationTask;
        if (loaded && attached && !worldCreated && task != null) {
            creationTask = null;
            task.run();
        }
    }
}
