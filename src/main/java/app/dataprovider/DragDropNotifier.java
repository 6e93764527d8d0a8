package app.dataprovider;

import com.dratazo.sdk.core.ui.manager.UnitManager;
import js.JsCode;

import org.json.JSONObject;

public final class DragDropNotifier implements Runnable {
    public final DragDropSource owner;

    public DragDropNotifier(DragDropSource source) {
        this.owner = source;
    }

    @Override
    public final void run() {
        DragDropSource source = DragDropNotifier.this.owner;
        UnitManager manager = (UnitManager) source.manager;
        // The payload goes in as a quoted script string, the only argument of OBJECT_DRAG_DROP for
        // proxyId.
        String js = JsCode.concat(android.support.v4.media.d_2.a("window.core.triggerEvent('").append(source.proxyId).append("', 'OBJECT_DRAG_DROP', ["), JSONObject.quote(source.payload), "])");
        manager.evaluateScript(js, null);
    }
}
