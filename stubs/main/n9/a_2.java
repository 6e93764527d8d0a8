package n9;

/** Stands in for the socket library's completion callback. */
public interface a_2 {
    void a(Exception error);
}
