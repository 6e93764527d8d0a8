package app.dataprovider;

import java.util.Comparator;

public final class NumberComparator implements Comparator {

  @Override
  public final int compare(Object paramObject1, Object paramObject2) {
    Number localNumber1 = (Number)paramObject1;
    Number localNumber2 = (Number)paramObject2;
    // Comparing double values orders mixed Integer, Long and Double keys numerically.
    return Double.compare(localNumber1.doubleValue(), localNumber2.doubleValue());
  }
}
