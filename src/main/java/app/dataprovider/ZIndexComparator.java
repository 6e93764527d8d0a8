/*
 * Sorts SceneNodes by ascending z-index: 3 against 5 returns -2, so the lower index comes first.
 */
package app.dataprovider;

import java.util.Comparator;

public final class ZIndexComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        SceneNode nodeA = (SceneNode)a;
        SceneNode nodeB = (SceneNode) b;
        return nodeA.getZindex() - nodeB.getZindex();
    }
}
