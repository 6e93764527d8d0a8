package channels;

import android.util.Log;

import com.dratazo.sdk.core.channels.PSCChannelModel;
import com.dratazo.sdk.external.PSCChannel;
import com.dratazo.sdk.external.PSCException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import viewercore.ViewerExtension;

/** The channels' stored models, read from the content server's channel list when first needed. */
public final class ChannelModelStore {
    public static ChannelModelStore instance;

    private final HashMap<String, PSCChannelModel> models = new HashMap<>();

    public static synchronized ChannelModelStore getInstance() {
        if (instance == null) {
            instance = new ChannelModelStore();
        }
        return instance;
    }

    /** The channel's model, or null when the channel list has none or can't be read. */
    public synchronized PSCChannelModel getModel(PSCChannel channel) {
        if (!models.containsKey(channel.getId())) {
            try {
                JSONArray list = new JSONArray(ViewerExtension.fetchText("/channels.json"));
                for (int i = 0; i < list.length(); i++) {
                    JSONObject json = list.getJSONObject(i);
                    models.put(json.optString("id"), new PSCChannelModel(json));
                }
            } catch (PSCException | JSONException e) {
                Log.w("ChannelModelStore", "No channel list: " + e.getMessage());
            }
        }
        return models.get(channel.getId());
    }
}
