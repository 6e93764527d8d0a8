package t8;

/** Stands in for the Firebase component factory interface. */
public interface d_2 {
    Object e(q container);
}
