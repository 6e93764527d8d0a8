// Stand-in for androidx.fragment.app.FragmentStatePagerAdapter: makes a pager's fragment pages,
// restoring the state saved when a page was dropped. Minified member names are the ones the app
// calls.
package androidx.fragment.app;

import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter of fragments whose state is kept when they leave.
 */
public abstract class m0_2 {
    /** The fragment manager. */
    public final f0_2 c;
    /** The open transaction. */
    public a_2 e;
    /** Saved states by position. */
    public ArrayList<o_2.f_2> f = new ArrayList<>();
    /** Fragments by position. */
    public ArrayList<o_2> g = new ArrayList<>();
    /** The primary fragment. */
    public o_2 h;

    public m0_2(g0_2 fragmentManager) {
        c = fragmentManager;
    }

    /** Page count. */
    public abstract int c();

    /** Destroys the page at the position. */
    public abstract void a(ViewGroup container, int position, Object object);

    /** Makes the fragment of a page. */
    public abstract o_2 getItem(int position);

    public Object instantiateItem(ViewGroup container, int position) {
        if (g.size() > position && g.get(position) != null) {
            return g.get(position);
        }
        if (e == null) {
            e = new a_2(c);
        }
        o_2 fragment = getItem(position);
        if (f.size() > position && f.get(position) != null) {
            fragment.savedState = f.get(position).state;
        }
        while (g.size() <= position) {
            g.add(null);
        }
        g.set(position, fragment);
        e.add(container, fragment);
        return fragment;
    }

    public void setPrimaryItem(o_2 fragment) {
        h = fragment;
    }

    public void finishUpdate() {
        if (e != null) {
            e.commit();
            e = null;
        }
    }
}
