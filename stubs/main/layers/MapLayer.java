// Stands in for the map library's tile layer: an image cut into tiles on disk, covering geographic bounds.
package layers;

import java.io.File;

import geo.GeoBounds;

/** A layer whose tiles are the files {@code <folder>/<level>/<x>/<y>.png} of a slippy-map pyramid. */
public final class MapLayer {
    public GeoBounds bounds;
    public final File folder;
    public final int maxLevel;

    public MapLayer(File folder, int maxLevel, GeoBounds bounds) {
        this.folder = folder;
        this.maxLevel = maxLevel;
        this.bounds = bounds;
    }

    /** The tile file, or null when the level is beyond the layer's pyramid. */
    public File tileFile(int level, int x, int y) {
        if (level > maxLevel) {
            return null;
        }
        return new File(folder, level + "/" + x + "/" + y + ".png");
    }
}
