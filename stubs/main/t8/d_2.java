// Stand-in for the Firebase component factory interface.
package t8;

public interface d_2 {
    Object e(q container);
}
