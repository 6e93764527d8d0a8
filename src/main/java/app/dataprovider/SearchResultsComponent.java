/*
 * Handles JSON events from script. For "newSearchResults" it re-serializes the first argument and
 * calls the component's setUpdatedSchema function in the script runtime. Other events go to the
 * superclass, and text that parses to null is dropped.
 */
package app.dataprovider;

import android.content.Context;

import com.dratazo.sdk.core.ui.manager.UnitManager;
import util.JsonEncoder;

import java.util.ArrayList;
import java.util.HashMap;

public final class SearchResultsComponent extends ComponentBase {

    @Override
    public final void handleEvent(String jsonEvent) {
        HashMap event = (HashMap) JsonEncoder.fromJson(HashMap.class, jsonEvent);
        if (event != null) {
            if (event.get("event").equals("newSearchResults")) {
                Object args = event.get("args");
                if (args instanceof ArrayList) {
                    Object first = ((ArrayList) args).get(0);
                    // A null first argument is left as null and concatenates to "[null]" in the
                    // call.
                    Object schema = first != null ? JsonEncoder.toJson(first) : first;
                    String script = "window.core.triggerFunction('" + this.proxyId + "', 'setUpdatedSchema', [" + schema + "])";
                    ((UnitManager) this.manager).evaluateScript(script, null);
                }
            } else {
                super.handleEvent(jsonEvent);
            }
        }
    }

    public SearchResultsComponent(Context context) {
        super(context);
    }
}
