/*
 * Failure callback for a group's combined child load: it rejects the container's token at its
 * current render mode and ignores the failure details.
 */
package app.dataprovider;

import outcome.LoadFailure;
import promise.FailureListener;

public final class ChildLoadFailureHandler implements FailureListener {
    public final GroupContainer container;

    @Override
    public final void onFailure(Object failureObject) {
        LoadFailure loadFailure = (LoadFailure) failureObject;
        this.container.dispatchLoad(false, this.container.renderMode);
    }

    public ChildLoadFailureHandler(GroupContainer groupContainer) {
        container = groupContainer;
    }
}
