// Stand-in for androidx.dynamicanimation's FloatValueHolder: a float a spring animation drives.
package androidx.dynamicanimation.animation;

public final class FloatValueHolder {
    private float value;

    public FloatValueHolder(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
