package component;

import android.content.Context;

import components.AudioComponent;

/**
 * The sound unit made for "audio" units.
 */
public class AudioView extends AudioComponent {
    public AudioView(Context context) {
        super(context);
    }
}
