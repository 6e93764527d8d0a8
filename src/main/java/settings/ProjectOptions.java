package settings;

import com.dratazo.sdk.core.ui.manager.UnitManager;

/**
 * Options a folder's unit manager is made with.
 */
public class ProjectOptions extends UnitManager.Options {
}
