// Robolectric's VideoView shadow playing as a phone does: the view hands its file to a MediaPlayer (the start's, with
// the file's real duration), which prepares, plays by the clock, pauses, seeks and completes. A file the player can't
// read fails as on a phone: the error listener is told, else a "Can't play this video" dialog shows once the view is
// on screen. Registered in robolectric.properties.
package start;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVideoView;

@Implements(VideoView.class)
public class DeviceVideoView extends ShadowVideoView {
    @RealObject
    private VideoView view;
    private MediaPlayer player;
    private boolean prepared;
    private boolean playWhenPrepared;
    private int seekWhenPrepared;

    @Implementation
    @Override
    protected void setVideoPath(String path) {
        super.setVideoPath(path);
        player = new MediaPlayer();
        prepared = false;
        seekWhenPrepared = 0;
        player.setOnPreparedListener(prepared -> {
            this.prepared = true;
            if (getOnPreparedListener() != null) {
                getOnPreparedListener().onPrepared(prepared);
            }
            if (seekWhenPrepared != 0) {
                prepared.seekTo(seekWhenPrepared);
            }
            if (playWhenPrepared) {
                view.start();
            }
        });
        player.setOnCompletionListener(completed -> {
            playWhenPrepared = false;
            if (getOnCompletionListener() != null) {
                getOnCompletionListener().onCompletion(completed);
            }
        });
        player.setOnErrorListener((failed, what, extra) -> fail(what, extra));
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            fail(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /** Tells the error listener, or else shows the phone's error dialog once the view is on screen. */
    private boolean fail(int what, int extra) {
        prepared = false;
        playWhenPrepared = false;
        view.post(() -> {
            if ((getOnErrorListener() == null || !getOnErrorListener().onError(player, what, extra)) && view.getWindowToken() != null) {
                Resources system = Resources.getSystem();
                new AlertDialog.Builder(view.getContext())
                        .setMessage(system.getIdentifier("VideoView_error_text_unknown", "string", "android"))
                        .setPositiveButton(system.getIdentifier("VideoView_error_button", "string", "android"), (dialog, which) -> {
                            if (getOnCompletionListener() != null) {
                                getOnCompletionListener().onCompletion(player);
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
        return true;
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        if (prepared) {
            player.start();
        }
        playWhenPrepared = true;
    }

    @Implementation
    @Override
    protected void pause() {
        super.pause();
        if (prepared && player.isPlaying()) {
            player.pause();
        }
        playWhenPrepared = false;
    }

    @Implementation
    @Override
    protected void seekTo(int millis) {
        super.seekTo(millis);
        if (prepared) {
            player.seekTo(millis);
        } else {
            seekWhenPrepared = millis;
        }
    }

    @Implementation
    @Override
    protected boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Implementation
    @Override
    protected int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Implementation
    @Override
    protected int getDuration() {
        return prepared ? player.getDuration() : -1;
    }
}
