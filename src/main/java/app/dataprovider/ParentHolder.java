/*
 * A LoadedCallback that only keeps a reference to the ComponentBase given at construction.
 */
package app.dataprovider;

import webbridge.Callbacks;

public final class ParentHolder extends Callbacks.LoadedCallback {
    public final ComponentBase parent;

    public ParentHolder(ComponentBase parent) {
        this.parent = parent;
    }
}
