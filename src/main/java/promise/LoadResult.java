package promise;

/**
 * The outcome of a unit load that may still be pending; every load token is one.
 */
public interface LoadResult {
}
