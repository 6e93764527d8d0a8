package app.dataprovider;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dratazo.sdk.core.ui.manager.PSCV8Manager;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.unit.Priority;
import app.unit.ProxyElement;
import settings.ProjectOptions;
import util.PathUtils;

/**
 * A folder built as the folder screen builds it: PSCV8Manager, the window.core runtime, the
 * project's units (JSON written with ` for "), root views loaded. Handlers push to window.log.
 */
public final class MediaScene {
    public final PSCV8Manager manager;

    public MediaScene(File folder, String units) throws IOException {
        PathUtils.folder = folder;
        String project = "[{\"folders\": [{\"_id\": \"f\", \"data\": {\"width\": 360, \"height\": 640}, \"units\": "
                + units.replace('`', '"') + "}]}]";
        manager = new PSCV8Manager("f", project, new ProjectOptions());
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("core.js");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            out.write(b);
        }
        manager.evaluateScript(new String(out.toByteArray(), StandardCharsets.UTF_8), null);
        manager.evaluateScript("window.log = []; window.core.setProject(" + project + "); window.core.createWorld('f')", null);
        for (ProxyElement unit : manager.units.values()) {
            if (unit instanceof SceneNode && ((SceneNode) unit).getParent() == null) {
                unit.schedule(Priority.IMMEDIATE);
            }
        }
        idle(0);
    }

    /** Runs the script at once; posted work waits for idle. */
    public void run(String script) {
        manager.evaluateScript(script.replace('`', '"'), null);
    }

    public Object get(String unitId, String key) {
        return manager.getUnitProperty(unitId, key);
    }

    public ProxyElement unit(String unitId) {
        return manager.getUnit(unitId);
    }

    /** What the handlers pushed, as JSON. */
    public String log() {
        return String.valueOf(manager.runtime.executeScript("JSON.stringify(window.log)"));
    }

    /** Runs the main looper for the time given; a running animation is played to its end. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
