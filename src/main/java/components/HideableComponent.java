package components;

import android.content.Context;

import java.util.Map;

import app.dataprovider.BaseSceneElement;

/**
 * A unit without a view of its own that is opened (onStop) and closed (hide): unhiding it opens
 * it, hiding it closes it.
 */
public class HideableComponent extends BaseSceneElement {
    public boolean isOpen = false;
    public Map markers = null;
    public Boolean muted = Boolean.FALSE;

    public HideableComponent(Context context) {
        super(context);
    }

    @Override
    public void onStop() {
        isOpen = true;
    }

    public void hide() {
        isOpen = false;
    }

    public void applyMarkers(Map markers) {
        this.markers = markers;
    }

    public void applyMuted(Boolean muted) {
        this.muted = muted;
    }
}
