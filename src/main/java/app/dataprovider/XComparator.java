package app.dataprovider;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Orders [name, [x, y]] marker pairs by ascending x, comparing the values as floats so that mixed
 * number types compare by value.
 */
public final class XComparator implements Comparator {
    @Override
    public int compare(Object l, Object r) {
        float x1 = ((Number) ((ArrayList) ((ArrayList) l).get(1)).get(0)).floatValue();
        float x2 = ((Number) ((ArrayList) ((ArrayList) r).get(1)).get(0)).floatValue();
        return x1 < x2 ? -1 : (x1 > x2 ? 1 : 0);
    }
}
