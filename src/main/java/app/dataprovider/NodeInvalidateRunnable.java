/*
 * Wraps a scene node as a Runnable whose run calls invalidate on that node.
 */
package app.dataprovider;

public final class NodeInvalidateRunnable implements Runnable {
    public final SceneNode view;
    public NodeInvalidateRunnable(SceneNode view) {
        this.view = view;
    }
    @Override
    public final void run() {
        this.view.invalidate();
    }
}
