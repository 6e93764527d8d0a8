package sync;

/**
 * A unit whose playback state can be synchronised: it reports its progress through its syncer
 * and takes a progress value set from outside.
 */
public interface SyncTarget {
    PlaybackSyncer getSyncable();

    void setPropertyValue(String key, float percent, boolean animated);

    boolean syncToPlayback(boolean trigger, boolean force);
}
