// Stand-in for appcompat's AppCompatActivity (minified e.j_2): a platform Activity with the calls the app makes
// (C() = fragment manager, F().u(toolbar) = toolbar as action bar, G() = action bar) and <fragment> tags in layouts.
package e;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.g0_2;

/** An activity with fragments and a toolbar action bar. */
public class j_2 extends Activity {
    private final g0_2 fragments = new g0_2();

    /** The fragment manager. */
    public g0_2 C() {
        return fragments;
    }

    /** The object that sets the action bar (see {@link #u}). */
    public j_2 F() {
        return this;
    }

    /** Makes the toolbar the action bar (the screen's theme has none). */
    public void u(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar, or null. */
    public a_2 G() {
        ActionBar bar = getActionBar();
        return bar == null ? null : new a_2(bar);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if ("fragment".equals(name)) {
            return fragments.inflate(this, parent, attrs);
        }
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    protected void onDestroy() {
        fragments.destroyViews();
        super.onDestroy();
    }
}
