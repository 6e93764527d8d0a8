package promise;

import deferred.DeferredToken;

/**
 * Starts a load and hands back its token.
 */
public interface Loader {
    DeferredToken load();
}
