// Stand-in for the socket library's data callback.
package n9;

public interface c_2 {
    void e(m9.p_2 emitter, m9.o_2 data);
}
