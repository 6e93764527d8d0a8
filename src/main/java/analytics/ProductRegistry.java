/*
 * Creates one registry on the first call to getInstance. It builds an analytics tracker for each
 * code the settings give, firebase first and then piwik, and starts each one. Every logged event
 * is then sent to all of them, with its numeric level mapped to an action name. The handlers map
 * starts empty here.
 */
package analytics;

import android.app.Application;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import androidx.lifecycle.AppContext;

import app.analytics.AnalyticsTracker;
import app.analytics.FirebaseTracker;
import app.analytics.PiwikTracker;
import config.ConfigHolder;
import handler.PurchaseHandler;

/**
 * The app-wide registry of analytics trackers and purchase handlers. A tracker exists for each
 * analytics code the app's settings give (analytics_firebase_code, analytics_piwik_code).
 */
public final class ProductRegistry {
    /**
     * Indexed by level minus one; the clamp in logEvent keeps every lookup inside the array.
     */
    private static final String[] LEVEL_ACTIONS = {"Application", "Display", "User Interaction", "Action", "Other"};
    private static ProductRegistry instance;

    public final Map<String, AnalyticsTracker> trackers = new LinkedHashMap<>();
    public final HashMap<String, PurchaseHandler> handlers = new HashMap<>();

    private ProductRegistry() {
        Application application = AppContext.application();
        String firebaseCode = ConfigHolder.getString("analytics_firebase_code");
        // A null or empty code leaves that tracker out, so with no codes there are no trackers and
        // events go nowhere.
        if (firebaseCode != null && firebaseCode.length() > 0) {
            trackers.put("firebase", new FirebaseTracker(application, codeArgs(firebaseCode)));
        }
        String piwikCode = ConfigHolder.getString("analytics_piwik_code");
        if (piwikCode != null && piwikCode.length() > 0) {
            trackers.put("piwik", new PiwikTracker(application, codeArgs(piwikCode)));
        }
        for (AnalyticsTracker tracker : trackers.values()) {
            tracker.start();
        }
    }

    public static synchronized ProductRegistry getInstance() {
        if (instance == null) {
            instance = new ProductRegistry();
        }
        return instance;
    }

    /**
     * Sends the event to every tracker; the level (1 to 5) names the action: Application,
     * Display, User Interaction, Action, Other.
     */
    public void logEvent(String category, int level, String label, Map customDimension) {
        // The level is clamped to 1..5 before the lookup: 0 or -3 gives Application, 3 gives User
        // Interaction, 9 gives Other.
        String action = LEVEL_ACTIONS[Math.max(1, Math.min(level, LEVEL_ACTIONS.length)) - 1];
        for (AnalyticsTracker tracker : trackers.values()) {
            tracker.trackEvent(category, action, label, customDimension);
        }
    }

    /**
     * Each tracker gets its code as the only argument, under the key code.
     */
    private static HashMap codeArgs(String code) {
        HashMap<String, String> args = new HashMap<>();
        args.put("code", code);
        return args;
    }
}
