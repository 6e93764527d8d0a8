// Stands in for the camera library's queued camera operations (event.Event).
package event;

import kotlin.jvm.functions.Function0;

/** An operation for the camera's dispatcher. */
public abstract class Event {
    public final boolean cancellable;
    public final Function0<?> function;

    Event(boolean cancellable, Function0<?> function) {
        this.cancellable = cancellable;
        this.function = function;
    }

    /** A change of camera parameters; a cancellable one is dropped when a newer one comes first. */
    public static final class ChangeEvent<T> extends Event {
        public ChangeEvent(boolean cancellable, Function0<T> function) {
            super(cancellable, function);
        }
    }
}
