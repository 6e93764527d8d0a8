package app.dataprovider;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dratazo.sdk.core.ui.manager.UnitManager;
import com.dratazo.sdk.core.ui.vendor.mediacontroller.PSCPandaVideoView;

import java.util.Map;

import app.ui.PlaybackControls;
import components.MediaProviderComponent;
import util.PathUtils;

/**
 * Video unit ("videoplayer"): plays its source in a video view under playback controls that a
 * tap shows and hides, with volume, rate and position kept within their limits. The video view
 * reports its own starts and pauses back, so the unit follows the on-screen controls too.
 */
public class MediaControls extends MediaProviderComponent
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    public final FrameLayout frame;
    public final PSCPandaVideoView videoView;
    public final PlaybackControls playbackControls;
    public MediaPlayer player = null;
    public boolean playing = false;
    public float volume = 1f;
    public float minVolume = 0f;
    public float maxVolume = 1f;
    public float rate = 1f;
    public float minRate = 0.25f;
    public float maxRate = 4f;

    public MediaControls(Context context) {
        super(context);
        controls = this;
        frame = new FrameLayout(context);
        videoView = new PSCPandaVideoView(context, null);
        frame.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setOnControlsListener(new ControlsAdapter(this));
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        playbackControls = new PlaybackControls(context);
        playbackControls.setMediaPlayer(videoView);
        playbackControls.setAnchorView(videoView);
    }

    /**
     * The local path of a source map: "data" is resolved against the publication unless the
     * source is external and not local. Never null.
     */
    public static String sourceOf(Map source) {
        String path = source == null ? null : (String) source.get("data");
        if (path == null || path.isEmpty()) {
            return "";
        }
        Object external = source.get("external");
        Object local = source.get("local");
        if (external == null || !(Boolean) external || local == null || (Boolean) local) {
            path = PathUtils.toLocalPath(path);
        }
        return path == null ? "" : path;
    }

    @Override
    public void setSource(Map source) {
        super.setSource(source);
        if (!this.source.isEmpty()) {
            videoView.setVideoPath(this.source);
        }
    }

    /** Starts the video; fromView means the video view has already started and only tells. */
    public void play(boolean fromView) {
        if (!fromView) {
            videoView.start();
        }
        playing = true;
        applyRate();
    }

    /**
     * Pauses the video, back at the start when rewind is set, and tells the script when notify
     * is set; fromView means the video view has already paused and only tells.
     */
    public void pause(Boolean rewind, Boolean notify, boolean fromView) {
        if (!fromView) {
            videoView.pause();
        }
        playing = false;
        if (rewind) {
            videoView.seekTo(0);
        }
        if (notify) {
            triggerEvent("OBJECT_PAUSED");
        }
    }

    /** Stops the video: a pause, back at the start when forced. */
    public void stop(boolean force, boolean notify, boolean fromView) {
        pause(force, notify, fromView);
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        this.player = player;
        player.setVolume(volume, volume);
        applyRate();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        playing = false;
        triggerEvent("OBJECT_END");
    }

    /** The position in seconds. */
    public Float getPosition() {
        return videoView.getCurrentPosition() / 1000f;
    }

    public void setPosition(Number seconds) {
        videoView.seekTo((int) (seconds.floatValue() * 1000));
    }

    public void setVolume(Number value) {
        volume = Math.max(minVolume, Math.min(value.floatValue(), maxVolume));
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public void setRate(Number value) {
        rate = Math.max(minRate, Math.min(value.floatValue(), maxRate));
        applyRate();
    }

    public void setMaxVolume(Number value) {
        maxVolume = value.floatValue();
    }

    public void setMinVolume(Number value) {
        minVolume = value.floatValue();
    }

    public void setMaxRate(Number value) {
        maxRate = value.floatValue();
    }

    public void setMinRate(Number value) {
        minRate = value.floatValue();
    }

    /** A rate set while paused would start the player, so it is applied only while playing. */
    private void applyRate() {
        if (player != null && playing) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(rate));
        }
    }

    private void triggerEvent(String event) {
        if (manager != null) {
            ((UnitManager) manager).evaluateScript("window.core.triggerEvent('" + proxyId + "', '" + event + "')", null);
        }
    }
}
