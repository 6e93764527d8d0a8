/*
 * Video view that, after each pause or start of the underlying player, passes the same action on
 * to a controls object reached through the registered listener. When no listener is set, only the
 * player itself pauses or starts.
 */
package com.dratazo.sdk.core.ui.vendor.mediacontroller;

import android.content.Context;
import android.util.AttributeSet;

import com.malmstein.fenster.view.FensterVideoView;

import app.dataprovider.ControlsAdapter;

public class PSCPandaVideoView extends FensterVideoView {

    public ControlsListener controlsListener = null;

    public PSCPandaVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void pause() {
        super.pause();
        // Read once into a local so the null check and the cast use one reference; a listener that
        // is not a ControlsAdapter makes the cast throw ClassCastException.
        ControlsListener listener = controlsListener;
        if (listener != null) {
            ((ControlsAdapter) listener).component.controls.pause(Boolean.FALSE, Boolean.FALSE, true);
        }
    }

    @Override
    public final void start() {
        super.start();
        ControlsListener listener = controlsListener;
        if (listener != null) {
            ((ControlsAdapter) listener).component.controls.play(true);
        }
    }

    public void setOnControlsListener(ControlsListener controlsListener) {
        this.controlsListener = controlsListener;
    }

    public interface ControlsListener {
    }
}
