package util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Converts between JSON text and plain Java values: objects become HashMaps, arrays ArrayLists,
 * numbers Integer, Long or Double.
 */
public final class JsonEncoder {
    private JsonEncoder() {
    }

    /**
     * The value of the JSON text, or null when it does not parse or is not of the given type.
     */
    public static Object fromJson(Class type, String json) {
        if (json == null) {
            return null;
        }
        try {
            Object value = toJava(new JSONTokener(json).nextValue());
            return type.isInstance(value) ? value : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * JSON text of a plain value (maps, collections, strings, numbers, booleans, null).
     */
    public static String toJson(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Map) {
            return new JSONObject((Map) value).toString();
        }
        if (value instanceof Collection) {
            return new JSONArray((Collection) value).toString();
        }
        if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        return String.valueOf(JSONObject.wrap(value));
    }

    public static Object toJava(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
