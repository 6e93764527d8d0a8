// Stand-in for the image library's decoded resource interface.
package p2;

public interface w_2 {
}
