// Stand-in for androidx DrawerLayout: a FrameLayout whose child with layout_gravity start is the drawer, shown over
// the content when open; the calls the app makes (o = is open, t = open, d = close, a = add listener).
package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** A layout with a drawer that opens over the content. */
public class DrawerLayout extends FrameLayout {

    /** Told when the drawer opens (a) and closes (d). */
    public interface DrawerListener {
        void a();

        void d();
    }

    private final List<DrawerListener> listeners = new ArrayList<>();

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View drawer = drawer();
        if (drawer != null) {
            drawer.setVisibility(GONE);
        }
    }

    private View drawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int gravity = Gravity.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity, getLayoutDirection());
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                return child;
            }
        }
        return null;
    }

    /** Whether the drawer is open. */
    public boolean o() {
        View drawer = drawer();
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    /** Opens the drawer. */
    public void t() {
        View drawer = drawer();
        if (drawer != null && !o()) {
            drawer.setVisibility(VISIBLE);
            drawer.bringToFront();
            for (DrawerListener listener : listeners) {
                listener.a();
            }
        }
    }

    /** Closes the drawer. */
    public void d() {
        if (o()) {
            drawer().setVisibility(GONE);
            for (DrawerListener listener : listeners) {
                listener.d();
            }
        }
    }

    public void a(DrawerListener listener) {
        listeners.add(listener);
    }
}
