// Stand-in for the Firebase Analytics log-event task: adds the event to the proxy's log.
package m6;

import android.os.Bundle;

/** Logs one event with its parameters. */
public final class b0_2 implements Runnable {
    private final g_2 measurement;
    private final String name;
    private final Bundle params;

    public b0_2(g_2 measurement, String origin, String name, Bundle params, boolean immediate) {
        this.measurement = measurement;
        this.name = name;
        this.params = params;
    }

    @Override
    public void run() {
        measurement.eventNames.add(name);
        measurement.eventParams.add(params);
    }
}
