/*
 * Zero-argument Kotlin function that applies one stored orientation state through the orientation
 * controller of the owning handler's host. OrientationStateHandler builds it and wraps it in a
 * change event.
 */
package app.orientation;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import model.OrientationState;

public final class ApplyOrientationAction extends Lambda implements Function0 {

    public final OrientationStateHandler owner;
    public final OrientationState state;

    @Override
    public final Object invoke()
    {
        owner.host.getOrientationController().applyOrientation(state);
        return Unit.INSTANCE;
    }

    public ApplyOrientationAction(OrientationStateHandler owner, OrientationState state)
    {
        // Arity 0 matches Function0.
        super(0);
        this.owner = owner;
        this.state = state;
    }
}
