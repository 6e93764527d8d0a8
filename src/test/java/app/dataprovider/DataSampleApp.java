package app.dataprovider;

import android.content.Intent;
import android.net.Uri;

import com.dratazo.sdk.core.ui.activity.PSCProjectFolderActivity;

import java.io.File;
import java.io.IOException;

import start.AppDriver;

/**
 * The data sample publication opened as the app opens a link to it: launcher, download, folder
 * screen, where the catalogue is refreshed and the bonus module downloaded once the screen
 * resumes. Its handlers push to window.dataLog.
 */
public final class DataSampleApp {
    public final AppDriver app;
    public PSCProjectFolderActivity folder;

    public DataSampleApp() throws IOException {
        app = new AppDriver(new File("stubs/content"));
    }

    public PSCProjectFolderActivity open() {
        int opened = app.activities.size();
        app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("viewer://open?channel_id=samples&publication_id=data-sample")));
        folder = app.waitFor(() -> {
            PSCProjectFolderActivity last = app.last(PSCProjectFolderActivity.class);
            return last != null && app.activities.indexOf(last) >= opened && last.manager != null ? last : null;
        }, 20000);
        waitForLog("notify");
        waitForLog("modules bonus");
        return folder;
    }

    public void run(String script) {
        folder.manager.evaluateScript(script, null);
        long end = System.currentTimeMillis() + 2000;
        for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 100 && System.currentTimeMillis() < end; ) {
            if (app.step()) {
                quiet = System.currentTimeMillis();
            }
            Thread.yield();
        }
    }

    public String log() {
        return String.valueOf(folder.manager.runtime.executeScript("JSON.stringify(window.dataLog || [])"));
    }

    /** The log entries matching the pattern, as JSON. */
    public String log(String pattern) {
        return String.valueOf(folder.manager.runtime.executeScript(
                "JSON.stringify((window.dataLog || []).filter(function (e) { return /" + pattern + "/.test(e); }))"));
    }

    /** Waits until the log holds the entry. */
    public String waitForLog(String entry) {
        return app.waitFor(() -> log().contains("\"" + entry + "\"") ? log() : null, 10000);
    }
}
