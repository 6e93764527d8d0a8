// Stand-in for the Play services utility flags (availability notification cancelled).
package t5;

import java.util.concurrent.atomic.AtomicBoolean;

public final class h_2 {
    public static final AtomicBoolean a = new AtomicBoolean();

    private h_2() {
    }
}
