package t8;

/** Stands in for the Firebase component container: hands out a component by its class. */
public interface q {
    <T> T a(Class<T> type);
}
