package app.dataprovider;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ScrollView;

/**
 * A paging layout unit: shows one page of its pager at a time and lets the user page when user
 * scrolling is on.
 */
public class SceneLayout extends SceneNode {
    public o1.b_2 pager = null;
    public o1.b_2 viewPager = null;
    public boolean isUserScroll = true;

    public SceneLayout(Context context) {
        super(context);
    }

    public void setIsUserScroll(Boolean isUserScroll) {
        this.isUserScroll = isUserScroll == null || isUserScroll;
    }

    public void setDefaultIndex(Number index) {
        setValue(index.intValue(), false);
    }

    /**
     * Shows the page at the index, sliding to it when animated.
     */
    public void setValue(int index, boolean animated) {
        o1.b_2 target = pager != null ? pager : viewPager;
        if (target != null) {
            target.v(index, 0, animated, false);
        }
    }

    /**
     * A page cell; the pager pages over it unless its touch or its interception is off.
     */
    public static class SceneCell extends FrameLayout {
        public boolean touchEnabled = true;
        public boolean interceptEnabled = true;

        public SceneCell(Context context) {
            super(context);
        }
    }

    /**
     * A page cell that scrolls its content.
     */
    public static class ScrollableCell extends ScrollView {
        public boolean touchEnabled = true;
        public boolean interceptEnabled = true;

        public ScrollableCell(Context context) {
            super(context);
        }
    }
}
