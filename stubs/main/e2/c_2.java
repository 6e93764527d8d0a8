// Stand-in for the animation library's JSON reader.
package e2;

public interface c_2 {
    /** The kind of the next token (1 = array start). */
    int V();

    /** Begins an array. */
    void a();

    double O();

    boolean C();

    /** Skips the next value. */
    void h0();

    /** Ends an array. */
    void m();
}
