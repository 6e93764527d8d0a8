// Stand-in for the coroutine stack frame: the frame that called this one.
package eh;

public interface d_2 {
    d_2 b();
}
