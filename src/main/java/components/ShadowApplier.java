package components;

import java.util.ArrayList;

import app.dataprovider.SceneNode;

/**
 * Sets a node's final shadows when its shadow animation ends.
 */
public final class ShadowApplier implements Runnable {
    public final SceneNode node;
    public final ArrayList shadows;

    public ShadowApplier(SceneNode node, ArrayList shadows) {
        this.node = node;
        this.shadows = shadows;
    }

    @Override
    public void run() {
        node.setShadow(shadows);
    }
}
