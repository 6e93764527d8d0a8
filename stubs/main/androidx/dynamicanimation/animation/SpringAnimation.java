// Stand-in for androidx.dynamicanimation's SpringAnimation: integrates a damped spring towards its
// final position frame by frame until it rests (or after ten seconds).
package androidx.dynamicanimation.animation;

public final class SpringAnimation extends DynamicAnimation<SpringAnimation> {
    private static final float REST_DISTANCE = 0.001f;
    private static final float REST_VELOCITY = 0.01f;
    private static final long MAX_MS = 10000;

    private final SpringForce spring;
    private long runMs = 0;

    public SpringAnimation(FloatValueHolder holder, float finalPosition) {
        super(holder);
        spring = new SpringForce(finalPosition);
    }

    public SpringForce getSpring() {
        return spring;
    }

    @Override
    public void start() {
        runMs = 0;
        super.start();
    }

    @Override
    boolean advance(long elapsedMs) {
        float x = holder.getValue();
        float v = velocity;
        double damping = 2 * spring.dampingRatio * Math.sqrt(spring.stiffness);
        for (long ms = 0; ms < elapsedMs; ms++) {
            float acceleration = (float) (-spring.stiffness * (x - spring.finalPosition) - damping * v);
            v += acceleration * 0.001f;
            x += v * 0.001f;
        }
        runMs += elapsedMs;
        boolean rest = Math.abs(x - spring.finalPosition) < REST_DISTANCE && Math.abs(v) < REST_VELOCITY;
        // The library has no time limit; the stub snaps to the final position and stops after ten
        // seconds even while still moving.
        if (rest || runMs >= MAX_MS) {
            x = spring.finalPosition;
            v = 0;
            rest = true;
        }
        holder.setValue(x);
        velocity = v;
        return rest;
    }
}
