// Stand-in for a Play services measurement flag value.
package m6;

public interface v7_2 {
    long s();
}
