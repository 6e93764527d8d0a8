package components;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

import app.dataprovider.SceneNode;
import app.unit.Priority;
import app.unit.ProxyElement;
import com.dratazo.sdk.core.ui.manager.UnitManager;

/**
 * The popup unit: the units listed in its "content" property are shown, in front of their
 * siblings, while it is open and hidden while it is closed. It opens from the script ("open"), from
 * an opener unit or when unhidden, and closes likewise.
 */
public class PopupView extends HideableComponent {
    public String source = null;

    public PopupView(Context context) {
        super(context);
    }

    @Override
    public void onStop() {
        open();
    }

    @Override
    public void hide() {
        close();
    }

    public void open() {
        super.onStop();
        for (SceneNode unit : contentUnits()) {
            unit.setHidden(Boolean.FALSE);
            unit.bringToFront();
            if (!unit.isAllocated()) {
                unit.schedule(Priority.IMMEDIATE);
            }
        }
    }

    public void close() {
        super.hide();
        for (SceneNode unit : contentUnits()) {
            unit.setHidden(Boolean.TRUE);
        }
    }

    private ArrayList<SceneNode> contentUnits() {
        ArrayList<SceneNode> units = new ArrayList<>();
        Object properties = data == null ? null : data.get("properties");
        Object ids = properties instanceof Map ? ((Map) properties).get("content") : null;
        if (ids instanceof ArrayList && manager != null) {
            for (Object id : (ArrayList) ids) {
                ProxyElement unit = ((UnitManager) manager).getUnit((String) id);
                if (unit instanceof SceneNode) {
                    units.add((SceneNode) unit);
                }
            }
        }
        return units;
    }
}
