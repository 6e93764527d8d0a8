package q6;

/** Stands in for the Play services flag value supplier. */
public interface k2_2 {
    Object a();
}
