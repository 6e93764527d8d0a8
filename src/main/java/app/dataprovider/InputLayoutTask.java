/*
 * Builds a DocumentView for its WebContentView owner and adds it as a child, sized from the
 * owner's width and height entries when sizeData is present, otherwise filling the parent.
 */
package app.dataprovider;

import android.widget.FrameLayout;

import document.DocumentView;

public final class InputLayoutTask implements Runnable {

    public final WebContentView owner;

    public InputLayoutTask(WebContentView webContentView) {
        super();
        this.owner = webContentView;
    }

    @Override
    public void run() {

        owner.loader = new DocumentView(owner.getContext());
        // When sizeData exists, both width and height must be numeric entries, since each is cast
        // and unboxed directly.
        android.widget.FrameLayout.LayoutParams layoutParams = owner.sizeData != null ?
                new android.widget.FrameLayout.LayoutParams(
                        ((Number)owner.sizeData.get("width")).intValue(),
                        ((Number)owner.sizeData.get("height")).intValue())
                : new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The new view is also kept in owner.loader.
        owner.addView(owner.loader, layoutParams);
    }
}
