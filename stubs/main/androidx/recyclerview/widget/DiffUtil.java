// Stand-in for androidx.recyclerview.widget.DiffUtil: compares an old and a new item list through
// the callback and tells the adapter when they differ. Minified member names are the ones the app
// calls.
package androidx.recyclerview.widget;

/**
 * Compares two lists of items.
 */
public final class DiffUtil {
    private DiffUtil() {
    }

    public static DiffResult calculateDiff(Callback callback) {
        boolean changed = callback.c() != callback.d();
        for (int i = 0; !changed && i < callback.d(); i++) {
            changed = !callback.a(i, i) || !callback.b(i, i);
        }
        return new DiffResult(changed);
    }

    /** Compares items of the two lists. */
    public abstract static class Callback {
        /** Same item. */
        public abstract boolean a(int oldItemPosition, int newItemPosition);

        /** Same content. */
        public abstract boolean b(int oldItemPosition, int newItemPosition);

        /** New list size. */
        public abstract int c();

        /** Old list size. */
        public abstract int d();
    }

    /** Whether the lists differ. */
    public static final class DiffResult {
        final boolean changed;

        DiffResult(boolean changed) {
            this.changed = changed;
        }

        public void dispatchUpdatesTo(RecyclerView.Adapter adapter) {
            if (changed) {
                adapter.d();
            }
        }
    }
}
