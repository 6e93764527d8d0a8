// Stand-in for appcompat's ActionBar (minified e.a_2), over the platform action bar.
package e;

import android.app.ActionBar;

/** The action bar. */
public class a_2 {
    private final ActionBar bar;

    public a_2(ActionBar bar) {
        this.bar = bar;
    }

    /** Hides the title. */
    public void n() {
        bar.setDisplayShowTitleEnabled(false);
    }
}
