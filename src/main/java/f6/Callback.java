package f6;

import java.time.OffsetDateTime;

/**
 * Runs when a load has completed.
 */
public abstract class Callback {
    public abstract void onDone();

    /** Milliseconds since the epoch of an ISO-8601 date-time ("2026-01-02T03:04:05Z"). */
    public static long parseTimestamp(String dateTime) {
        return OffsetDateTime.parse(dateTime).toInstant().toEpochMilli();
    }
}
