// Stand-in for the Firebase Analytics reset task: clears the proxy's log.
package m6;

/** Resets the analytics data. */
public final class n implements Runnable {
    private final g_2 measurement;

    public n(g_2 measurement) {
        this.measurement = measurement;
    }

    @Override
    public void run() {
        measurement.eventNames.clear();
        measurement.eventParams.clear();
        measurement.screens.clear();
    }
}
