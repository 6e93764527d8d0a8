// Stand-in for the Play services measurement flag holder; its supplier is set by whoever owns the
// flags.
package m6;

public final class s7_2 {
    public static q6.k2_2 i;

    private s7_2() {
    }
}
