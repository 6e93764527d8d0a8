package com.dratazo.sdk.core.ui.manager;

/**
 * A handler a unit runs when the named scene event it was attached under happens.
 */
public interface SceneEventHandler extends Runnable {
}
