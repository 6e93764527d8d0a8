// Stand-in for the socket library's data emitter.
package m9;

public interface p_2 {
    /** Whether the emitter is paused. */
    boolean i();

    /** The current data handler. */
    n9.c_2 k();
}
