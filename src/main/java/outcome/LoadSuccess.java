package outcome;

/**
 * The value of a combined load that resolved: each part's value, in order.
 */
public final class LoadSuccess {
    public final Object[] values;

    public LoadSuccess(Object[] values) {
        this.values = values;
    }
}
