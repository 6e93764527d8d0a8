// Stand-in for the animation library's value parser interface.
package d2;

public interface b0_2 {
    Object d(e2.c_2 reader, float scale);
}
