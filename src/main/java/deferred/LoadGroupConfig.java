package deferred;

/**
 * Settings of the load combinators: the thread listeners run on. Listeners run on the thread that
 * settles the load.
 */
public final class LoadGroupConfig {
    public LoadGroupConfig() {
    }
}
