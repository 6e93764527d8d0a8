/*
 * Holds one eagerly created Analytics instance, which getInstance always returns.
 */
package analytics;

/** The app's analytics tracker. */
public final class Analytics {
    private static final Analytics INSTANCE = new Analytics();

    private Analytics() {
    }

    public static Analytics getInstance() {
        return INSTANCE;
    }
}
