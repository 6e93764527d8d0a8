/*
 * Hosts a full-size camera preview child and acts as a CameraSource whose frame processor forwards
 * each frame to scene units by name. The camera detector is looked up lazily through the scene
 * manager using cameraName and then cached, and allocate and deallocate both call its refresh()
 * once it is found. previewTargets holds unit names, filled from the "previewTargets" property in
 * createRenderer, and is read again on every frame.
 */
package app.dataprovider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import camera.CameraDetector;
import camera.CameraSource;
import camera.FrameListener;
import com.dratazo.sdk.core.ui.manager.SceneManager;
import com.dratazo.sdk.core.ui.manager.UnitManager;
import preview.Frame;
import frame.FrameProcessor;
import promise.LoadResult;
import preview.CameraPreviewView;
import app.unit.ProxyElement;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CameraView extends TransformableView implements CameraSource {
    public CameraPreviewView cameraPreview = null;
    /**
     * A copy-on-write list lets the frame processor iterate a stable snapshot while
     * setPreviewTargets clears and refills it, with no ConcurrentModificationException. A frame
     * processed in the middle of an update may see the list empty.
     */
    public final CopyOnWriteArrayList<String> previewTargets;
    public String preferredType = null;
    public String lensPosition = "back";
    public String cameraName = null;
    public CameraDetector cameraDetector = null;

    public CameraView(Context context) {
        super(context);

        this.previewTargets = new CopyOnWriteArrayList<>();
        this.cameraName = "cameraDetector";

        this.cameraPreview = new CameraPreviewView(context);
        this.cameraPreview.setVisibility(View.VISIBLE);
        this.addView(this.cameraPreview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public CameraView(Context context, String cameraName) {
        super(context);

        this.previewTargets = new CopyOnWriteArrayList<>();
        this.cameraName = cameraName;

        this.cameraPreview = new CameraPreviewView(context);
        this.cameraPreview.setVisibility(View.VISIBLE);
        this.addView(this.cameraPreview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public CameraPreviewView getInternalCameraView() {
        return this.cameraPreview;
    }

    public CameraDetector getCameraDetector() {
        // The lookup is retried on every call until a unit is found, and the result is cached
        // after that. The unit registered under cameraName must be a CameraDetector, or the cast
        // throws.
        if (this.cameraDetector == null) {
            this.cameraDetector = (CameraDetector) this.manager.getUnit(this.cameraName);
        }

        return this.cameraDetector;
    }

    @Override
    public final void allocate() {
        super.allocate();

        // getCameraDetector may still return null when no unit with that name exists yet, and in
        // that case no refresh happens.
        if (this.getCameraDetector() != null) {
            this.getCameraDetector().refresh();
        }

    }

    @Override
    public final void deallocate() {
        super.deallocate();

        if (this.getCameraDetector() != null) {
            this.getCameraDetector().refresh();
        }

    }

    @Override
    public final LoadResult createRenderer(SceneManager manager, String id, Map properties) {
        super.createRenderer(manager, id, properties);

        Object previewTargetsArray = properties.get("previewTargets");
        if (previewTargetsArray != null) {
            // Only an ArrayList is accepted here; any other list type or value leaves the current
            // targets untouched.
            if (previewTargetsArray instanceof ArrayList) {
                this.setPreviewTargets((ArrayList<String>) previewTargetsArray);
            }
        }

        return null;
    }

    public String getPreferredType() {
        return this.preferredType;
    }

    public void setPreferredType(String pType) {
        this.preferredType = pType;
    }

    @Override
    public String getLensPosition() {
        return this.lensPosition;
    }

    public void setPosition(String pType) {
        this.lensPosition = pType;
    }

    public void setPreviewTargets(ArrayList<String> targets) {
        // Clearing first makes this a replacement rather than a merge, and passing null leaves the
        // list empty. Duplicate names are kept, so such a target receives each frame once per
        // occurrence.
        this.previewTargets.clear();

        if (targets != null) {
            for (String targetName : targets) {
                this.previewTargets.add(targetName);
            }
        }
    }

    @Override
    public FrameProcessor getFrameProcessor() {
        // A new processor is built on each call. It resolves names through the manager for every
        // frame, so targets registered after setup still receive frames, while missing units and
        // units that are not FrameListeners are skipped.
        return new FrameProcessor() {
            @Override
            public final void process(Frame inputFrame) {
                for (String targetName : CameraView.this.previewTargets) {
                    ProxyElement unit = CameraView.this.manager.getUnit(targetName);
                    if (unit != null) {
                        if (unit instanceof FrameListener) {
                            FrameListener frameListener = (FrameListener) unit;

                            frameListener.onFrame(inputFrame);
                        }
                    }
                }

            }
        };
    }
}
