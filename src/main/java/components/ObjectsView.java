package components;

import android.content.Context;

import java.util.Map;

import app.dataprovider.SceneNode;

/**
 * A unit that keeps the objects map the script gives it.
 */
public class ObjectsView extends SceneNode {
    public Map objects = null;

    public ObjectsView(Context context) {
        super(context);
    }
}
