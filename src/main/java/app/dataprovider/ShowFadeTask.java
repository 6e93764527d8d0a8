/*
 * Shows a node, first zeroing its alpha unless showInstantly is set, so it appears fully
 * transparent.
 */
package app.dataprovider;

public final class ShowFadeTask implements Runnable {
    public final SceneNode view;

    public ShowFadeTask(SceneNode view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (!this.view.showInstantly) {
            this.view.setAlpha(0.0F);
        }
        this.view.setVisible(true);
    }
}
