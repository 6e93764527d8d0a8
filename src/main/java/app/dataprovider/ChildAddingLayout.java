/*
 * Adds a child view at the given index unless the child reports itself ready, in which case it is
 * skipped.
 */
package app.dataprovider;

import android.content.Context;

public final class ChildAddingLayout extends ContainerLayout {

    @Override
    public final void addChild(SceneNode child, int index) {
        if (child.isReady()) {
            return;
        }
        addView(child, index);
    }

    public ChildAddingLayout(Context context) {
        super(context);
    }
}
