package m6;

/** Stands in for a Play services measurement flag value. */
public interface v7_2 {
    long s();
}
