package app.dataprovider;

public final class InvalidateRunnable2 implements Runnable {
    public final SceneNode view;
    public InvalidateRunnable2(SceneNode view) {
        this.view = view;
    }
    @Override
    public final void run() {
        this.view.invalidate();
    }
}
