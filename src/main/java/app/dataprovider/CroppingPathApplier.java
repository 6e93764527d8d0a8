/*
 * Runnable that sets a crop view's cropping path and then invalidates the view so it redraws with
 * that path.
 */
package app.dataprovider;

import java.util.Map;

public final class CroppingPathApplier implements Runnable {
    public final CropView view;
    public final Map path;

    @Override
    public final void run() {
        view.setCroppingPath(path);
        view.invalidate();
    }

    public CroppingPathApplier(CropView view, Map path) {
        this.view = view;
        this.path = path;
    }
}
