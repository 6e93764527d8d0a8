/*
 * Keeps the app's local resource entries as one JSON string in private shared preferences, and
 * gives the app's files directory. getMediaEntries parses that string through JsonEncoder into
 * nested maps and turns every inner value into text. setMediaEntries serializes the whole map back
 * and replaces what was stored. Both are synchronized on the class, so a read and a write made
 * through this class never interleave.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.AppContext;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's local resources: the directory their files are kept in and the entries that describe
 * them (key to a map with "url" and "type"), kept in the app's preferences.
 */
public final class PreferenceStore {
    private static final String PREFERENCES = "local_resources";
    private static final String MEDIA_ENTRIES = "media_entries";

    private PreferenceStore() {
    }

    public static String getDirectory() {
        return AppContext.application().getFilesDir().getPath();
    }

    public static synchronized HashMap<String, HashMap<String, String>> getMediaEntries() {
        HashMap<String, HashMap<String, String>> entries = new HashMap<>();
        // When nothing is stored, the "{}" default parses to an empty map. Text that fails to
        // parse or is not a JSON object makes fromJson return null, and the result is then empty.
        Object stored = JsonEncoder.fromJson(Map.class, preferences().getString(MEDIA_ENTRIES, "{}"));
        if (stored != null) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) stored).entrySet()) {
                HashMap<String, String> values = new HashMap<>();
                // Each entry's value must itself be a JSON object holding that entry's fields.
                for (Map.Entry<String, Object> value : ((Map<String, Object>) entry.getValue()).entrySet()) {
                    // String.valueOf flattens any JSON value: the number 3 becomes "3", and a JSON
                    // null (mapped to null by JsonEncoder.toJava) becomes "null".
                    values.put(value.getKey(), String.valueOf(value.getValue()));
                }
                entries.put(entry.getKey(), values);
            }
        }
        return entries;
    }

    public static synchronized void setMediaEntries(HashMap<String, HashMap<String, String>> entries) {
        // The whole map is written as a single string, so entries left out of the argument are
        // dropped from the store.
        preferences().edit().putString(MEDIA_ENTRIES, new JSONObject(entries).toString()).apply();
    }

    private static SharedPreferences preferences() {
        return AppContext.application().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
