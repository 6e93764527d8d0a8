/*
 * Checks the premium purchase unit of the data sample against the billing client: a failed buy,
 * opening the subscriptions page and restoring a recorded purchase. Results are read from
 * window.dataLog after each DataSampleApp.run.
 */
package app.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseUnitTest {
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
    public void buyReportsNotPurchasedSubscriptionsOpenAndARecordedPurchaseIsReported() {
        // The purchase state is reported once when the folder opens, before any method is called.
        assertTrue(sample.log(), sample.log().contains("\"not purchased\""));
        sample.run("window.dataLog = []; core.callUnitMethod('premium', 'buy')");
        assertEquals("[\"purchase error\",\"not purchased\"]", sample.log());
        // The failed buy also shows the billing error as a toast.
        assertEquals("Billing API version is not supported for the type requested", ShadowToast.getTextOfLatestToast());

        sample.run("core.callUnitMethod('premium', 'manageSubscriptions')");
        // The page is opened by a VIEW intent, read as the last intent the driver saw started.
        Intent page = sample.app.startedIntents.get(sample.app.startedIntents.size() - 1);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://play.google.com/store/account/subscriptions", page.getDataString());

        // Recording an inapp purchase of premium_pass lets restore report it as complete and
        // purchased.
        BillingClient.recordPurchase("premium_pass", "inapp", 0);
        sample.run("window.dataLog = []; core.callUnitMethod('premium', 'restore')");
        assertEquals("[\"purchase complete\",\"purchased\"]", sample.log());
    }
}
