// Stand-in for androidx's FragmentManager (minified g0_2): the fragments that an activity's layout declares with
// <fragment class="..." android:id="...">, found by id with y(id).
package androidx.fragment.app;

import android.app.Activity;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** The fragments of an activity. */
public class g0_2 {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private final SparseArray<o_2> fragments = new SparseArray<>();

    /** The fragment with that id, or null. */
    public o_2 y(int id) {
        return fragments.get(id);
    }

    /** Makes the fragment a layout's {@code <fragment>} tag names and returns its view. */
    public View inflate(Activity activity, View parent, AttributeSet attrs) {
        String className = attrs.getAttributeValue(null, "class");
        if (className == null) {
            className = attrs.getAttributeValue(ANDROID, "name");
        }
        int id = attrs.getAttributeResourceValue(ANDROID, "id", View.NO_ID);
        try {
            o_2 fragment = (o_2) Class.forName(className).getDeclaredConstructor().newInstance();
            fragment.activity = activity;
            View view = fragment.B(LayoutInflater.from(activity), (ViewGroup) parent, null);
            view.setId(id);
            fragments.put(id, fragment);
            return view;
        } catch (ReflectiveOperationException e) {
            throw new InflateException("Fragment " + className + " can't be made", e);
        }
    }

    /** Tells every fragment its view goes away. */
    public void destroyViews() {
        for (int i = 0; i < fragments.size(); i++) {
            fragments.valueAt(i).D();
        }
        fragments.clear();
    }
}
