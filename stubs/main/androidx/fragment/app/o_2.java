// Stand-in for androidx's Fragment (minified o_2): a piece of screen that makes its own view.
package androidx.fragment.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A fragment. */
public class o_2 {
    /** The activity the fragment is in. */
    public Activity activity;

    /** Makes the fragment's view. */
    public View B(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** The fragment's view goes away. */
    public void D() {
    }
}
