package promise;

/**
 * Receives the reason a load was rejected with.
 */
public interface FailureListener {
    void onFailure(Object reason);
}
