/*
 * Success callback for a group's combined child load: it resolves the container's token at its
 * current render mode and ignores the result value.
 */
package app.dataprovider;

import outcome.LoadSuccess;
import promise.Consumer;

public final class ChildLoadSuccessHandler implements Consumer {
    public final GroupContainer container;

    @Override
    public final void accept(Object loadSuccessObject) {
        LoadSuccess loadSuccess = (LoadSuccess) loadSuccessObject;
        this.container.dispatchLoad(true, this.container.renderMode);
    }

    public ChildLoadSuccessHandler(GroupContainer groupContainer) {
        container = groupContainer;
    }
}
