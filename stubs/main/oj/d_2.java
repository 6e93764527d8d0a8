// Stand-in for a library's one-argument function interface.
package oj;

public interface d_2 {
    Object g(Object value);
}
