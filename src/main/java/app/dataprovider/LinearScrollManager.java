/*
 * The LinearLayoutManager counterpart of FlexboxScrollManager: e and f return true only when the
 * superclass allows it and the container's isUserScroll is true.
 */
package app.dataprovider;

import androidx.recyclerview.widget.LinearLayoutManager;

public final class LinearScrollManager extends LinearLayoutManager {
    public final RecyclerSetupTask task;

    public LinearScrollManager(RecyclerSetupTask task,int orientation) {
        super(orientation);
        this.task = task;
    }

    @Override
    public final boolean e() {
        return super.e() && task.flexContainerView.isUserScroll;
    }

    @Override
    public final boolean f() {
        return super.f() && task.flexContainerView.isUserScroll;
    }
}
