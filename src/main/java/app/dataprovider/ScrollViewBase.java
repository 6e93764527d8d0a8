package app.dataprovider;

import android.content.Context;

import java.util.Map;

import sync.PlaybackSyncer;
import sync.SyncTarget;

/**
 * The base of the scrolling units: a container whose scroll position is synchronised through its
 * syncer. Subclasses recompute their offsets when the size changes and their markers when new
 * markers are set.
 */
public class ScrollViewBase extends GroupContainer implements SyncTarget {
    public PlaybackSyncer syncable = null;

    public ScrollViewBase(Context context) {
        super(context);
    }

    @Override
    public PlaybackSyncer getSyncable() {
        if (syncable == null) {
            syncable = new PlaybackSyncer(this);
        }
        return syncable;
    }

    @Override
    public void setPropertyValue(String key, float percent, boolean animated) {
        getSyncable().externalChange = true;
    }

    @Override
    public boolean syncToPlayback(boolean trigger, boolean force) {
        return false;
    }

    public void refreshOffsets() {
    }

    public void updateMarkers() {
    }

    @Override
    public void setMarkers(Map<String, Object> markers) {
        super.setMarkers(markers);
        updateMarkers();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        refreshOffsets();
    }
}
