/*
 * Exercises the bonusModule unit of the data sample: a download, a second download, delete, cancel
 * and a failed download. Each step calls a unit method through DataSampleApp.run, which steps the
 * app until it goes quiet, and then reads window.dataLog. The app is opened fresh in setUp and
 * stopped in tearDown.
 */
package app.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import content.ModuleRegistry;
import download.DownloadRequest;
import queue.DownloadRegistry;

@RunWith(RobolectricTestRunner.class)
public class ModuleUnitTest {
    private DataSampleApp sample;

    @Before
    public void setUp() throws Exception {
        sample = new DataSampleApp();
        // open returns only after the notify and modules bonus entries, so the first download has
        // finished.
        sample.open();
    }

    @After
    public void tearDown() {
        sample.app.stop();
    }

    @Test
    public void downloadsWithProgressCancelsDeletesAndReportsAFailedDownload() {
        // The regex keeps only these kinds of entry: the first download logs progress, then the
        // added module, then complete, then the new module list.
        assertEquals("[\"progress\",\"added bonus\",\"complete\",\"modules bonus\"]", sample.log("progress|added|complete|modules"));
        assertTrue(sample.app.server.requests.contains("/publications/data-sample/modules/bonus"));
        assertTrue(ModuleRegistry.moduleFile("bonus").isFile());
        assertEquals(new TreeSet<>(List.of("bonus")), ModuleRegistry.getInstance().getModuleIds("data-sample", 0));
        assertEquals(View.VISIBLE, ((View) sample.folder.manager.getUnit("bonusText")).getVisibility());

        sample.run("window.dataLog = []; core.callUnitMethod('bonusModule', 'download')");
        // Downloading a module that is already present logs only complete and the module list.
        assertEquals("[\"complete\",\"modules bonus\"]", sample.waitForLog("modules bonus"));

        sample.run("window.dataLog = []; core.callUnitMethod('bonusModule', 'delete')");
        sample.app.waitFor(() -> !ModuleRegistry.moduleFile("bonus").exists(), 5000);
        assertEquals("[\"removed bonus\",\"modules bonus\"]", sample.log());
        assertEquals(View.GONE, ((View) sample.folder.manager.getUnit("bonusText")).getVisibility());
        // After delete, the registry gives null for the publication, not an empty set.
        assertNull(ModuleRegistry.getInstance().getModuleIds("data-sample", 0));

        // A request keyed on the bonus id lets cancel find it and set cancelled; it is removed
        // afterwards so later steps don't see it.
        DownloadRequest running = new DownloadRequest(DownloadRequest.buildKey(new ArrayList<>(List.of("bonus")), null, 0L), "data-sample", 0, false);
        DownloadRegistry.getInstance().add(running);
        sample.run("core.callUnitMethod('bonusModule', 'cancel')");
        sample.app.waitFor(() -> running.cancelled, 5000);
        DownloadRegistry.getInstance().remove(running);

        // With downloads failing, the unit logs error instead of complete, and no module file is
        // left.
        sample.app.server.failDownloads("data-sample");
        sample.run("window.dataLog = []; core.callUnitMethod('bonusModule', 'download')");
        assertEquals("[\"error\",\"modules bonus\"]", sample.waitForLog("modules bonus"));
        assertFalse(ModuleRegistry.moduleFile("bonus").exists());
    }
}
