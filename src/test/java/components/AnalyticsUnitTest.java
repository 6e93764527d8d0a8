/*
 * Checks that the sample app's analyticsListener unit forwards screen views and events to both
 * Firebase Analytics and the Piwik client. The list sizes are recorded before the script runs, so
 * the assertions look only at entries this test adds. Three events show the category handling: one
 * with label and screen parameters, "Application" kept as given, and "Swipe" recorded as "Other".
 */
package components;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.dataprovider.DataSampleApp;
import m6.g_2;
import tracking.PiwikClient;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsUnitTest {
    private DataSampleApp sample;

    @Before
    public void setUp() throws Exception {
        sample = new DataSampleApp();
        sample.open();
    }

    @After
    public void tearDown() {
        sample.app.stop();
    }

    @Test
    public void viewsAndEventsReachEveryConfiguredTracker() {
        g_2 firebase = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).a;
        PiwikClient piwik = PiwikClient.getInstance(RuntimeEnvironment.getApplication(), "1");
        // These starting sizes let the assertions index only the entries this test appends.
        int events = firebase.eventNames.size();
        int tracked = piwik.eventNames.size();

        sample.run("core.callUnitMethod('analyticsListener', 'logView', ['Catalogue']);"
                + "core.callUnitMethod('analyticsListener', 'logEvent', ['Catalogue', 'User Interaction', 'refresh', {screen: 'main'}]);"
                + "core.callUnitMethod('analyticsListener', 'logEvent', ['Tour', 'Application', null, null]);"
                + "core.callUnitMethod('analyticsListener', 'logEvent', ['Tour', 'Swipe', null, null]);");

        assertEquals("Catalogue", firebase.screens.get(firebase.screens.size() - 1));
        assertEquals(List.of("Catalogue", "Tour", "Tour"), firebase.eventNames.subList(events, events + 3));
        Bundle params = firebase.eventParams.get(events);
        assertEquals("User Interaction refresh main", params.getString("category") + " " + params.getString("label") + " " + params.getString("screen"));
        assertEquals("Application", firebase.eventParams.get(events + 1).getString("category"));
        // 'Swipe' is passed as the category but recorded as "Other", while 'Application' is kept.
        assertEquals("Other", firebase.eventParams.get(events + 2).getString("category"));

        // Piwik records the view as a separate "Screen view" event, so its list has one more entry
        // than the Firebase event names.
        assertEquals(List.of("Screen view", "Catalogue", "Tour", "Tour"), piwik.eventNames.subList(tracked, tracked + 4));
        // The view's properties carry the screen name and the category "Display".
        assertEquals("Catalogue Display", piwik.eventProperties.get(tracked).optString("screen") + " " + piwik.eventProperties.get(tracked).optString("category"));
        // The properties are compared as JSON text, so key order matters here.
        assertEquals("{\"category\":\"User Interaction\",\"screen\":\"main\",\"label\":\"refresh\"}", piwik.eventProperties.get(tracked + 1).toString());
    }
}
