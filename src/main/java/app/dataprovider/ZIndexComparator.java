package app.dataprovider;

import java.util.Comparator;

public final class ZIndexComparator implements Comparator {
    @Override
    public final int compare(Object it1, Object it2) {
        SceneNode item1 = (SceneNode)it1;
        SceneNode item2 = (SceneNode) it2;
        return item1.getZindex() - item2.getZindex();
    }
}
