// Stand-in for the vector-animation library's composition: reads the frame span and frame rate of a
// bodymovin JSON file, no shapes or layers.
package composition;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Frame span and rate of an animation file (bodymovin JSON: "ip", "op", "fr"). */
public class AnimationComposition {
    public float startFrame;
    public float endFrame;
    public float frameRate;

    /** Duration of one pass in milliseconds. */
    public long getDuration() {
        return frameRate <= 0 ? 0 : (long) ((endFrame - startFrame) / frameRate * 1000);
    }

    /** Reads the file in the background and hands the composition (null on failure) to the listener on the main thread. */
    public static void fromFile(final String path, final CompositionListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                AnimationComposition composition = null;
                try {
                    JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
                    composition = new AnimationComposition();
                    composition.startFrame = (float) json.optDouble("ip", 0);
                    composition.endFrame = (float) json.optDouble("op", 0);
                    composition.frameRate = (float) json.optDouble("fr", 30);
                } catch (Exception e) {
                    composition = null;
                }
                final AnimationComposition result = composition;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(result);
                    }
                });
            }
        }).start();
    }
}
