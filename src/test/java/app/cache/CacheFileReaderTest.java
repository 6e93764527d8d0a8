/*
 * Runs the cache file reader three times against one listener that records each outcome as a
 * string, then checks the outcome order, what the cache manager holds and that both input files
 * are gone. A file with content is reported as loaded and stored under its request's key and
 * version, while an empty file and a transfer error both reach onFailed.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dratazo.sdk.external.PSCException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import loader.ContentLoader;
import storage.CacheManager;

@RunWith(RobolectricTestRunner.class)
public class CacheFileReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled in callback order; the assertions right after the three runs rely on each run()
     * calling back before it returns.
     */
    private final List<Object> outcomes = new ArrayList<>();

    private final ContentLoader.Request.Listener listener = new ContentLoader.Request.Listener() {
        public void onLoaded() {
            outcomes.add("loaded");
        }

        public void onFailed(PSCException error) {
            // A failure becomes its type, a space and the cause's message, or nothing after the
            // space when there is no cause, so a failure without a cause yields "Unknown " with a
            // trailing space.
            outcomes.add(error.getType() + " " + (error.getCause() == null ? "" : error.getCause().getMessage()));
        }
    };

    private File file(String content) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    @Test
    public void contentIsStoredUnderKeyAndVersionWhileEmptyFilesAndTransferErrorsFail() throws Exception {
        File loaded = file("banner");
        File empty = file("");
        // Each reader gets a request, an error and a file: the first two runs pass a file and no
        // error, the third an IOException and no file.
        new CacheFileReader(new CacheRequest("k", 7, listener), null, loaded).run();
        new CacheFileReader(new CacheRequest("empty", 7, listener), null, empty).run();
        new CacheFileReader(new CacheRequest("k", 8, listener), new IOException("HTTP 500"), null).run();

        assertEquals(List.of("loaded", "Unknown ", "Unknown HTTP 500"), outcomes);
        assertEquals("banner", CacheManager.getInstance().getEntries("k", false).get(7L).get("m"));
        // The empty file left no entry for its key, so getEntries returns null rather than an
        // empty map.
        assertNull(CacheManager.getInstance().getEntries("empty", false));
        assertFalse(loaded.exists() || empty.exists());
    }
}
