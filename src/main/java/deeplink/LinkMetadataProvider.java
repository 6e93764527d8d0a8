package deeplink;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import util.TaskRunner;

/** Reads the parameters of the link that opened the app (its query, e.g. {@code channel_id}). */
public final class LinkMetadataProvider {
    private static final LinkMetadataProvider INSTANCE = new LinkMetadataProvider();

    /** Receives the link parameters (an empty object when there is no link). */
    public interface Callback {
        void onResult(JSONObject json);
    }

    private LinkMetadataProvider() {
    }

    public static LinkMetadataProvider getInstance() {
        return INSTANCE;
    }

    /** Hands the parameters of the activity's link to the callback, later on the main thread. */
    public void fetch(Activity activity, final Callback callback) {
        final JSONObject json = new JSONObject();
        Uri data = activity.getIntent().getData();
        if (data != null && data.isHierarchical()) {
            for (String name : data.getQueryParameterNames()) {
                try {
                    json.put(name, data.getQueryParameter(name));
                } catch (JSONException ignored) {
                }
            }
        }
        TaskRunner.post(() -> callback.onResult(json));
    }
}
