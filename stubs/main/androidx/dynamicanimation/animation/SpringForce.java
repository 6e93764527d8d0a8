// Stand-in for androidx.dynamicanimation's SpringForce: stiffness, damping ratio and rest position
// of a damped spring of unit mass.
package androidx.dynamicanimation.animation;

public final class SpringForce {
    float stiffness = 1500f;
    float dampingRatio = 0.5f;
    float finalPosition;

    public SpringForce(float finalPosition) {
        this.finalPosition = finalPosition;
    }

    public SpringForce setStiffness(float stiffness) {
        this.stiffness = stiffness;
        return this;
    }

    public SpringForce setDampingRatio(float dampingRatio) {
        this.dampingRatio = dampingRatio;
        return this;
    }

    public float getStiffness() {
        return stiffness;
    }

    public float getDampingRatio() {
        return dampingRatio;
    }
}
