// Robolectric's MediaPlayer shadow with a phone's position during a seek: the player answers the position it was
// sent to at once, where Robolectric answers the old one until the seek completes on the looper. Registered in
// robolectric.properties.
package start;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {
    @Override
    public int getCurrentPositionRaw() {
        return getPendingSeek() >= 0 ? getPendingSeek() : super.getCurrentPositionRaw();
    }
}
