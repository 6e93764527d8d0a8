/*
 * After a photo capture completes, records the url under key as an image entry in the stored media
 * map and writes the map back. It then calls the script function capturedPhoto on the owner's
 * proxy, passing url and key.
 */
package app.dataprovider;

import capture.CaptureListener;
import photo.CaptureResult;
import util.PreferenceStore;

import java.util.HashMap;

public final class PhotoCaptureCallback implements CaptureListener {
    public final CameraView owner;
    public final String key;
    public final String url;

    @Override
    public final void onComplete(Object s) {
        CaptureResult result = (CaptureResult) s;


        HashMap<String, HashMap<String, String>> config = PreferenceStore.getMediaEntries();
        HashMap<String, String> value = new HashMap<>();
        value.put("url", url);
        value.put("type", "image");

        // Reusing a key replaces the earlier entry rather than adding a second one.
        config.put(key, value);
        PreferenceStore.setMediaEntries(config);

        String js = "window.core.triggerFunction('" + this.owner.proxyId + "', '" +
                "capturedPhoto" + "', ['" + this.url + "', '" + this.key + "'])";
        this.owner.manager.evaluateScript(js, null);
    }

    public PhotoCaptureCallback(final CameraView owner, String key, String url) {
        this.owner = owner;
        this.key = key;
        this.url = url;
    }
}
