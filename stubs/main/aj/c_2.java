package aj;

/** Stands in for the promise library's done callback. */
public interface c_2 {
    void a(Object result);
}
