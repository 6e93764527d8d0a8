package app.host;

import com.dratazo.sdk.core.ui.manager.UnitManager;

import java.util.Map;

/**
 * A loaded project: its data (world lists), its unit manager, and the id and revision its cached
 * modules and data-provider schemas are stored under.
 */
public class AppHost {
    public Map data;
    public UnitManager unitManager;
    public String appId;
    public long revision;

    public AppHost(Map data, UnitManager unitManager) {
        this.data = data;
        this.unitManager = unitManager;
    }
}
