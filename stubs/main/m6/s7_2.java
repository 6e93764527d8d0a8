package m6;

/** Stands in for the Play services measurement flag holder; its supplier is set by whoever owns the flags. */
public final class s7_2 {
    public static q6.k2_2 i;

    private s7_2() {
    }
}
