package ch;

/** Stands in for the coroutine continuation interface. */
public interface d_2 {
}
