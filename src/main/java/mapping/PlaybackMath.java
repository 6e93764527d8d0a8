package mapping;

import java.util.Map;

/** Looks values up in the maps the server sends. */
public final class PlaybackMath {
    private PlaybackMath() {
    }

    /** The value of the key in the map, or else in the maps nested in it (depth first); null when absent. */
    public static Object findValue(String key, Map map) {
        if (map == null) {
            return null;
        }
        if (map.containsKey(key)) {
            return map.get(key);
        }
        for (Object value : map.values()) {
            if (value instanceof Map) {
                Object found = findValue(key, (Map) value);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
