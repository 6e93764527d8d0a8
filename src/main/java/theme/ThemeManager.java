package theme;

import com.dratazo.sdk.external.PSCChannel;
import com.dratazo.sdk.external.PSCHelper;

import app.theme.ThemeColors;

/** The colours of the screens, from the app's settings. */
public final class ThemeManager {
    private static final ThemeManager INSTANCE = new ThemeManager();

    public enum ThemeColorRole { PRIMARY, SECONDARY, ACCENT }

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    public int getColor(ThemeColorRole role) {
        return ThemeColors.getInstance().getColor(PSCHelper.PSCAppearanceColor.valueOf(role.name()));
    }

    /** Puts the colours back to the settings' when a channel (or none) is opened. */
    public void applyChannel(PSCChannel channel) {
        ThemeColors.getInstance().loadColors();
    }
}
