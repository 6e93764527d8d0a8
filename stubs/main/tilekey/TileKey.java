// Stands in for the map library's tile identifier.
package tilekey;

/** One tile of one layer: level, column and row. */
public final class TileKey {
    public final int level;
    public final int x;
    public final int y;
    public final String key;

    public TileKey(int level, int x, int y, String key) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.key = key;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof TileKey)) {
            return false;
        }
        TileKey tile = (TileKey) other;
        return tile.level == level && tile.x == x && tile.y == y && tile.key.equals(key);
    }

    @Override
    public int hashCode() {
        return ((key.hashCode() * 31 + level) * 31 + x) * 31 + y;
    }

    @Override
    public String toString() {
        return key + "/" + level + "/" + x + "/" + y;
    }
}
