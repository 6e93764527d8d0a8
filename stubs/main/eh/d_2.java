package eh;

/** Stands in for the coroutine stack frame: the frame that called this one. */
public interface d_2 {
    d_2 b();
}
