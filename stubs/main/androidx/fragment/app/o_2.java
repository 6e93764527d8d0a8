// Stand-in for androidx.fragment.app.Fragment: a page whose view is made by B and dropped by D.
// Minified member names are the ones the app calls.
package androidx.fragment.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.UUID;

/**
 * A fragment of an activity's screen.
 */
public class o_2 {
    /** The activity the fragment is in. */
    public Activity activity;
    /** Unique id. */
    public String m = UUID.randomUUID().toString();
    /** State: -1 not added, 7 resumed. */
    public int h = -1;
    /** Whether the super call ran. */
    public boolean K;
    View view;
    Bundle savedState;

    /** Whether the fragment is added. */
    public boolean r() {
        return h > -1;
    }

    public View getView() {
        return view;
    }

    /** Creates the view. */
    public View B(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** The view is destroyed. */
    public void D() {
        K = true;
    }

    /** A fragment's saved state. */
    public static class f_2 {
        final Bundle state;

        public f_2(Bundle state) {
            this.state = state;
        }
    }
}
