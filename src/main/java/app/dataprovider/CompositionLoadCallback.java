/*
 * Applies a loaded composition to the view's player and sets frame count, speed, repeat count and
 * autoplay from the params map. The completion callback runs in every case, even when the
 * composition or the player is null.
 */
package app.dataprovider;

import composition.AnimationComposition;
import composition.AnimationPlayer;
import composition.CompositionListener;

import java.util.Map;

public final class CompositionLoadCallback implements CompositionListener {
    public final AnimationView view;
    public final Object params;
    public final Runnable callback;

    @Override
    public final void onResult(Object result) {
        AnimationComposition composition = (AnimationComposition) result;
        if (composition != null) {
            AnimationPlayer player = view.player;
            if (player != null) {
                player.setComposition(composition);
                // The span is truncated to an int; start 10 and end 70.5 give 60 frames.
                view.frameCount = (int) (composition.endFrame - composition.startFrame);
                // Params must hold numeric "speed" and "loop" and a Boolean "autoPlay"; a missing
                // key throws before the callback runs.
                view.setSpeed(((Number) ((Map) params).get("speed")).floatValue());
                view.setRepeatCount(((Number) ((Map) params).get("loop")).intValue());
                if ((Boolean) ((Map) params).get("autoPlay")) {
                    view.play();
                }
            }
        }
        callback.run();
    }

    public CompositionLoadCallback(AnimationView view, Object params, AnimationLoadCompletion completion) {
        this.view = view;
        this.params = params;
        this.callback = completion;
    }
}
