// Stand-in for androidx.appcompat.app.AppCompatActivity: an activity with a fragment manager.
// Minified member names are the ones the app calls.
package e;

import android.app.Activity;

import androidx.fragment.app.g0_2;

/**
 * Activity that hands out a fragment manager.
 */
public class j_2 extends Activity {
    private g0_2 fragmentManager;

    /** The fragment manager. */
    public g0_2 C() {
        if (fragmentManager == null) {
            fragmentManager = new g0_2();
        }
        return fragmentManager;
    }
}
