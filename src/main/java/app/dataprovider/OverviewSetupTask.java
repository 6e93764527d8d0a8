/*
 * Builds the camera pipeline for a CameraMarkerDetector inside the "overview" unit. A new
 * CameraDetector becomes the detection proxy and a CameraView becomes the preview overlay, and
 * both are registered with the unit manager by their proxy ids. The preview is then set as the
 * detector's only source and detection is started. The detector is also added to the activity's
 * frame listeners, and overviewAttached guards against a second run.
 */
package app.dataprovider;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dratazo.sdk.core.ui.manager.UnitManager;
import detection.BaseDetector;
import camera.CameraDetector;
import js.JsCode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adds a camera preview to the "overview" container and links it to a newly created camera detector.
 */
public final class OverviewSetupTask implements Runnable {

    public final CameraMarkerDetector detector;

    public OverviewSetupTask(CameraMarkerDetector detector) {
        this.detector = detector;
    }

    /**
     * Runs the setup once: registers the detector and the camera view and shows the preview full size.
     */
    @Override
    public void run() {
        if (this.detector.overviewAttached) {
            return;
        }

        // resetOnClose records whether a cameraDetector unit was already running; a missing unit
        // gives false.
        BaseDetector previousDetector = (CameraDetector) ((UnitManager) this.detector.manager).getUnit("cameraDetector");
        this.detector.resetOnClose = previousDetector != null
            && previousDetector.running;
        ((UnitManager) this.detector.manager).activity.frameListeners.add(this.detector);

        // The "overview" unit must be a ViewGroup, or the cast fails.
        ViewGroup container = (ViewGroup) ((UnitManager) this.detector.manager).getUnit("overview");
        container.setBackgroundColor(Color.BLACK);

        this.detector.detectorProxy = new CameraDetector(this.detector.getContext());
        this.detector.detectorProxy.createRenderer(this.detector.manager, this.detector.detectorId, new HashMap());
        ((UnitManager) this.detector.manager).registerUnit(this.detector.detectorProxy, this.detector.detectorProxy.proxyId);

        this.detector.overlayProxy = new CameraView(this.detector.getContext(), this.detector.detectorId);
        // The overlay's proxy id is built from the detector's proxyId with "camera" appended, so
        // it differs from the detector's own id.
        this.detector.overlayProxy.createRenderer(
            this.detector.manager,
            JsCode.concat(new StringBuilder(), this.detector.proxyId, "camera"),
            new HashMap()
        );
        ((UnitManager) this.detector.manager).registerUnit(this.detector.overlayProxy, this.detector.overlayProxy.getProxyId());

        // The overlay receives its visible and init calls before it is added to the container.
        this.detector.overlayProxy.onVisible();
        this.detector.overlayProxy.onInit();

        ArrayList<String> targets = new ArrayList<String>();
        targets.add(this.detector.proxyId);
        // The preview's only target is the proxy id of this detector.
        this.detector.overlayProxy.setPreviewTargets(targets);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        );
        params.gravity = Gravity.CENTER;
        container.addView(this.detector.overlayProxy, params);

        HashMap proxies = new HashMap();
        // The sources map contains only the new preview's proxy id, mapped to 0, so detection
        // starts with that view as its single source.
        proxies.put(this.detector.overlayProxy.getProxyId(), 0);
        this.detector.detectorProxy.setSources(proxies);
        this.detector.detectorProxy.start();

        // Set last, so a run that fails part-way leaves the flag false and a later run repeats the
        // setup.
        this.detector.overviewAttached = true;
    }
}
