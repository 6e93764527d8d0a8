// Stand-in for the socket library's data sink.
package m9;

public interface r_2 {
    /** Sets the callback run when the sink can take data. */
    void e(z_2 callback);

    /** Writes what the sink can take of the data. */
    void b(o_2 data);
}
