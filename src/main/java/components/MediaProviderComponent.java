package components;

import android.content.Context;

import java.util.Map;

import app.dataprovider.MediaControls;
import app.dataprovider.SceneNode;

/**
 * Base of the video units: holds the unit's media source and the controls that play it.
 */
public class MediaProviderComponent extends SceneNode {
    public String source = null;
    public MediaControls controls = null;

    public MediaProviderComponent(Context context) {
        super(context);
    }

    public void setSource(Map source) {
        this.source = MediaControls.sourceOf(source);
    }
}
