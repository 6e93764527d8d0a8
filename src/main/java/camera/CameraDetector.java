package camera;

import android.content.Context;

import app.dataprovider.CameraView;
import app.unit.ProxyElement;
import com.dratazo.sdk.core.ui.manager.UnitManager;
import detectors.SensorDetector;
import io.fotoapparat.Fotoapparat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The camera unit ("cameraDetector"): while running it opens one camera per source view, keyed by
 * the view's unit id joined with its lens position. The sources are the ids set with setSources or,
 * when none are set, every camera view that names this unit.
 */
public class CameraDetector extends SensorDetector {
    public final Map<String, Fotoapparat> fotoapparats = new HashMap<>();
    public Map<String, ArrayList<Number>> markers = new HashMap<>();
    public HashMap sources = new HashMap();

    public CameraDetector(Context context) {
        super(context);
    }

    public void setSources(HashMap sources) {
        this.sources = sources;
    }

    public void setMarkers(Map<String, ArrayList<Number>> markers) {
        this.markers = markers;
    }

    /** Reopens the cameras, so that source views allocated since the start get theirs. */
    public void refresh() {
        if (running) {
            stopReading();
            startReading();
        }
    }

    /** Stops the cameras for good. */
    public void destroy() {
        stop();
        fotoapparats.clear();
    }

    @Override
    protected void startReading() {
        for (Map.Entry<String, ProxyElement> entry : ((UnitManager) manager).units.entrySet()) {
            ProxyElement unit = entry.getValue();
            boolean source = sources.isEmpty()
                    ? unit instanceof CameraView && ((CameraView) unit).getCameraDetector() == this
                    : sources.containsKey(entry.getKey()) && unit instanceof CameraSource;
            if (source) {
                CameraSource view = (CameraSource) unit;
                Fotoapparat camera = new Fotoapparat(getContext(), view.getInternalCameraView(), view.getFrameProcessor(), view.getLensPosition());
                fotoapparats.put(entry.getKey() + view.getLensPosition(), camera);
                camera.start();
            }
        }
    }

    @Override
    protected void stopReading() {
        for (Fotoapparat camera : fotoapparats.values()) {
            camera.stop();
        }
        fotoapparats.clear();
    }
}
