package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Drives a group of animations with one clock: a ValueAnimator (duration and interpolator) or a
 * SpringAnimation, whichever was asked for. Every frame steps each animation still in the group;
 * at the end each one's completions run. Changes to the group hold the runner's lock.
 */
public class AnimationRunner {
    public final Set<OffsetAnimation> animations = new LinkedHashSet<>();
    public final Map<Object, OffsetAnimation> animationsByKey = new HashMap<>();
    private ValueAnimator valueAnimator;
    private SpringAnimation springAnimation;

    /**
     * The same target and property name give equal keys.
     */
    public static Object keyOf(OffsetAnimation animation) {
        return new AbstractMap.SimpleImmutableEntry<>(animation.target, animation.name);
    }

    public final synchronized void add(OffsetAnimation animation) {
        animations.add(animation);
        animationsByKey.put(keyOf(animation), animation);
    }

    public final ValueAnimator getValueAnimator() {
        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofFloat(0f, 1f);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    step((Float) animator.getAnimatedValue());
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    finish();
                }
            });
        }
        return valueAnimator;
    }

    public final SpringAnimation getSpringAnimation() {
        if (springAnimation == null) {
            springAnimation = new SpringAnimation(new FloatValueHolder(0f), 1f);
            springAnimation.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
                @Override
                public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                    step(value);
                }
            });
            springAnimation.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                @Override
                public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                    finish();
                }
            });
        }
        return springAnimation;
    }

    /**
     * Runs every animation's start actions, then starts the spring if one was asked for, else the
     * value animator. Must be called on the main thread.
     */
    public final void start() {
        for (OffsetAnimation animation : snapshot()) {
            animation.start();
        }
        if (springAnimation != null) {
            springAnimation.start();
        } else {
            getValueAnimator().start();
        }
    }

    public final void cancel() {
        if (springAnimation != null) {
            springAnimation.cancel();
        }
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
    }

    private synchronized ArrayList<OffsetAnimation> snapshot() {
        return new ArrayList<>(animations);
    }

    private void step(float progress) {
        for (OffsetAnimation animation : snapshot()) {
            animation.step(progress);
        }
    }

    private void finish() {
        for (OffsetAnimation animation : snapshot()) {
            animation.finish();
        }
    }
}
