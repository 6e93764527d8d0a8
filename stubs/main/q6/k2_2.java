// Stand-in for the Play services flag value supplier.
package q6;

public interface k2_2 {
    Object a();
}
