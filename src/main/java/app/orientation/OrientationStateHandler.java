/*
 * One-argument Kotlin function that takes an orientation state and does not apply it itself.
 * Instead it dispatches a change event through the host's dispatcher, carrying an
 * ApplyOrientationAction that applies the state when invoked.
 */
package app.orientation;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import event.Event;

import screen.OrientationOwner;

import model.OrientationState;

public final class OrientationStateHandler extends Lambda implements Function1 {

    public final OrientationOwner host;


    @Override
    public final Object invoke(Object value)
    {
        // Any other argument type throws ClassCastException here.
        OrientationState orientationState = (OrientationState) value;
        host.dispatcher.dispatch(new Event.ChangeEvent<>(true, new ApplyOrientationAction(this, orientationState)));
        return Unit.INSTANCE;
    }

    public OrientationStateHandler(OrientationOwner host)
    {
        // Arity 1 matches Function1.
        super(1);
        this.host = host;
    }
}
