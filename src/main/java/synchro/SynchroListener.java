package synchro;

import sync.PlaybackSyncer;

/**
 * The unit that synchronises the progress of other units; its syncer holds the properties the
 * script wants synchronised.
 */
public interface SynchroListener {
    PlaybackSyncer getSyncable();

    void sendSynchronizationStatus(Boolean enabled, Boolean notify);
}
