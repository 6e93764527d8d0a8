package app.dataprovider;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dratazo.sdk.core.ui.activity.PSCProjectFolderActivity;
import com.dratazo.sdk.core.ui.manager.PSCV8Manager;
import com.dratazo.sdk.external.PSCPublication;
import com.dratazo.sdk.external.PSCViewer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import viewercore.ViewerExtension;

/**
 * The devices sample publication, downloaded and shown by the folder screen, which builds its
 * units from project.json through the window.core runtime. Handlers in the sample append
 * [unit, event, args] to window.deviceLog.
 */
public final class DevicesSampleScene {
    public static final File SAMPLE = new File("stubs/content/publications/devices-sample");

    public final PSCProjectFolderActivity activity;
    public final PSCV8Manager manager;

    public DevicesSampleScene() throws Exception {
        PSCViewer.instance = null;
        PSCPublication publication = ((ViewerExtension) PSCViewer.getInstance())
                .publicationFor(new JSONObject().put("id", "devices-sample").put("title", "Devices"));
        File folder = publication.getFolder();
        folder.mkdirs();
        for (String name : new String[] {"project.json", "marker.png"}) {
            Files.copy(new File(SAMPLE, name).toPath(), new File(folder, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        activity = Robolectric.buildActivity(PSCProjectFolderActivity.class,
                new Intent().putExtra("publicationId", "devices-sample")).setup().get();
        manager = activity.manager;
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs script on the main thread and lets the main looper finish what it posted. */
    public void script(String script) {
        manager.evaluateScript(script, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The events the sample's handlers recorded, as JSON. */
    public String log() {
        return String.valueOf(manager.runtime.executeScript("JSON.stringify(window.deviceLog || [])"));
    }

    /** The names of the events the unit's handlers recorded, in order, as JSON. */
    public String events(String unitId) {
        return String.valueOf(manager.runtime.executeScript("JSON.stringify((window.deviceLog || []).filter(function (e) { return e[0] == '"
                + unitId + "'; }).map(function (e) { return e[1]; }))"));
    }

    /** Idles the main looper until the condition holds, for at most five seconds of real time. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                return condition.getAsBoolean();
            }
            Thread.sleep(20);
        }
    }

    public static void advanceClock(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }
}
