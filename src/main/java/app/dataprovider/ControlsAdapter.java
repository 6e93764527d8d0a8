package app.dataprovider;

import com.dratazo.sdk.core.ui.vendor.mediacontroller.PSCPandaVideoView;

import components.MediaProviderComponent;

/**
 * Links a video view to the media unit whose controls follow its start and pause.
 */
public final class ControlsAdapter implements PSCPandaVideoView.ControlsListener {
    public final MediaProviderComponent component;

    public ControlsAdapter(MediaProviderComponent component) {
        this.component = component;
    }
}
