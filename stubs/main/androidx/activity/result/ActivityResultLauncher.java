// Stand-in for androidx.activity's ActivityResultLauncher: starts the request registered for one
// kind of input.
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
