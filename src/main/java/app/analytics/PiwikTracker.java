/*
 * Forwards screen views, events and the campaign source to a PiwikClient, which is created only
 * when args holds a "code" entry and gets that code. Every method does nothing while client is
 * null, and clear() resets the client and then nulls it. Campaign data is not sent as an event; it
 * is registered as properties each time the source changes.
 */
package app.analytics;

import android.app.Application;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import config.ConfigHolder;
import encoding.UrlEncoding;
import tracking.PiwikClient;

public final class PiwikTracker implements AnalyticsTracker {

    public String campaignSource = null;
    public PiwikClient client = null;

    public PiwikTracker(Application application, HashMap args) {
        String code = (String) args.get("code");
        if (code != null) {
            this.client = PiwikClient.getInstance(application, code);
        }
    }

    public final void start() {
    }

    public final void trackScreen(String screenName) {
        if (this.client != null) {
            JSONObject attributes;

            try {
                attributes = new JSONObject();
                attributes.put("screen", screenName);
                attributes.put("category", "Display"); // default category
            } catch (Exception e) {
                // A JSON failure still sends the "Screen view" event, just with null attributes.
                attributes = null;
            }

            this.client.track("Screen view", attributes);
        }
    }

    public final void trackEvent(String category, String action, String label, Map values) {
        if (this.client != null) {
            JSONObject attributes;

            try {
                attributes = new JSONObject();
                // Later puts overwrite earlier ones: a "category" key in values replaces action,
                // and label replaces a "label" key from values.
                attributes.put("category", action);

                if (values != null) {
                    for (Object key : values.keySet()) {
                        Object value = values.get(key);
                        attributes.put(key.toString(), value);
                    }
                }

                if (label != null) {
                    attributes.put("label", label);
                }
            } catch (Exception e) {
                // Any failure while building drops all attributes, but category is still tracked.
                attributes = null;
            }

            this.client.track(category, attributes);
        }
    }

    public final void setCampaignSource(String source) {
        // Properties are registered only when the source differs from the stored one;
        // campaignSource is updated either way, so repeating a source sends nothing.
        if (!source.equals(this.campaignSource)) {

            if (this.client != null) {
                JSONObject attributes = new JSONObject();
                try {
                    String encodedCampaignName;
                    try {
                        encodedCampaignName = URLEncoder.encode(UrlEncoding.normalize(source), "UTF-8");
                    } catch (Exception e) {
                        ConfigHolder.getInstance();
                        encodedCampaignName = UrlEncoding.safeEncode(source);
                    }

                    // utm_source carries the encoded source and utm_medium is always "referral".
                    attributes.put("utm_source", encodedCampaignName);
                    attributes.put("utm_medium", "referral");
                } catch (JSONException e) {
                    // If a put throws, nothing is registered.
                    attributes = null;
                }

                if (attributes != null) {
                    this.client.registerProperties(attributes);
                }
            }
        }

        this.campaignSource = source;
    }

    public final void clear() {
        if (this.client != null) {
            this.client.reset();
        }

        this.campaignSource = null;
        this.client = null;
    }
}
