package timing;

import java.util.Map;

/**
 * Time arithmetic of timelines and sequences, and look-ups in the maps the server sends.
 */
public final class PlaybackMath {
    private PlaybackMath() {
    }

    /**
     * True when the marker time, repeated every length for each loop (repeatCount -1 means
     * endless), lies after the earlier and at or before the later of the two times. The times may
     * come in either order.
     */
    public static boolean isInRange(long marker, long time1, long time2, long length, long repeatCount) {
        long low = Math.min(time1, time2);
        long high = Math.max(time1, time2);
        if (length <= 0) {
            return marker > low && marker <= high;
        }
        long firstLoop = Math.max(0, Math.floorDiv(low, length));
        long lastLoop = Math.floorDiv(high, length);
        if (repeatCount >= 0) {
            lastLoop = Math.min(lastLoop, repeatCount);
        }
        for (long loop = firstLoop; loop <= lastLoop; loop++) {
            long t = marker + loop * length;
            if (t > low && t <= high) {
                return true;
            }
        }
        return false;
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
