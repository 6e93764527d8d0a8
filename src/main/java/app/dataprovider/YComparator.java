package app.dataprovider;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Orders [name, [x, y]] marker pairs by ascending y, comparing the values as floats; equal y
 * returns zero and leaves their order to the sort.
 */
public final class YComparator implements Comparator {
    @Override
    public int compare(Object l, Object r) {
        float y1 = ((Number) ((ArrayList) ((ArrayList) l).get(1)).get(1)).floatValue();
        float y2 = ((Number) ((ArrayList) ((ArrayList) r).get(1)).get(1)).floatValue();
        return y1 < y2 ? -1 : (y1 > y2 ? 1 : 0);
    }
}
