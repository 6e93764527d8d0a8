/*
 * Feeds RecyclerView scroll events back to the owning FlexContainerView, which it reaches through
 * the setup task.
 */
package app.dataprovider;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollListener extends RecyclerView.OnScrollListener {
    public final RecyclerSetupTask task;
    @Override
    public final void a(RecyclerView view, int state) {
        // State 0 clears the external-change flag that setPropertyValue sets.
        if (state == 0) {
            task.flexContainerView.getSyncable().externalChange = false;
        }
    }

    @Override
    public final void b(RecyclerView view, int dx, int dy) {
        // Deltas accumulate: dx 30 then -10 gives totalScrollX 20. Each scroll is reported to the
        // syncer with animated true and safe false.
        task.flexContainerView.totalScrollX += dx;
        task.flexContainerView.totalScrollY += dy;
        task.flexContainerView.scrollX = task.flexContainerView.totalScrollX;
        task.flexContainerView.scrollY = task.flexContainerView.totalScrollY;
        task.flexContainerView.syncToPlayback(true, false);
    }

    public ScrollListener(RecyclerSetupTask task) {
        this.task = task;
    }
}
