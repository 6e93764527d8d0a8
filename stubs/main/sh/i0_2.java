// Stand-in for the coroutine dispatchers holder; the default dispatcher is set by the coroutine
// runtime.
package sh;

public final class i0_2 {
    public static xh.c_2 a;

    private i0_2() {
    }
}
