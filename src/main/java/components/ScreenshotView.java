package components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dratazo.sdk.core.ui.manager.UnitManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import app.dataprovider.BaseSceneElement;
import app.unit.ProxyElement;
import component.LocalResourcesListenerView;
import util.PreferenceStore;
import util.TaskRunner;
import utils.IdGenerator;

/**
 * Screenshot unit ("screenshot"): saves a picture of its target unit as a PNG file, records it
 * with the media entries and hands it to the script's capturedPhoto, as a camera photo is.
 */
public class ScreenshotView extends BaseSceneElement {
    /** Id of the unit to picture. */
    public String target = null;

    public ScreenshotView(Context context) {
        super(context);
    }

    public void capturePhoto() {
        final ProxyElement unit = target == null ? null : ((UnitManager) manager).getUnit(target);
        if (!(unit instanceof View)) {
            return;
        }
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = (View) unit;
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                        Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                save(bitmap);
            }
        });
    }

    /** Writes the picture under a new id and tells the script its file and key. */
    public void save(Bitmap bitmap) {
        String key = IdGenerator.newId();
        String file = File.separator + key + ".png";
        try (OutputStream out = new FileOutputStream(PreferenceStore.getDirectory() + file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return;
        }
        HashMap<String, HashMap<String, String>> entries = PreferenceStore.getMediaEntries();
        HashMap<String, String> entry = new HashMap<>();
        entry.put("url", file);
        entry.put("type", "image");
        entries.put(key, entry);
        PreferenceStore.setMediaEntries(entries);
        LocalResourcesListenerView.resourcesChanged();
        String script = "window.core.triggerFunction('" + proxyId + "', 'capturedPhoto', ['" + file + "', '" + key + "'])";
        ((UnitManager) manager).evaluateScript(script, null);
    }
}
