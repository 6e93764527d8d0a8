package app.dataprovider;

import loading.Loader;

/**
 * Load callback that holds the parent component given at construction.
 */
public final class ParentHolder extends Loader.LoadedCallback {
    public final ComponentBase parent;

    public ParentHolder(ComponentBase parent) {
        this.parent = parent;
    }
}
