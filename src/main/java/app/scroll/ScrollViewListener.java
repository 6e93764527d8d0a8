package app.scroll;

import android.widget.FrameLayout;

/**
 * Told by the observable scroll views when they scroll and asked where a fling should stop.
 */
public interface ScrollViewListener {
    void onScrollChanged(FrameLayout sender, int x, int y);

    boolean scrollToOffset(int x, int y);
}
