/*
 * Lazily created singleton that maps three appearance colors to values read from ConfigHolder when
 * it is constructed. Colors are read once, so config changes show only after loadColors runs
 * again.
 */
package app.theme;

import com.dratazo.sdk.external.PSCHelper;

import config.ConfigHolder;

import java.util.HashMap;

public final class ThemeColors {

    public static ThemeColors instance;

    public HashMap<PSCHelper.PSCAppearanceColor, Integer> colors;

    /**
     * Synchronized, so concurrent first calls create one instance.
     */
    public static synchronized ThemeColors getInstance() {
        if (instance == null) {
            instance = new ThemeColors();
        }
        return instance;
    }

    public ThemeColors() {
        this.loadColors();
    }

    public final int getColor(PSCHelper.PSCAppearanceColor pscAppearanceColor) {
        Integer color = null;
        if (this.colors != null) {
            color = this.colors.get(pscAppearanceColor);
        }
        // A missing map, key or value yields 0.
        return color != null ? color : 0;
    }

    public final void loadColors() {
        HashMap<PSCHelper.PSCAppearanceColor, Integer> hashMap = new HashMap<>();
        hashMap.put(PSCHelper.PSCAppearanceColor.PRIMARY, ConfigHolder.getColor("colorPrimary"));
        hashMap.put(PSCHelper.PSCAppearanceColor.SECONDARY, ConfigHolder.getColor("colorSecondary"));
        hashMap.put(PSCHelper.PSCAppearanceColor.ACCENT, ConfigHolder.getColor("colorAccent"));
        // The map is built fully before it is published, so a reader never sees a half-filled map.
        this.colors = hashMap;
    }
}
