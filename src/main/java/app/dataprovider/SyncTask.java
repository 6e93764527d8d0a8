package app.dataprovider;

/** Reports an HD image unit's pan and zoom once it is loaded. */
public final class SyncTask implements Runnable {
    public final MapWidget owner;

    public SyncTask(MapWidget owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.syncToPlayback(false, true);
    }
}
