package components;

import android.content.Context;

import app.dataprovider.BaseSceneElement;

/**
 * The analytics unit ("analyticsListener"): the script's logView and logEvent on it go to the
 * trackers of analytics.ProductRegistry.
 */
public final class AnalyticsComponent extends BaseSceneElement {
    public AnalyticsComponent(Context context) {
        super(context);
    }
}
