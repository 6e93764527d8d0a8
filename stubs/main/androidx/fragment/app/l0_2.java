// Stand-in for androidx.fragment.app.FragmentStateManager: holds an added fragment and saves its
// view state. Minified member names are the ones the app calls.
package androidx.fragment.app;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;

/**
 * State of one added fragment.
 */
public class l0_2 {
    static final String VIEW_STATE = "android:view_state";

    /** The fragment. */
    public final o_2 c;

    l0_2(o_2 fragment) {
        c = fragment;
    }

    /** Saves the fragment's view state. */
    public Bundle o() {
        Bundle bundle = new Bundle();
        if (c.view != null) {
            SparseArray<Parcelable> viewState = new SparseArray<>();
            c.view.saveHierarchyState(viewState);
            bundle.putSparseParcelableArray(VIEW_STATE, viewState);
        }
        return bundle;
    }
}
