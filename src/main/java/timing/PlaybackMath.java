package timing;

/**
 * Time arithmetic of timelines and sequences.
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
}
