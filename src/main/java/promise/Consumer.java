package promise;

/**
 * Receives the value a load resolved with.
 */
public interface Consumer {
    void accept(Object value);
}
