// Stand-in for the Firebase app: the initialised apps by name, with their context and options.
package p8;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class c_2 {
    public static final Object i = new Object();
    public static final Map<String, c_2> k = new HashMap<>();

    public final String name;
    public final Context context;
    public final e_2 options;

    private c_2(String name, Context context, e_2 options) {
        this.name = name;
        this.context = context;
        this.options = options;
    }

    /** Initialises the default app (initializeApp); it may exist only once. */
    public static c_2 e(Context context, e_2 options) {
        synchronized (i) {
            if (k.containsKey("[DEFAULT]")) {
                throw new IllegalStateException("FirebaseApp name [DEFAULT] already exists!");
            }
            c_2 app = new c_2("[DEFAULT]", context.getApplicationContext(), options);
            k.put(app.name, app);
            return app;
        }
    }
}
