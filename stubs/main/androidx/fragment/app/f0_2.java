// Stand-in for androidx.fragment.app.FragmentManager: keeps the added fragments by id. Minified
// member names are the ones the app calls.
package androidx.fragment.app;

import java.util.HashMap;

/**
 * Manages the fragments of an activity.
 */
public class f0_2 {
    /** The fragment store. */
    public final Store c = new Store();

    /** Throws the exception. */
    public void a0(RuntimeException exception) {
        throw exception;
    }

    /** Added fragments by id. */
    public static final class Store {
        public final HashMap<String, l0_2> b = new HashMap<>();
    }
}
