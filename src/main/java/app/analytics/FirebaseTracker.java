/*
 * Sends screen views, events and campaign details to Firebase Analytics, or does nothing when args
 * has no "code" entry. The constructor decides whether analytics is set, every method checks it,
 * and clear() nulls it, so the tracker goes silent afterwards. setCampaignSource only records the
 * source and raises campaignPending. The next trackScreen call sends two bundles built from it
 * before setting the screen, then lowers the flag.
 */
package app.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import encoding.UrlEncoding;
import util.ActivityProvider;
import m6.b0_2;
import m6.g_2;
import m6.n;

public final class FirebaseTracker implements AnalyticsTracker {

    public FirebaseAnalytics analytics;

    /**
     * Last source passed to setCampaignSource; passing the same string again does not raise
     * campaignPending.
     */
    public String campaignSource = null;
    public Boolean campaignPending = false;

    /**
     * Only the presence of the "code" entry is checked; its value is not used.
     */
    public FirebaseTracker(Application application, HashMap args) {
        String code = (String) args.get("code");
        if (code != null) {
            this.analytics = FirebaseAnalytics.getInstance(application);
        }
    }

    public final void start() {
    }

    public final void trackScreen(String screenName) {
        if (this.analytics != null) {
            // Campaign details go out once per change: the flag is cleared after sending, so later
            // screens skip this block until the source changes.
            if (this.campaignPending) {
                if (this.campaignSource != null) {
                    String encodedCampaignName;

                    try {
                        encodedCampaignName = URLEncoder.encode(UrlEncoding.normalize(campaignSource), "UTF-8");
                    } catch (UnsupportedEncodingException e) {

                        // Fallback if the UTF-8 encoder throws; the bundle is still sent with this
                        // value.
                        encodedCampaignName = UrlEncoding.safeEncode(campaignSource);
                    }

                    Bundle attributes = new Bundle();
                    attributes.putString("source", this.campaignSource);
                    attributes.putString("medium", encodedCampaignName);

                    // Both sends pass the same attributes bundle to c on analytics.a, first named
                    // "campaign_details", then "app_open".
                    g_2 measurement = this.analytics.a;
                    measurement.c(new b0_2(measurement, null, "campaign_details", attributes, false));
                    g_2 openMeasurement = this.analytics.a;
                    openMeasurement.c(new b0_2(openMeasurement, null, "app_open", attributes, false));
                    this.campaignPending = Boolean.FALSE;
                }
            }

            Activity activity = ActivityProvider.getActivity();
            this.analytics.setCurrentScreen(activity, screenName, null);
        }
    }

    public final void trackEvent(String category, String action, String label, Map values) {
        if (this.analytics != null) {
            Bundle eventData = new Bundle();
            // Values are copied after this, and label after them, so a "category" key in values
            // replaces action and label replaces any "label" key; e.g. action "play" with values
            // {category: "x"} ends as category "x".
            eventData.putString("category", action);

            if (values != null) {
                for (Object key : values.keySet()) {
                    Object value = values.get(key);
                    // Each value goes in through its typed Bundle setter, and any other type is
                    // stored as its toString() text; keys are cast to String.
                    if (value instanceof String)
                        eventData.putString((String) key, (String) value);
                    else if (value instanceof Integer)
                        eventData.putInt((String) key, ((Integer) value).intValue());
                    else if (value instanceof Long)
                        eventData.putLong((String) key, ((Long) value).longValue());
                    else if (value instanceof Double)
                        eventData.putDouble((String) key, ((Double) value).doubleValue());
                    else if (value instanceof Float)
                        eventData.putFloat((String) key, ((Float) value).floatValue());
                    else if (value instanceof Boolean)
                        eventData.putBoolean((String) key, ((Boolean) value).booleanValue());
                    else
                        eventData.putString((String) key, value.toString());
                }
            }

            if (label != null) {
                eventData.putString("label", label);
            }

            g_2 measurement = this.analytics.a;
            measurement.c(new b0_2(measurement, null, category, eventData, false));
        }
    }

    public final void setCampaignSource(String source) {
        if (!source.equals(this.campaignSource))

            campaignPending = Boolean.TRUE;
        this.campaignSource = source;
    }

    public final void clear() {
        if (this.analytics != null) {
            g_2 measurement = this.analytics.a;
            measurement.c(new n(measurement));
        }

        // With analytics null, every later call skips its work, so campaignPending is no longer
        // read.
        this.campaignSource = null;
        this.analytics = null;
    }
}
