/*
 * Plays a sound unit through one MediaPlayer, guided by a state number. createRenderer reads the
 * source and start time, and onStop prepares the sound or plays it. play waits for onPrepared when
 * needed, stop rewinds, and clear or an error frees the player. While playing, a daemon timer
 * reports the current percent to the PlaybackSyncer every SYNC_INTERVAL ms. setPropertyValue works
 * the other way, seeking from a percent. Volume and rate are clamped and reach the player only in
 * states where that is allowed.
 */
package components;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;

import com.dratazo.sdk.core.ui.manager.SceneManager;
import com.dratazo.sdk.core.ui.manager.UnitManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.dataprovider.MediaControls;
import promise.LoadResult;
import sync.PlaybackSyncer;
import sync.SyncTarget;
import util.TaskRunner;

/**
 * Sound unit: plays its source with a MediaPlayer, loops on request, keeps volume, rate and
 * position within their limits, reports its progress ("position", 0-100) while playing and
 * tells the script when it pauses (OBJECT_PAUSED) or reaches its end (OBJECT_END).
 */
public class AudioComponent extends HideableComponent implements SyncTarget,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * The order matters: isPrepared treats every state from STATE_PREPARED upward as prepared.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    /**
     * Milliseconds between progress reports while playing.
     */
    public static final long SYNC_INTERVAL = 250;

    public MediaPlayer player = null;
    public int state = STATE_IDLE;
    public String source = null;
    public Boolean isLoop = Boolean.FALSE;
    public boolean autoPlay = false;
    /**
     * Set when play is asked for before preparation ends, so that onPrepared starts playback once.
     */
    public boolean playWhenPrepared = false;
    public float volume = 1f;
    public float minVolume = 0f;
    public float maxVolume = 1f;
    public float rate = 1f;
    public float minRate = 0.25f;
    public float maxRate = 4f;
    /** Milliseconds. */
    public int position = 0;
    /** Seconds; relaunch starts here. */
    public float startTime = 0f;
    public Timer timer = null;
    public PlaybackSyncer syncable = null;

    public AudioComponent(Context context) {
        super(context);
    }

    /** Reads the source, start time and autoPlay flag from the unit's properties. */
    @Override
    public LoadResult createRenderer(SceneManager manager, String proxyId, Map data) {
        LoadResult result = super.createRenderer(manager, proxyId, data);
        // A missing or non-map properties entry acts as an empty map and leaves the defaults in
        // place.
        Map properties = data.get("properties") instanceof Map ? (Map) data.get("properties") : new HashMap();
        if (properties.get("source") instanceof Map) {
            String path = MediaControls.sourceOf((Map) properties.get("source"));
            // An empty path leaves source null, which makes prepare return without a player.
            source = path.isEmpty() ? null : path;
        }
        if (properties.get("startTime") instanceof Number) {
            startTime = ((Number) properties.get("startTime")).floatValue();
            // startTime is in seconds and position in milliseconds: 1.5 gives 1500.
            position = (int) (startTime * 1000);
        }
        autoPlay = Boolean.TRUE.equals(properties.get("autoPlay"));
        return result;
    }

    public boolean isPrepared() {
        return state >= STATE_PREPARED;
    }

    /** Opening the unit prepares its source, and plays it when autoPlay is set. */
    @Override
    public void onStop() {
        super.onStop();
        if (autoPlay) {
            play();
        } else {
            prepare();
        }
    }

    @Override
    public void hide() {
        super.hide();
        // Hiding rewinds to the start time but keeps the player, so reopening needs no new
        // preparation.
        stop(false);
    }

    @Override
    public void clear() {
        // Clearing also releases the player.
        stop(true);
        super.clear();
    }

    public void prepare() {
        // Returns at once when a player already exists, even one still preparing, or when there is
        // no source.
        if (player != null || source == null) {
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(source);
            player.prepareAsync();
            // The state changes only if prepareAsync did not throw. On failure the player is
            // released and the unit stays idle.
            state = STATE_PREPARING;
        } catch (Exception e) {
            player.release();
            player = null;
            state = STATE_IDLE;
        }
    }

    public void play() {
        // Before preparation the request is remembered and preparation started, and onPrepared
        // calls play again.
        if (!isPrepared()) {
            playWhenPrepared = true;
            prepare();
            return;
        }
        // A second play while playing returns here, so no second timer starts.
        if (player.isPlaying()) {
            return;
        }
        player.setLooping(isLoop);
        // Resumes from the kept position: the start time after stop, or the pause point after
        // onPaused.
        player.seekTo(position);
        player.start();
        state = STATE_PLAYING;
        // Comes after start because applyRate reaches the player only in the playing state.
        applyRate(rate);
        // Daemon timer. Each tick passes the sync to TaskRunner.runOnUiThread instead of reading
        // the player on the timer thread.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                TaskRunner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        syncToPlayback(true, false);
                    }
                });
            }
        }, SYNC_INTERVAL, SYNC_INTERVAL);
    }

    /** Keeps the position where the player paused, for the next play. */
    public void onPaused() {
        // Milliseconds, the same unit play passes to seekTo.
        position = player.getCurrentPosition();
    }

    /** Stops playing and goes back to the start; release also frees the player. */
    public void stop(boolean release) {
        // Cancels a pending play-on-prepare, so a stop during preparation is not undone by
        // onPrepared.
        playWhenPrepared = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // The rewind happens in every case, so the next play starts at startTime even if the
        // player was never prepared.
        position = (int) (startTime * 1000);
        if (isPrepared()) {
            if (player.isPlaying()) {
                player.pause();
            }
            player.seekTo(position);
            // Back to prepared, not idle, so play can restart without preparing.
            state = STATE_PREPARED;
        }
        if (release && player != null) {
            player.release();
            player = null;
            state = STATE_IDLE;
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // A volume set before preparation is stored only, so it is applied here.
        state = STATE_PREPARED;
        player.setVolume(volume, volume);
        if (playWhenPrepared) {
            playWhenPrepared = false;
            play();
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Reports the final percent with force set before stop rewinds the position. OBJECT_END
        // follows.
        syncToPlayback(true, true);
        stop(false);
        ((UnitManager) manager).evaluateScript("window.core.triggerEvent('" + proxyId + "', 'OBJECT_END')", null);
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // Returning true tells MediaPlayer the error was handled, so onCompletion is not called as
        // well.
        stop(true);
        return true;
    }

    public void applyVolume(Number value) {
        // Clamped to [minVolume, maxVolume]: with the defaults, 1.4 gives 1 and -0.2 gives 0.
        volume = Math.max(minVolume, Math.min(value.floatValue(), maxVolume));
        if (isPrepared()) {
            player.setVolume(volume, volume);
        }
    }

    /** A rate set while paused would start the player, so it is applied only while playing. */
    public void applyRate(Number value) {
        // Clamped to [minRate, maxRate]: 0.1 becomes 0.25 and 6 becomes 4. The value is kept for
        // the next play.
        rate = Math.max(minRate, Math.min(value.floatValue(), maxRate));
        if (state == STATE_PLAYING) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(rate));
        }
    }

    /** Seconds. */
    public void applyPosition(Number value) {
        // Seconds to milliseconds, truncated: 2.5 gives 2500.
        position = (int) (value.floatValue() * 1000);
        if (isPrepared()) {
            player.seekTo(position);
        }
    }

    @Override
    public PlaybackSyncer getSyncable() {
        if (syncable == null) {
            syncable = new PlaybackSyncer(this);
        }
        return syncable;
    }

    /** Moves to a "position" percent of the sound. */
    @Override
    public void setPropertyValue(String key, float percent, boolean animated) {
        // The syncer is flagged even when the key is not position or the player is not ready.
        getSyncable().externalChange = true;
        if (key.equals("position") && isPrepared()) {
            // Percent to seconds is percent times duration in ms over 100000: 50 percent of a
            // 60000 ms sound is 30 s.
            applyPosition(percent * player.getDuration() / 100000f);
        }
    }

    @Override
    public boolean syncToPlayback(boolean trigger, boolean force) {
        // No report without a prepared player and a positive duration, which also avoids a
        // division by zero.
        if (!isPrepared() || player.getDuration() <= 0) {
            return false;
        }
        // Current position as a percent of duration: 15000 of 60000 ms gives 25.
        return getSyncable().sync("position", player.getCurrentPosition() * 100f / player.getDuration(), trigger, force);
    }
}
