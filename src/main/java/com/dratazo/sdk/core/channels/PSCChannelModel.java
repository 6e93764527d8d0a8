package com.dratazo.sdk.core.channels;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The stored model of a channel: its push tokens from the channel list, by kind ("GCM" for the
 * platform application, "topic" for the channel's topic), each a list of entries with "token" and,
 * for GCM, "senderId", "appId", "apiKey", "projectId".
 */
public final class PSCChannelModel {
    private final HashMap<String, ArrayList<HashMap<String, Object>>> tokens = new HashMap<>();

    public PSCChannelModel(JSONObject json) {
        JSONObject all = json.optJSONObject("tokens");
        if (all == null) {
            return;
        }
        for (Iterator<String> kinds = all.keys(); kinds.hasNext();) {
            String kind = kinds.next();
            JSONArray list = all.optJSONArray(kind);
            ArrayList<HashMap<String, Object>> entries = new ArrayList<>();
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                HashMap<String, Object> entry = new HashMap<>();
                for (Iterator<String> names = item == null ? null : item.keys(); names != null && names.hasNext();) {
                    String name = names.next();
                    entry.put(name, item.opt(name));
                }
                entries.add(entry);
            }
            tokens.put(kind, entries);
        }
    }

    /** The push tokens by kind. */
    public HashMap getTokens() {
        return tokens;
    }
}
