// Stand-in for the promise library's done callback.
package aj;

public interface c_2 {
    void a(Object result);
}
