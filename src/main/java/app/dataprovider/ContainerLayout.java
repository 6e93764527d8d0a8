package app.dataprovider;

import android.content.Context;

/**
 * A plain layout unit that takes child units.
 */
public class ContainerLayout extends SceneNode {
    public ContainerLayout(Context context) {
        super(context);
        this.isContainer = true;
    }
}
