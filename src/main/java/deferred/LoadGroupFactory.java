package deferred;

import outcome.LoadFailure;
import outcome.LoadSuccess;
import promise.Consumer;
import promise.FailureListener;
import promise.LoadResult;

/**
 * Combines several loads into one that resolves with a LoadSuccess once all resolved, or rejects
 * with a LoadFailure at the first rejection. A result that is not a pending-capable load (null)
 * counts as resolved with null.
 */
public final class LoadGroupFactory {
    private LoadGroupFactory() {
    }

    public static DeferredToken combine(LoadResult[] results) {
        final DeferredToken combined = new DeferredToken<>();
        final Object[] values = new Object[results.length];
        final int[] remaining = {results.length};
        if (results.length == 0) {
            combined.resolve(new LoadSuccess(values));
            return combined;
        }
        for (int i = 0; i < results.length; i++) {
            final int index = i;
            if (!(results[i] instanceof LoadGroup)) {
                settleOne(combined, values, remaining, index, null);
                continue;
            }
            LoadGroup group = (LoadGroup) results[i];
            group.done(new Consumer() {
                @Override
                public void accept(Object value) {
                    settleOne(combined, values, remaining, index, value);
                }
            });
            group.fail(new FailureListener() {
                @Override
                public void onFailure(Object reason) {
                    combined.reject(new LoadFailure(index, reason));
                }
            });
        }
        return combined;
    }

    private static void settleOne(DeferredToken combined, Object[] values, int[] remaining, int index, Object value) {
        boolean last;
        synchronized (values) {
            values[index] = value;
            last = --remaining[0] == 0;
        }
        if (last) {
            combined.resolve(new LoadSuccess(values));
        }
    }
}
