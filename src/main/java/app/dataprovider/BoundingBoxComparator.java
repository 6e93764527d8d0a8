/*
 * Orders DragDropSource objects by how close their bounding-box area is to targetArea, so a sort
 * puts the best size match first. When two areas are equally close, the tie goes to the larger
 * area of the rectangle that androidx.appcompat.widget.n.d returns for the anchor's box and the
 * candidate's box.
 */
package app.dataprovider;

import android.graphics.Rect;

import java.util.Comparator;

public final class BoundingBoxComparator implements Comparator {
    public final DragDropSource anchor;
    public final int targetArea;

    public BoundingBoxComparator(DragDropSource anchor, int targetArea) {
        this.anchor = anchor;
        this.targetArea = targetArea;
    }

    @Override
    public final int compare(Object a, Object b) {
        DragDropSource viewA = (DragDropSource)a;
        DragDropSource viewB = (DragDropSource)b;

        Rect boundsA = viewA.getBoundingBox();
        Rect boundsB = viewB.getBoundingBox();

        // Example: with targetArea 100, a 10x12 box gives |100 - 120| = 20 and a 9x9 box gives
        // |100 - 81| = 19, so the 9x9 box sorts first.
        int diffA = Math.abs(targetArea - boundsA.width() * boundsA.height());
        int diffB = Math.abs(targetArea - boundsB.width() * boundsB.height());

        if (diffA < diffB) {
            return -1;
        } else if (diffA > diffB) {
            return 1;
        }

        Rect anchorBounds = this.anchor.getBoundingBox();

        Rect intersectA = androidx.appcompat.widget.n.d(anchorBounds, boundsA);
        Rect intersectB = androidx.appcompat.widget.n.d(anchorBounds, boundsB);

        if (intersectA.width() * intersectA.height() > intersectB.width() * intersectB.height()) {
            return -1;
        }

        return intersectA.width() * intersectA.height() == intersectB.width() * intersectB.height() ? 0 : 1;
    }
}
