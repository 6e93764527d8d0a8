// Stand-in for the promise library's promise.
package aj;

public interface b_2 {
    /** Adds a callback run with the result once resolved (done). */
    b_2 a(c_2 callback);
}
