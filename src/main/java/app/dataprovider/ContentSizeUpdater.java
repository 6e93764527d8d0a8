/*
 * Runnable that sets a scroll container's content size to a [width, height] list made of the
 * larger of its two widths and the larger of its two heights.
 */
package app.dataprovider;

import java.util.ArrayList;

public final class ContentSizeUpdater implements Runnable {
    public final ScrollContainer container;
    public final int firstWidth;
    public final int secondWidth;
    public final int firstHeight;
    public final int secondHeight;

    public ContentSizeUpdater(ScrollContainer scrollContainer, int firstWidth, int secondWidth, int firstHeight, int secondHeight) {
        this.container = scrollContainer;
        this.firstWidth = firstWidth;
        this.secondWidth = secondWidth;
        this.firstHeight = firstHeight;
        this.secondHeight = secondHeight;
    }

    @Override
    public final void run() {
        ArrayList size = new ArrayList<>();
        // Widths 300 and 480 with heights 900 and 600 give [480, 900].
        size.add(Integer.valueOf(Math.max(firstWidth, secondWidth)));
        size.add(Integer.valueOf(Math.max(firstHeight, secondHeight)));
        container.setContentSize(size);
    }
}
