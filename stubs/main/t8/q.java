// Stand-in for the Firebase component container: hands out a component by its class.
package t8;

public interface q {
    <T> T a(Class<T> type);
}
