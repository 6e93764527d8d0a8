/*
 * Runnable that applies a stored crop map to a crop view when run.
 */
package app.dataprovider;

import java.util.Map;

public final class CropApplier implements Runnable {
    public final CropView view;
    public final Map crop;

    public CropApplier(CropView view, Map crop) {
        this.view = view;
        this.crop = crop;
    }

    @Override
    public final void run() {
        view.setCrop(crop);
    }
}
