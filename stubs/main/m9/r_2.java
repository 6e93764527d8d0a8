package m9;

/** Stands in for the socket library's data sink. */
public interface r_2 {
    /** Sets the callback run when the sink can take data. */
    void e(z_2 callback);

    /** Writes what the sink can take of the data. */
    void b(o_2 data);
}
