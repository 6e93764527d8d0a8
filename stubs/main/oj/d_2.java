package oj;

/** Stands in for a library's one-argument function interface. */
public interface d_2 {
    Object g(Object value);
}
