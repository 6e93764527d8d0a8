// Stand-in for the messaging library's event poster: keeps the posted events in order.
package wa;

import java.util.ArrayList;
import java.util.List;

public final class p_2 {
    public static final List<Object> events = new ArrayList<>();

    private p_2() {
    }

    public static synchronized void c(Object event) {
        events.add(event);
    }
}
