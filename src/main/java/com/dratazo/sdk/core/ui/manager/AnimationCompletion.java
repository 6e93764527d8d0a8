package com.dratazo.sdk.core.ui.manager;

import animation.AnimationRunner;

/**
 * Ends an animation group: drops it from the manager's groups (unless a newer group took its id)
 * and sends the 'animate' event of the callback id back to the script.
 */
public final class AnimationCompletion implements Runnable {
    public final UnitManager manager;
    public final String groupId;
    public final AnimationRunner runner;
    public final String callbackId;

    public AnimationCompletion(UnitManager manager, String groupId, AnimationRunner runner, String callbackId) {
        this.manager = manager;
        this.groupId = groupId;
        this.runner = runner;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        manager.animationGroups.remove(groupId, runner);
        manager.evaluateScript("window.core.triggerEvent('" + callbackId + "', 'animate')", null);
    }
}
