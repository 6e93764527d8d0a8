// Stands in for the camera library's orientation state (model.OrientationState).
package model;

/** The device orientation in degrees (0, 90, 180 or 270) and the screen rotation in degrees. */
public final class OrientationState {
    public final int deviceOrientation;
    public final int screenOrientation;

    public OrientationState(int deviceOrientation, int screenOrientation) {
        this.deviceOrientation = deviceOrientation;
        this.screenOrientation = screenOrientation;
    }
}
