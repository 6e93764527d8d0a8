package components;

import android.content.Context;

/**
 * A list unit whose items can also be given all at once as its "objects": the unit ids (or maps
 * with an "_id") of the items, in order.
 */
public class ObjectListComponent extends ListComponent {
    public ObjectListComponent(Context context) {
        super(context);
    }
}
