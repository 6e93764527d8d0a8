package sync;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the last 0-100 progress a unit reported for each of its properties. A value set from
 * outside (externalChange) is not reported back once, so a change is not echoed.
 */
public class PlaybackSyncer {
    public final SyncTarget target;
    public boolean externalChange = false;
    public boolean synced = false;
    /**
     * Keys the script asked to synchronise; null or empty means every key.
     */
    public Map synchronisableProperties = null;
    /** The last progress of each key, in the order first reported (a map's zoom before its pan, which depends on it). */
    public final HashMap<String, Float> values = new LinkedHashMap<>();

    public PlaybackSyncer(SyncTarget target) {
        this.target = target;
    }

    /**
     * Records the progress of key and answers whether it was taken: false for an echo of an
     * outside change, a key that is not synchronised, or an unchanged value unless forced.
     */
    public boolean sync(String key, float percent, boolean trigger, boolean force) {
        if (externalChange) {
            externalChange = false;
            values.put(key, percent);
            if (!force) {
                return false;
            }
        }
        Map keys = synchronisableProperties;
        if (keys != null && !keys.isEmpty() && !keys.containsKey(key)) {
            return false;
        }
        Float last = values.get(key);
        if (!force && last != null && last == percent) {
            return false;
        }
        values.put(key, percent);
        synced = true;
        return true;
    }
}
