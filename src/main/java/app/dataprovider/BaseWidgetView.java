/*
 * A SceneNode subclass whose applyProperties accepts a property map and does nothing with it.
 */
package app.dataprovider;

import android.content.Context;

import java.util.Map;

public class BaseWidgetView extends SceneNode {

    public BaseWidgetView(Context context) {
        super(context);
    }

    public void applyProperties(Map properties) {
    }
}
