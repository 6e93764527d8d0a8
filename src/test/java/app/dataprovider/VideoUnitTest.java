/*
 * Drives a video unit built by MediaScene from a one-unit scene description through playback,
 * seeking, animation of volume and rate, its touch-toggled controls and its end event. It also
 * checks when a full-screen video gets its dialog and how a media source becomes a path.
 * Robolectric's ShadowMediaPlayer supplies the media length, and scene.run executes script against
 * the scene, so unit methods are reached through core calls.
 */
package app.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;

import component.FullVideoView;
import util.PathUtils;

@RunWith(RobolectricTestRunner.class)
public class VideoUnitTest {
    /**
     * Holds the media files; each test gets a new empty folder, which is removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void videoPlaysTogglesSeeksAnimatesAndShowsItsControls() throws Exception {
        // Registers the path the unit will open as media 3000 ms long with no preparation delay,
        // so the player can prepare and later reach its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(folder.getRoot() + "/video.mp4"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaScene scene = new MediaScene(folder.getRoot(), "[{`_id`: `player`, `type`: `primitive`, `stype`: `videoplayer`,"
                + " `values`: {`transform`: {`width`: 320, `height`: 180}, `source`: {`data`: `video.mp4`}},"
                + " `events`: {`OBJECT_END`: `log.push('end')`}}]");
        MediaControls video = (MediaControls) scene.unit("player");
        ShadowVideoView shadow = shadowOf(video.videoView);
        assertEquals(folder.getRoot() + "/video.mp4", shadow.getVideoPath());
        MediaPlayer player = video.player;
        assertNotNull(player);

        scene.run("core.callUnitMethod('player', 'togglePlayPause')");
        assertTrue(video.videoView.isPlaying());
        assertTrue(video.playing);
        // Seeks 2 s forward and then 0.5 s back from the start, so the position reads 2 - 0.5 =
        // 1.5.
        scene.run("core.callUnitMethod('player', 'forward', [2]); core.callUnitMethod('player', 'rewind', [0.5])");
        assertEquals(1.5f, scene.get("player", "position"));

        scene.run("core.animate({player: [{property: 'volume', value: 0.2}, {property: 'rate', value: 2}]}, 0.2)");
        // Idles 400 ms, twice the 0.2 s animation length, so both properties reach their end
        // values.
        MediaScene.idle(400);
        assertEquals(0.2f, shadowOf(player).getLeftVolume(), 0.001f);
        assertEquals(2f, video.rate, 0.001f);

        scene.run("core.callUnitMethod('player', 'togglePlayPause')");
        assertFalse(video.videoView.isPlaying());
        assertFalse(video.playing);
        // Passing true to stop is expected to return the position to 0 as well as halt playback.
        scene.run("core.callUnitMethod('player', 'play'); core.callUnitMethod('player', 'stop', [true])");
        assertFalse(video.playing);
        assertEquals(0f, scene.get("player", "position"));

        // The controls need an anchor view before they can show.
        video.playbackControls.setAnchorView(video.videoView);
        assertFalse(video.playbackControls.isShowing());
        // Each tap on the frame toggles the controls, though only a down event is sent.
        tap(video);
        assertTrue(video.playbackControls.isShowing());
        tap(video);
        assertFalse(video.playbackControls.isShowing());

        scene.run("core.callUnitMethod('player', 'play')");
        // Idling past the 3000 ms length lets playback end and fire OBJECT_END, whose script
        // pushes 'end' to the log.
        MediaScene.idle(3100);
        assertEquals("[\"end\"]", scene.log());
    }

    @Test
    public void aFullScreenVideoOpensOnlyWithASource() throws Exception {
        // Unit a has an empty source and unit b names v.mp4.
        MediaScene scene = new MediaScene(folder.getRoot(), "[{`_id`: `a`, `type`: `primitive`, `stype`: `video`, `values`: {`source`: {`data`: ``}}},"
                + " {`_id`: `b`, `type`: `primitive`, `stype`: `video`, `values`: {`source`: {`data`: `v.mp4`}}}]");
        // Stopping each unit is where the full-screen dialog is expected to open, and only b,
        // which has a source, gets one.
        scene.unit("a").onStop();
        scene.unit("b").onStop();
        assertNull(((FullVideoView) scene.unit("a")).dialog);
        assertNotNull(((FullVideoView) scene.unit("b")).dialog);
    }

    @Test
    public void sourcesResolveInThePublicationUnlessExternalAndNotLocal() {
        // Sets the publication folder that local sources resolve against.
        PathUtils.folder = folder.getRoot();
        HashMap<String, Object> source = new HashMap<>();
        source.put("data", "http://localhost/v.mp4");
        source.put("external", true);
        source.put("local", false);
        // An external, non-local source is returned unchanged.
        assertEquals("http://localhost/v.mp4", MediaControls.sourceOf(source));
        source.put("local", true);
        // Once local is true, the same URL keeps only its file name, v.mp4, joined to the
        // publication folder; a null source gives an empty string.
        assertEquals(folder.getRoot() + "/v.mp4", MediaControls.sourceOf(source));
        assertEquals("", MediaControls.sourceOf(null));
    }

    private static void tap(MediaControls video) {
        long now = SystemClock.uptimeMillis();
        video.frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }
}
