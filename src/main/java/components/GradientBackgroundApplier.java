package components;

import java.util.Map;

import app.dataprovider.SceneNode;

/**
 * Sets a node's final background when its background animation ends.
 */
public final class GradientBackgroundApplier implements Runnable {
    public final SceneNode node;
    public final Map background;

    public GradientBackgroundApplier(SceneNode node, Map background) {
        this.node = node;
        this.background = background;
    }

    @Override
    public void run() {
        node.setBackground(background);
    }
}
