/*
 * A ComponentBase that adds nothing beyond its Context constructor.
 */
package app.dataprovider;

import android.content.Context;

public final class DefaultContainerView extends ComponentBase {
    public DefaultContainerView(Context context) {
        super(context);
    }
}
