// Stands in for the map library's tile arithmetic.
package mathutil;

/** Integer helpers for tile indices. */
public final class TileMath {
    private TileMath() {
    }

    /** value modulo modulus, never negative: wrap(-1, 4) is 3. */
    public static int wrap(int value, int modulus) {
        int result = value % modulus;
        return result < 0 ? result + modulus : result;
    }
}
