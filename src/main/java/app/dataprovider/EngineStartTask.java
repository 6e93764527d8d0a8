package app.dataprovider;

/**
 * Starts the map of an HD image unit: applies the zoom limits, then shows the default marker, or
 * the whole image when there is none.
 */
public final class EngineStartTask implements Runnable {
    public final MapWidget owner;

    public EngineStartTask(MapWidget owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.mapEngine == null) {
            return;
        }
        owner.mapEngine.setMinZoomLevel(owner.minZoom.floatValue());
        owner.mapEngine.setMaxZoomLevel(owner.maxZoom.floatValue());
        if (owner.defaultMarker != null) {
            new TriggerMarkerTask(owner, owner.defaultMarker).run();
        } else {
            owner.mapEngine.zoomToBounds(owner.viewport.bounds, false, true, false);
        }
    }
}
