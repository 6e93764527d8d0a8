/*
 * Tells the script side about focus changes of a visible view by evaluating a triggerEvent call
 * that carries the view's proxy id and a PROJECT_FOCUS_IN or PROJECT_FOCUS_OUT event. Becoming
 * visible also runs onInit.
 */
package app.dataprovider;

import android.content.Context;

import com.dratazo.sdk.core.ui.manager.UnitManager;
import js.JsCode;

public final class FocusAwareView extends TransformableView {

    public FocusAwareView(Context context) {
        super(context);
    }

    @Override
    public final void onFocusLost() {
        // A hidden view sends no focus event.
        if (this.visible) {
            String script = JsCode.concat(
                android.support.v4.media.d_2.a("window.core.triggerEvent('"),
                this.proxyId,
                "', 'PROJECT_FOCUS_OUT')"
            );
            ((UnitManager) manager).evaluateScript(script, null);
        }
    }

    @Override
    public final void onFocusGained() {
        if (this.visible) {
            String script = JsCode.concat(
                android.support.v4.media.d_2.a("window.core.triggerEvent('"),
                this.proxyId,
                "', 'PROJECT_FOCUS_IN')"
            );
            ((UnitManager) manager).evaluateScript(script, null);
        }
    }

    @Override
    public final void onVisible() {
        super.onVisible();
        // onInit runs on every onVisible call, after the superclass handling.
        this.onInit();
    }
}
