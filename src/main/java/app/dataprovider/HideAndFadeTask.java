/*
 * Hides a node and then sets its alpha to a stored value, with both steps deferred through
 * TaskRunner.post.
 */
package app.dataprovider;

import util.TaskRunner;

public final class HideAndFadeTask implements Runnable {
    public final SceneNode view;
    public final float alpha;

    public HideAndFadeTask(SceneNode view, float alpha) {
        this.view = view;
        this.alpha = alpha;
    }

    @Override
    public void run() {
        // Setting visibility before alpha leaves the node hidden but already at the alpha it will
        // have when shown again.
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                HideAndFadeTask.this.view.setVisible(false);
                HideAndFadeTask.this.view.setAlpha(HideAndFadeTask.this.alpha);
            }
        });
    }
}
