// Stand-in for androidx.fragment.app.BackStackRecord: a fragment transaction that adds fragment views
// to a container and removes them when committed. Minified member names are the ones the app calls.
package androidx.fragment.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A fragment transaction.
 */
public class a_2 {
    private final f0_2 manager;
    private final ArrayList<Object[]> operations = new ArrayList<>();

    public a_2(f0_2 manager) {
        this.manager = manager;
    }

    public void add(ViewGroup container, o_2 fragment) {
        operations.add(new Object[] {container, fragment});
    }

    /** Removes the fragment. */
    public void h(o_2 fragment) {
        operations.add(new Object[] {null, fragment});
    }

    /**
     * The library's commit returns an id, runs later on the main thread and throws if called
     * twice; the stub applies operations at once and clears them, so it can commit again.
     */
    public void commit() {
        for (Object[] operation : operations) {
            ViewGroup container = (ViewGroup) operation[0];
            o_2 fragment = (o_2) operation[1];
            if (container != null) {
                manager.c.b.put(fragment.m, new l0_2(fragment));
                fragment.h = 7;
                fragment.view = fragment.B(LayoutInflater.from(container.getContext()), container, fragment.savedState);
                if (fragment.view != null) {
                    if (fragment.view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) fragment.view.getParent()).removeView(fragment.view);
                    }
                    container.addView(fragment.view);
                    if (fragment.savedState != null && fragment.savedState.getSparseParcelableArray(l0_2.VIEW_STATE) != null) {
                        fragment.view.restoreHierarchyState(fragment.savedState.getSparseParcelableArray(l0_2.VIEW_STATE));
                    }
                }
            } else if (fragment.h > -1) {
                View view = fragment.view;
                fragment.D();
                if (view != null && view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                fragment.view = null;
                fragment.h = -1;
                manager.c.b.remove(fragment.m);
            }
        }
        operations.clear();
    }
}
