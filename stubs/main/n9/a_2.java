// Stand-in for the socket library's completion callback.
package n9;

public interface a_2 {
    void a(Exception error);
}
