// Stand-in for the Firebase Analytics measurement proxy: runs the tasks it is given and keeps what
// they log (events with their parameters, screens) in memory.
package m6;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** The measurement proxy: a log of events and screens. */
public final class g_2 {
    public final List<String> eventNames = new ArrayList<>();
    public final List<Bundle> eventParams = new ArrayList<>();
    public final List<String> screens = new ArrayList<>();

    /** Runs a measurement task (log an event, reset the data). */
    public void c(Runnable task) {
        task.run();
    }
}
