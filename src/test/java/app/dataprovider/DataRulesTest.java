/*
 * Builds scenes from JSON unit lists and checks rules of data providers, purchase units and module
 * units. The cases are how a published schema and a cached one are reconciled by update time, how
 * pending and consumable purchases are reported, and how deleting and downloading modules treat
 * files, a cancelled request and an empty module list. Script functions and events push lines to
 * the scene log, which the tests compare as JSON.
 */
package app.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.dratazo.sdk.core.ui.activity.PSCProjectFolderActivity;
import com.dratazo.sdk.external.PSCException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import ac.SchemaCache;
import app.host.AppHost;
import content.ModuleFetchJob;
import content.ModuleRegistry;
import download.DownloadRequest;
import listeners.DownloadListener;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * %s is the unit id and %d its published updatedAt; each script function pushes a line, so the
     * log shows which ones ran and with what arguments.
     */
    private static final String PROVIDER = "{`_id`: `%s`, `type`: `dataProvider`, `stype`: `dataProvider`, `updatedAt`: %d,"
            + " `schema`: {`title`: `published`}, `functions`: {"
            + "`setUpdatedSchema`: `log.push('updated ' + args[0].title)`,"
            + "`instantiateDPResources`: `log.push('resources ' + args[0].length)`,"
            + "`remoteSchemaUpdated`: `log.push(args[0].title + ' after ' + (args[1] && args[1].title) + ' local ' + args[2])`}}";

    /**
     * Builds a schema cache entry with a base schema, an update time, one resource path and an
     * optional update; Map.of and List.of are immutable, so their contents are copied into HashMap
     * and ArrayList, which the code under test can change.
     */
    private static TreeMap cacheEntry(String base, long updatedAt, Object update) {
        TreeMap entry = new TreeMap();
        entry.put("base", new HashMap(Map.of("title", base)));
        entry.put("updated_at", updatedAt);
        entry.put("resources", new ArrayList(List.of("publications/x/banner.txt")));
        if (update != null) {
            entry.put("update", update);
        }
        return entry;
    }

    @Test
    public void aNewerPublishedSchemaReplacesTheCacheAndACurrentCacheReplaysItsUpdate() throws Exception {
        // old is cached at 100 and published at 200, so the published schema wins; current is
        // cached at 300 with an edit, newer than its published 200, so its cache is kept and its
        // update replayed.
        SchemaCache.instance().put("old", cacheEntry("cached", 100, null));
        SchemaCache.instance().put("current", cacheEntry("cached", 300, new HashMap(Map.of("title", "edited"))));
        MediaScene scene = new MediaScene(folder.getRoot(), "[" + String.format(PROVIDER, "old", 200) + ","
                + String.format(PROVIDER, "current", 200) + "]");

        // The first line is old's remoteSchemaUpdated call with the cached schema as the previous
        // one and local true; current then logs its update and its one resource.
        assertEquals("[\"published after cached local true\",\"updated edited\",\"resources 1\"]", scene.log());
        TreeMap old = SchemaCache.instance().get("old", false);
        assertEquals("published", ((Map) old.get("base")).get("title"));
        assertEquals(200L, ((Number) old.get("updated_at")).longValue());
        // Replacing the cache also empties old's resource list, which is why old logs no resources
        // line.
        assertTrue(((List) old.get("resources")).isEmpty());
        assertEquals("edited", ((Map) ((RemoteDataProvider) scene.unit("current")).schema).get("title"));
    }

    @Test
    public void aPendingPurchaseIsReportedAndABoughtConsumableIsConsumed() throws Exception {
        // Records two purchases before the scene loads: pending_pass of type subs and coins of
        // type inapp; the pass is expected to be reported as pending on load.
        BillingClient.recordPurchase("pending_pass", "subs", 4);
        BillingClient.recordPurchase("coins", "inapp", 0);
        MediaScene scene = new MediaScene(folder.getRoot(), "["
                + "{`_id`: `pass`, `stype`: `inapppurchase`, `values`: {`productId`: `pending_pass`},"
                + " `events`: {`OBJECT_PURCHASED_PENDING`: `log.push('pending')`}},"
                + "{`_id`: `coins`, `stype`: `inapppurchase`, `values`: {`consumable`: true, `productType`: `inapp`, `productId`: `coins`},"
                + " `events`: {`OBJECT_PURCHASED`: `log.push('coins')`, `OBJECT_NOT_PURCHASED`: `log.push('no coins')`}}]");
        // buy reports coins as purchased, and the restore after it reports not purchased, so the
        // bought consumable no longer counts as owned.
        scene.run("core.callUnitMethod('coins', 'buy'); core.callUnitMethod('coins', 'restore')");

        assertEquals("[\"pending\",\"coins\",\"no coins\"]", scene.log());
    }

    @Test
    public void deletingModulesKeepsTheOnesResourcesStillUseACancelledDownloadStopsAndAnEmptyListFails() throws Exception {
        MediaScene scene = new MediaScene(folder.getRoot(), "["
                + "{`_id`: `moduleListener`, `stype`: `listener`}, {`_id`: `pic`, `type`: `primitive`, `stype`: `Text`, `src`: `modules/keep`},"
                + "{`_id`: `mod`, `stype`: `module`, `values`: {`mIds`: [`drop`]},"
                + " `events`: {`OBJECT_DOWNLOAD_ERROR`: `log.push('error')`}}]");
        // The activity is only built, not set up, and gets its app host and app id by hand; the
        // scene's manager is linked back to it.
        PSCProjectFolderActivity activity = Robolectric.buildActivity(PSCProjectFolderActivity.class).get();
        activity.appHost = new AppHost(new HashMap(), scene.manager);
        activity.appHost.appId = "rules";
        scene.manager.activity = activity;
        // Writes a file for each module and registers both ids under rules and 0 before deleting.
        for (String id : List.of("keep", "drop")) {
            ModuleRegistry.moduleFile(id).getParentFile().mkdirs();
            Files.write(ModuleRegistry.moduleFile(id).toPath(), id.getBytes());
        }
        ModuleRegistry.getInstance().setModuleIds("rules", 0, new TreeSet(List.of("keep", "drop")), true);

        // After delete, drop's file is gone, while keep stays on disk and is the only id left in
        // the registry.
        scene.run("core.callUnitMethod('mod', 'delete')");
        assertFalse(ModuleRegistry.moduleFile("drop").exists());
        assertTrue(ModuleRegistry.moduleFile("keep").exists());
        assertEquals(new TreeSet(List.of("keep")), ModuleRegistry.getInstance().getModuleIds("rules", 0));

        DownloadRequest cancelled = new DownloadRequest("drop@0", "rules", 0, true);
        // A one-element array holds the error because the anonymous listener can only capture
        // effectively final locals.
        PSCException[] failure = new PSCException[1];
        cancelled.listener = new DownloadListener() {
            public void onComplete() {
            }

            public void onError(PSCException error) {
                failure[0] = error;
            }

            public void onProgress(float percent) {
            }
        };
        // run is called directly on the test thread, and the idle after it delivers anything
        // posted to the main looper; the job must fail with CanceledByUser and leave no file for
        // drop.
        new ModuleFetchJob(activity.appHost, cancelled, new ArrayList(List.of("drop"))).run();
        MediaScene.idle(0);
        assertEquals(PSCException.PSCExceptionType.CanceledByUser, failure[0].getType());
        assertFalse(ModuleRegistry.moduleFile("drop").exists());

        // With mIds emptied, download is expected to fire OBJECT_DOWNLOAD_ERROR; the result is not
        // immediate, so the loop polls for up to 5 s while the log is still empty.
        scene.run("core.setUnitProperty('mod', 'mIds', []); core.callUnitMethod('mod', 'download')");
        for (long end = System.currentTimeMillis() + 5000; scene.log().equals("[]") && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            MediaScene.idle(0);
        }
        assertEquals("[\"error\"]", scene.log());
    }
}
