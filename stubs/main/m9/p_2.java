package m9;

/** Stands in for the socket library's data emitter. */
public interface p_2 {
    /** Whether the emitter is paused. */
    boolean i();

    /** The current data handler. */
    n9.c_2 k();
}
