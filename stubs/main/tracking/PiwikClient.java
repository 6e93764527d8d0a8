// Stand-in for the Piwik tracking client: keeps each tracked event, with the registered properties
// merged in, in memory instead of sending it to a tracking server.
package tracking;

import android.app.Application;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** The tracking client of one site code. */
public final class PiwikClient {
    private static final Map<String, PiwikClient> clients = new HashMap<>();

    public final String code;
    public final List<String> eventNames = new ArrayList<>();
    public final List<JSONObject> eventProperties = new ArrayList<>();
    private JSONObject superProperties = new JSONObject();

    private PiwikClient(String code) {
        this.code = code;
    }

    public static synchronized PiwikClient getInstance(Application application, String code) {
        PiwikClient client = clients.get(code);
        if (client == null) {
            client = new PiwikClient(code);
            clients.put(code, client);
        }
        return client;
    }

    /** Records an event; the registered properties are added to its own (null = none). */
    public void track(String event, JSONObject properties) {
        JSONObject sent = new JSONObject();
        try {
            copy(superProperties, sent);
            if (properties != null) {
                copy(properties, sent);
            }
        } catch (JSONException e) {
            sent = properties;
        }
        eventNames.add(event);
        eventProperties.add(sent);
    }

    /** Properties sent with every later event. */
    public void registerProperties(JSONObject properties) {
        try {
            copy(properties, superProperties);
        } catch (JSONException e) {
            // The properties stay as they were.
        }
    }

    /** Forgets the registered properties and the events. */
    public void reset() {
        superProperties = new JSONObject();
        eventNames.clear();
        eventProperties.clear();
    }

    private static void copy(JSONObject from, JSONObject to) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }
}
