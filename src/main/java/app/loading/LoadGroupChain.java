package app.loading;

import deferred.DeferredToken;
import deferred.LoadGroup;
import promise.Consumer;
import promise.FailureListener;
import promise.Loader;

/**
 * Runs a loader once an earlier load resolved, and settles as that loader's load does. A rejected
 * earlier load rejects the chain without running the loader.
 */
public final class LoadGroupChain<T> extends DeferredToken<T> {
    public LoadGroupChain(LoadGroup previous, final Loader loader) {
        previous.done(new Consumer() {
            @Override
            public void accept(Object value) {
                LoadGroup next = loader.load();
                if (next == null) {
                    resolve(value);
                    return;
                }
                next.done(new Consumer() {
                    @Override
                    public void accept(Object result) {
                        resolve(result);
                    }
                });
                next.fail(new FailureListener() {
                    @Override
                    public void onFailure(Object reason) {
                        reject(reason);
                    }
                });
            }
        });
        previous.fail(new FailureListener() {
            @Override
            public void onFailure(Object reason) {
                reject(reason);
            }
        });
    }
}
