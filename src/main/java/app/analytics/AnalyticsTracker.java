/*
 * Common contract for analytics back ends: start, screen views, events with label and values,
 * campaign source, and clearing.
 */
package app.analytics;

import java.util.Map;

public interface AnalyticsTracker {
    void start();

    void trackScreen(String screenName);

    void trackEvent(String category, String action, String label, Map values);

    void setCampaignSource(String source);

    void clear();
}
