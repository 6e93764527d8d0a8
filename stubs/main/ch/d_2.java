// Stand-in for the coroutine continuation interface.
package ch;

public interface d_2 {
}
