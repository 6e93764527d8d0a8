/*
 * Holds one shared one-element int array whose only entry is -1.
 */
package app.tiles;

public final class TileSentinel {

    public static final int[] sentinel = { -1 };

}
