/*
 * A scene element that only carries two untyped maps, properties and options, both initially
 * empty.
 */
package app.dataprovider;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class DataView extends BaseSceneElement {
    public Map properties = new HashMap();
    public Map options = new HashMap();

    public DataView(Context context) {
        super(context);
    }
}
