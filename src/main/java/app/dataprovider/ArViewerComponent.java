/*
 * Handles two bridge messages. On "__ps_initialize" it forces "arMode" off in the settings map and
 * builds a model path from the first content entry's "path" followed by the settings' "path". On
 * "activateAR" it asks the AR core package to open Scene Viewer on that path, as served by the
 * local server, and fires the "arError" marker if no activity can take the intent. Initialization
 * must come first, or the URL ends in "null". Every message other than "activateAR", including the
 * initialize message, also reaches the superclass.
 */
package app.dataprovider;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dratazo.sdk.core.ui.manager.UnitManager;
import server.LocalServer;
import util.ActivityProvider;
import util.JsonEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ArViewerComponent extends ComponentBase {
    /**
     * Null until an initialize message supplies a first content map; string concatenation then
     * puts the literal "null" into the file URL.
     */
    public String arPath = null;

    public ArViewerComponent(Context context) {
        super(context);
    }

    @Override
    public final void onMessage(Object object, String name) {
        // The argument list holds the settings map at index 0 and the contents list at index 2.
        if (name.equals("__ps_initialize") && object instanceof ArrayList) {
            ArrayList args = (ArrayList) object;
            Object first = args.get(0);
            if (first instanceof Map) {
                Map settings = (Map) first;
                // Changes the caller's map in place, so the superclass sees "arMode" false when
                // the message is forwarded below.
                settings.put("arMode", Boolean.FALSE);
                Object third = args.get(2);
                if (third instanceof ArrayList) {
                    ArrayList contents = (ArrayList) third;
                    if (contents.size() > 0) {
                        Object content = contents.get(0);
                        if (content instanceof Map) {
                            // Content path "models/" and settings path "chair.glb" give
                            // "models/chair.glb"; either key missing adds the text "null".
                            arPath = (String) ((Map) content).get("path") + (String) settings.get("path");
                        }
                    }
                }
            }
        }
        // A plain if rather than else-if, so the initialize message falls through to the else
        // branch and is forwarded too.
        if (name.equals("activateAR")) {
            Activity activity = ActivityProvider.getActivity();
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://arvr.google.com/scene-viewer/1.0").buildUpon()
                    .appendQueryParameter("file", "http://localhost:" + LocalServer.port + "/" + arPath)
                    .appendQueryParameter("mode", "ar_preferred").build());
            // Pinning the package means a missing handler raises ActivityNotFoundException rather
            // than showing a chooser.
            intent.setPackage("com.google.ar.core");
            // With no current activity nothing is launched and no error marker fires.
            if (activity != null) {
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Scene Viewer is unavailable: fire the "arError" marker instead
                    for (Object key : markers.keySet()) {
                        String markerKey = (String) key;
                        // Only the first marker whose "id" is "arError" fires, with an empty args
                        // object.
                        if ("arError".equals(((Map) markers.get(markerKey)).get("id"))) {
                            String script = "window.core.triggerEvent('" + this.proxyId + "', 'MARKER', ['" + markerKey + "', "
                                    + JsonEncoder.toJson(new HashMap<>()) + "])";
                            ((UnitManager) this.manager).evaluateScript(script, null);
                            break;
                        }
                    }
                }
            }
        } else {
            super.onMessage(object, name);
        }
    }
}
