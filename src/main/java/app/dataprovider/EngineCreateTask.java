package app.dataprovider;

import android.widget.FrameLayout;

import java.io.File;
import java.util.Map;

import geo.GeoBounds;
import layers.MapLayer;
import mapview.MapCanvas;
import util.PathUtils;

/**
 * Builds the map engine of an HD image unit: a layer of the tiles under the unit's
 * {@code source.uri} ({@code <level>/<x>/<y>.png}, levels 0 to {@code source.maxLevel}), covering
 * the unit's bounds or the whole map, shown by a MapCanvas filling the unit.
 */
public final class EngineCreateTask implements Runnable {
    public final MapWidget owner;

    public EngineCreateTask(MapWidget owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.mapEngine != null) {
            return;
        }
        Object source = owner.data != null ? owner.data.get("source") : null;
        Map tiles = source instanceof Map ? (Map) source : null;
        String uri = tiles != null && tiles.get("uri") instanceof String ? (String) tiles.get("uri") : "";
        int maxLevel = tiles != null && tiles.get("maxLevel") instanceof Number ? ((Number) tiles.get("maxLevel")).intValue() : 0;
        GeoBounds bounds = owner.layerBounds != null ? owner.layerBounds : new GeoBounds(85.05112878, 180, -85.05112878, -180);
        owner.viewport = new MapLayer(new File(PathUtils.toLocalPath(uri)), maxLevel, bounds);
        final MapCanvas canvas = new MapCanvas(owner.getContext(), owner.viewport);
        canvas.interactive = owner.getUserInteraction();
        canvas.onMove = new Runnable() {
            @Override
            public void run() {
                owner.syncToPlayback(false, false);
            }
        };
        owner.mapEngine = canvas;
        owner.addView(canvas, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
}
