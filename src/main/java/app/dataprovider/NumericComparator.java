package app.dataprovider;

import java.util.Comparator;

/**
 * Compares numbers and numeric strings by value; a non-numeric first value sorts
 * before, a non-numeric second value after, and two non-numeric values are equal.
 */
public final class NumericComparator implements Comparator<Object> {

    @Override
    public final int compare(Object numberObject1, Object numberObject2) {
        double value1;
        double value2;
        // Strings are parsed as doubles. A non-numeric string throws NumberFormatException.
        if (numberObject1 instanceof String) {
            value1 = Double.parseDouble((String) numberObject1);
        } else {
            if (!(numberObject1 instanceof Number)) {
                return numberObject2 instanceof String || numberObject2 instanceof Number ? -1 : 0;
            }
            value1 = ((Number) numberObject1).doubleValue();
        }
        if (numberObject2 instanceof String) {
            value2 = Double.parseDouble((String) numberObject2);
        } else {
            if (!(numberObject2 instanceof Number)) {
                return 1;
            }
            value2 = ((Number) numberObject2).doubleValue();
        }
        // Double.compare puts NaN above every number and -0.0 below 0.0.
        return Double.compare(value1, value2);
    }
}
