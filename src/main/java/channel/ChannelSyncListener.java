package channel;

/** Waits for a channel sync started by the launcher. */
public interface ChannelSyncListener {
}
