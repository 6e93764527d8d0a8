package app.dataprovider;

import java.util.Comparator;

public final class ZIndexComparator implements Comparator {
    @Override
    public final int compare(Object it1, Object it2) {
        BlindableView item1 = (BlindableView)it1;
        BlindableView item2 = (BlindableView) it2;
        return item1.getZindex() - item2.getZindex();
    }
}
