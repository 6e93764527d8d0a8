/*
 * Plays a vector animation as a timeline unit. allocate adds a player view, reads the composition
 * from the unit's source and settles the load through a completion callback; if a player already
 * exists, the load settles at once. The timeline's animated value becomes a frame index, and a
 * speed change rescales the duration while keeping the playback position.
 */
package app.dataprovider;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import composition.AnimationComposition;
import composition.AnimationPlayer;
import util.TaskRunner;

/**
 * Vector animation unit ("bodymovin"): loads its composition file when allocated and plays the
 * composition's frames on the timeline, at a speed, repeated "loop" times, seekable by frame.
 */
public class AnimationView extends TimelineView {
    public AnimationPlayer player = null;
    public int frameCount = 0;
    public int currentFrame = 0;
    public float speed = 1f;

    public AnimationView(Context context) {
        super(context);
    }

    /** Reads the composition; the load settles when it is in (AnimationLoadCompletion). */
    @Override
    public void allocate() {
        loaded = true;
        if (player != null) {
            dispatchLoad(true, renderMode);
            return;
        }
        // Defaults: speed 1 and loop 0; autoPlay is on only when the property is Boolean true.
        HashMap<String, Object> params = new HashMap<>();
        params.put("speed", floatOf(properties.get("speed"), 1f));
        params.put("loop", intOf(properties.get("loop"), 0));
        params.put("autoPlay", Boolean.TRUE.equals(properties.get("autoPlay")));
        player = new AnimationPlayer(getContext());
        addView(player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AnimationComposition.fromFile(MediaControls.sourceOf((Map) properties.get("source")),
                new CompositionLoadCallback(this, params, new AnimationLoadCompletion(this)));
    }

    @Override
    public void deallocate() {
        TaskRunner.runOnUiThread(new ViewRemover(this));
        super.deallocate();
    }

    /** Speed 2 plays the composition twice as fast; a speed of 0 or less is kept but not applied. */
    public void setSpeed(float speed) {
        this.speed = speed;
        AnimationComposition composition = player == null ? null : player.getComposition();
        if (composition != null && speed > 0) {
            float fraction = animator.getAnimatedFraction();
            long previous = duration;
            // Duration is the composition duration over speed: 4000 at speed 2 gives 4000 / 1000.0
            // / 2 = 2.0.
            setDuration(composition.getDuration() / 1000.0 / speed);
            if (getIsPlaying()) {
                // Restoring the saved fraction keeps the same point in the animation under the new
                // duration.
                animator.setCurrentFraction(fraction);
            } else if (pausedTime != -1 && previous > 0) {
                // A paused time is scaled by the ratio of new to old duration: 600 of 1000 becomes
                // 300 when the duration drops to 500.
                pausedTime = pausedTime * duration / previous;
            }
        }
    }

    public void setFrame(int frame) {
        // With frameCount 0 the time is set to 0, which avoids a division by zero; for example,
        // frame 30 of 60 with duration 2000 gives time 1000.
        frame = Math.max(0, Math.min(frame, frameCount));
        setCurrentTime(frameCount == 0 ? 0 : frame * duration / frameCount);
        showFrame(frame);
    }

    @Override
    public void onPlaybackUpdate(ValueAnimator animation) {
        // 0.5 of 60 frames shows frame 30.
        showFrame(Math.round(((Number) animation.getAnimatedValue()).floatValue() * frameCount));
    }

    public void showFrame(int frame) {
        currentFrame = frame;
        AnimationComposition composition = player == null ? null : player.getComposition();
        if (composition != null) {
            player.setFrame(composition.startFrame + frame);
        }
    }
}
