/*
 * Writes three one-block ETC1 frames to a temporary folder and builds a MediaScene with two
 * sequence units over them. It then checks the start frame, the pixel the PKM renderer draws for
 * the current frame, and playback once autoStart is set. The composition pattern f%d makes frame i
 * read f<i>.pkm.
 */
package app.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import render.PkmFrameRenderer;

@RunWith(RobolectricTestRunner.class)
public class SequenceUnitTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sequenceShowsTheFrameSetAndStartsByItself() throws Exception {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // Reports an OpenGL ES 2.0 device configuration before the scene is built.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        File frames = folder.newFolder("frames");
        for (int i = 0; i < 3; i++) {
            // One ETC1 block in individual mode: grey (4 + 4i) * 0x11, modifier +2.
            try (FileOutputStream out = new FileOutputStream(new File(frames, "f" + i + ".pkm"))) {
                out.write(new byte[]{'P', 'K', 'M', ' ', '1', '0', 0, 0, 0, 4, 0, 4, 0, 4, 0, 4});
                // The grey value fills both nibbles of each byte: for i = 2, 12 * 0x11 gives 0xCC.
                int nibbles = (4 + 4 * i) * 0x11;
                out.write(new byte[]{(byte) nibbles, (byte) nibbles, (byte) nibbles, 0, 0, 0, 0, 0});
            }
        }
        // seq has three frames and starts on frame 2; still has one frame and no frame value.
        MediaScene scene = new MediaScene(folder.getRoot(), "[{`_id`: `seq`, `type`: `primitive`, `stype`: `sequence`,"
                + " `resourceData`: {`urls`: {`data`: `frames`, `metadata`: {`size`: 3, `composition`: `f%d`}},"
                + " `ImageWidth`: 4, `ImageHeight`: 4},"
                + " `values`: {`transform`: {`width`: 40, `height`: 40}, `duration`: 0.3, `frame`: 2}},"
                + " {`_id`: `still`, `type`: `primitive`, `stype`: `sequence`,"
                + " `resourceData`: {`urls`: {`data`: `frames`, `metadata`: {`size`: 1, `composition`: `f%d`}},"
                + " `ImageWidth`: 4, `ImageHeight`: 4}, `values`: {`transform`: {`width`: 40, `height`: 40}, `duration`: 0.3}}]");
        SequenceAnimationView sequence = (SequenceAnimationView) scene.unit("seq");

        assertEquals(2, scene.get("seq", "frame"));
        // still has no frame set, so it starts at 0.
        assertEquals(0, scene.get("still", "frame"));
        PkmFrameRenderer renderer = (PkmFrameRenderer) sequence.renderer;
        // Frame 2 is read from f2: grey 12 * 0x11 = 204, plus the modifier 2, gives 206 in every
        // channel, fully opaque.
        assertEquals(0xFF000000 | (12 * 0x11 + 2) * 0x010101,
                ((BitmapDrawable) renderer.getDrawable()).getBitmap().getPixel(1, 1));
        scene.run("core.setUnitProperty('seq', 'frame', 1)");
        assertEquals(1, scene.get("seq", "frame"));
        // Setting frame 1 redraws from f1: 8 * 0x11 + 2 = 138 per channel.
        assertEquals(0xFF000000 | (8 * 0x11 + 2) * 0x010101,
                ((BitmapDrawable) renderer.getDrawable()).getBitmap().getPixel(1, 1));

        scene.run("core.setUnitProperty('seq', 'autoStart', true)");
        // Turning autoStart on after load starts playback at once.
        assertTrue(sequence.getIsPlaying());
        scene.run("core.setUnitProperty('seq', 'frame', 0)");
        // One second of looper time covers the 0.3 s duration, so playback runs from frame 0 to
        // the last frame, 2.
        MediaScene.idle(1000);
        assertEquals(2, scene.get("seq", "frame"));
    }
}
