package components;

import android.content.Context;
import android.util.Log;

import app.dataprovider.BaseSceneElement;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unit through which the script writes to the app log. Every log listener unit receives the
 * entries written.
 */
public class LogComponent extends BaseSceneElement {
    public static final String TAG = "Project";
    public static final List<LogComponent> receivers = new CopyOnWriteArrayList<>();

    public LogComponent(Context context) {
        super(context);
    }

    /**
     * Writes params.message at params.level ("debug", "info", "warn" or "error"; info otherwise)
     * and hands the entry to every receiver.
     */
    public static void log(Map params) {
        Object level = params.get("level");
        int priority = Log.INFO;
        if ("debug".equals(level)) {
            priority = Log.DEBUG;
        } else if ("warn".equals(level)) {
            priority = Log.WARN;
        } else if ("error".equals(level)) {
            priority = Log.ERROR;
        }
        Log.println(priority, TAG, String.valueOf(params.get("message")));
        for (LogComponent receiver : receivers) {
            receiver.onLog(params);
        }
    }

    /** Called with each entry written while this unit is a receiver. */
    public void onLog(Map entry) {
    }
}
