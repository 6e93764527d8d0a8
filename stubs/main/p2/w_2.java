package p2;

/** Stands in for the image library's decoded resource interface. */
public interface w_2 {
}
