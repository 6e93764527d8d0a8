package app.dataprovider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;

/**
 * MarkerNameComparator — orders [key, marker map] pairs by the "name" entry of their marker maps.
 */
public final class MarkerNameComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        ArrayList<Object> pairA = (ArrayList<Object>) a;
        ArrayList<Object> pairB = (ArrayList<Object>) b;
        Map mapA = (Map) pairA.get(1);
        Map mapB = (Map) pairB.get(1);
        String nameA = (String) mapA.get("name");
        String nameB = (String) mapB.get("name");
        // Both marker maps need a non-null String "name", or the cast or compareTo throws.
        return nameA.compareTo(nameB);
    }
}
