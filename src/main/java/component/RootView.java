package component;

import android.content.Context;
import android.view.View;

import app.dataprovider.GroupContainer;

/**
 * The root unit of a folder: holds the folder's units at project size and is scaled, from its
 * top-left corner, to fit the screen area it is shown in.
 */
public class RootView extends GroupContainer {
    public RootView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View parent = (View) getParent();
        if (parent != null && getWidth() > 0 && getHeight() > 0 && parent.getWidth() > 0) {
            float scale = Math.min(parent.getWidth() / (float) getWidth(), parent.getHeight() / (float) getHeight());
            setPivotX(0);
            setPivotY(0);
            setScaleX(scale);
            setScaleY(scale);
        }
    }
}
