// Stands in for the camera library's device holder (screen.OrientationOwner): the dispatcher that
// runs camera operations and the camera that orientation changes are applied to.
package screen;

import event.Dispatcher;
import io.fotoapparat.Fotoapparat;

/** The camera device as the orientation sensor sees it. */
public final class OrientationOwner {
    public final Dispatcher dispatcher = new Dispatcher();
    private final Fotoapparat camera;

    public OrientationOwner(Fotoapparat camera) {
        this.camera = camera;
    }

    public Fotoapparat getOrientationController() {
        return camera;
    }
}
