package app.dataprovider;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Orders [name, [x, y]] marker pairs by ascending x and breaks ties by y, so markers that share an
 * x stay in vertical order for setPropertyValue's rank lookup.
 */
public final class XYComparator implements Comparator {
    @Override
    public int compare(Object l, Object r) {
        float x1 = ((Number) ((ArrayList) ((ArrayList) l).get(1)).get(0)).floatValue();
        float x2 = ((Number) ((ArrayList) ((ArrayList) r).get(1)).get(0)).floatValue();
        float y1 = ((Number) ((ArrayList) ((ArrayList) l).get(1)).get(1)).floatValue();
        float y2 = ((Number) ((ArrayList) ((ArrayList) r).get(1)).get(1)).floatValue();
        return x1 < x2 ? -1 : (x1 > x2 ? 1 : (y1 < y2 ? -1 : (y1 > y2 ? 1 : 0)));
    }
}
