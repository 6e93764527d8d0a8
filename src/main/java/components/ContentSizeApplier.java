package components;

import java.util.ArrayList;

import app.dataprovider.ScrollContainer;

/**
 * Gives a scroll container its new content size once the content size animation ends.
 */
public final class ContentSizeApplier implements Runnable {
    public final ScrollContainer container;
    public final ArrayList size;

    public ContentSizeApplier(ScrollContainer container, ArrayList size) {
        this.container = container;
        this.size = size;
    }

    @Override
    public void run() {
        container.setContentSize(size);
    }
}
