// Stand-in for the FragmentManager an activity hands out (androidx.fragment.app).
package androidx.fragment.app;

/**
 * The activity's fragment manager.
 */
public class g0_2 extends f0_2 {
}
