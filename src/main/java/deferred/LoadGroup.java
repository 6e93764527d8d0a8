package deferred;

import promise.Consumer;
import promise.FailureListener;
import promise.LoadResult;

/**
 * A load that settles once, either resolved or rejected, and tells its listeners.
 */
public interface LoadGroup extends LoadResult {
    boolean isPending();

    LoadGroup done(Consumer consumer);

    LoadGroup fail(FailureListener listener);
}
