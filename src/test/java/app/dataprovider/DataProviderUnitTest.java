/*
 * Opens the data sample app before each test and stops it after. It checks a data provider's first
 * load, a forced refresh and a reopen against the script log, the requests the sample server
 * received, the schema cache and the file cache.
 */
package app.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

import ac.SchemaCache;
import storage.CacheManager;

@RunWith(RobolectricTestRunner.class)
public class DataProviderUnitTest {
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
    public void refreshLoadsTheSchemaKeepsItOnNotModifiedAndReplaysTheAcceptedUpdate() {
        // The log filtered to resources, schema and notify lines shows the first load: one
        // resource, the schema with local false, then a notification.
        assertEquals("[\"resources 1\",\"schema Winter catalogue local false\",\"notify\"]", sample.log("resources|schema|notify"));
        assertTrue(sample.app.server.requests.contains("/assets/dataproviders/get/catalog.json"));
        TreeMap entry = SchemaCache.instance().get("catalog", false);
        assertEquals(1796119200L, ((Number) entry.get("updated_at")).longValue());
        assertEquals(Boolean.TRUE, ((Map) entry.get("update")).get("accepted"));
        assertTrue(CacheManager.getInstance().has("data-sample/publications/data-sample/dataproviders/banner.txt", 0));
        assertTrue(sample.folder.manager.getUnit("fetched").getHidden() == false);

        // The log is cleared before refresh(true), so the schema line found afterwards comes from
        // the refresh.
        sample.run("window.dataLog = []; core.callUnitMethod('catalog', 'refresh', [true])");
        sample.waitForLog("schema Winter catalogue local false");
        assertEquals("Winter catalogue", ((Map) SchemaCache.instance().get("catalog", false).get("base")).get("title"));

        // After reopening, the test expects the replayed update line directly before a resources
        // line with 0.
        sample.open();
        assertTrue(sample.log(), sample.log().contains("\"updated Winter catalogue\",\"resources 0\""));
    }
}
