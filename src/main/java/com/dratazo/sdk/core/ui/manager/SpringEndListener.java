package com.dratazo.sdk.core.ui.manager;

import androidx.dynamicanimation.animation.DynamicAnimation;

/**
 * Runs the group's completion when its spring comes to rest or is cancelled.
 */
public final class SpringEndListener implements DynamicAnimation.OnAnimationEndListener {
    public final Runnable completion;

    public SpringEndListener(Runnable completion) {
        this.completion = completion;
    }

    @Override
    public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
        completion.run();
    }
}
