/*
 * Orders Number values by their double value, so Integer, Long and Double keys compare together.
 */
package app.dataprovider;

import java.util.Comparator;

public final class NumberComparator implements Comparator {

  @Override
  public final int compare(Object a, Object b) {
    Number numberA = (Number)a;
    Number numberB = (Number)b;
    return Double.compare(numberA.doubleValue(), numberB.doubleValue());
  }
}
