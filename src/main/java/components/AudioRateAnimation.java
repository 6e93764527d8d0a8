package components;

import animation.OffsetAnimation;

/**
 * Step that moves the rate of an audio unit linearly from one value to another.
 */
public final class AudioRateAnimation extends OffsetAnimation.Listener {
    public final AudioComponent audio;
    public final float from;
    public final float to;

    public AudioRateAnimation(AudioComponent audio, float from, float to) {
        this.audio = audio;
        this.from = from;
        this.to = to;
    }

    @Override
    public boolean onUpdate(float progress) {
        audio.applyRate(from + (to - from) * progress);
        return false;
    }
}
