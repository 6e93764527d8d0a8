// Stand-in for appcompat's ActionBarDrawerToggle (minified e.c_2): the toolbar's navigation button opens and closes
// the drawer, with the fields and calls the app uses.
package e;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/** Ties a drawer to the toolbar's navigation button. */
public class c_2 implements DrawerLayout.DrawerListener {
    /** The toolbar side: its navigation icon and description. */
    public final Indicator a;
    public final DrawerLayout b;
    /** The drawer indicator. */
    public Drawable c;
    /** The icon shown when the drawer indicator is off. */
    public Drawable e_4;
    /** Whether the drawer indicator is on. */
    public boolean f = true;
    /** Descriptions (string ids, 0 = none) for the open and the closed drawer. */
    public int g;
    public int h;
    /** What the navigation button does when the drawer indicator is off. */
    public View.OnClickListener i;

    public c_2(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        a = new Indicator(toolbar);
        b = drawerLayout;
        c = a.d();
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(view -> {
                if (f) {
                    if (b.o()) {
                        b.d();
                    } else {
                        b.t();
                    }
                } else if (i != null) {
                    i.onClick(view);
                }
            });
        }
    }

    /** Shows the drawable as the navigation icon. */
    public void e(Drawable drawable, int description) {
        a.show(drawable);
        a.e(description);
    }

    /** Moves the indicator (0 closed, 1 open). */
    public void f(float position) {
        if (c != null) {
            c.setLevel((int) (position * 10000));
        }
    }

    @Override
    public void a() {
        f(1);
        if (f) {
            a.e(h);
        }
    }

    @Override
    public void d() {
        f(0);
        if (f) {
            a.e(g);
        }
    }

    /** The toolbar's navigation button. */
    public static class Indicator {
        private final Toolbar toolbar;

        Indicator(Toolbar toolbar) {
            this.toolbar = toolbar;
        }

        /** The current navigation icon. */
        public Drawable d() {
            return toolbar == null ? null : toolbar.getNavigationIcon();
        }

        /** Sets the navigation description. */
        public void e(int description) {
            if (toolbar != null && description != 0) {
                toolbar.setNavigationContentDescription(description);
            }
        }

        void show(Drawable drawable) {
            if (toolbar != null) {
                toolbar.setNavigationIcon(drawable);
            }
        }
    }
}
