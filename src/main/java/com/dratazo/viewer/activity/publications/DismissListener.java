/*
 * Hides the dim layer when the popup it is attached to is dismissed.
 */
package com.dratazo.viewer.activity.publications;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/** Hides the dim layer when the search popup goes away. */
public final class DismissListener implements PopupWindow.OnDismissListener {
    private final FrameLayout dimLayer;

    public DismissListener(FrameLayout dimLayer) {
        this.dimLayer = dimLayer;
    }

    @Override
    public void onDismiss() {
        // With no dim layer given, dismissal does nothing.
        if (dimLayer != null) {
            dimLayer.setVisibility(View.GONE);
        }
    }
}
