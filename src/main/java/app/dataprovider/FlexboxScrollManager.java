/*
 * A FlexboxLayoutManager that ties its e and f checks to the owning container. Both return true
 * only when the superclass returns true and flexContainerView.isUserScroll is true.
 */
package app.dataprovider;

import android.content.Context;

import com.google.android.flexbox.FlexboxLayoutManager;

public final class FlexboxScrollManager extends FlexboxLayoutManager {
    public final RecyclerSetupTask task;
    public FlexboxScrollManager(RecyclerSetupTask task,Context context) {
        super(context);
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
