/*
 * Checks the comparators that order markers, given as [name, [x, y]] lists, and that order mixed
 * numeric values.
 */
package app.dataprovider;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class MarkerOrderTest {

    private static List<Object> marker(String name, double x, double y) {
        return new ArrayList<>(Arrays.asList(name, new ArrayList<>(Arrays.asList(x, y))));
    }

    @Test
    public void markersSortByXThenY() {
        List<Object> markers = new ArrayList<>(Arrays.asList(
                marker("c", 2, 1), marker("b", 1, 5), marker("a", 1, 2)));
        // Sorts by x first, and y breaks ties: a (1,2) comes before b (1,5), since both have x 1,
        // and c (2,1) comes last.
        markers.sort(new XYComparator());
        assertEquals("a", ((List<?>) markers.get(0)).get(0));
        assertEquals("b", ((List<?>) markers.get(1)).get(0));
        assertEquals("c", ((List<?>) markers.get(2)).get(0));
    }

    @Test
    public void numericValuesCompareByValueWithNonNumbersFirst() {
        NumericComparator comparator = new NumericComparator();
        // The string 10 compares as the number 10, above 9; null and a plain Object are
        // non-numbers, which sort first and are equal to each other.
        assertEquals(1, Integer.signum(comparator.compare("10", 9)));
        assertEquals(-1, comparator.compare(null, 3));
        assertEquals(1, comparator.compare(3, "x".length() > 0 ? new Object() : null));
        assertEquals(0, comparator.compare(null, new Object()));
    }
}
