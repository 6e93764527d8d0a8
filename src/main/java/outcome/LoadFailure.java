package outcome;

/**
 * The reason of a combined load that was rejected: the index of the first part that failed and
 * its reason.
 */
public final class LoadFailure {
    public final int index;
    public final Object reason;

    public LoadFailure(int index, Object reason) {
        this.index = index;
        this.reason = reason;
    }
}
