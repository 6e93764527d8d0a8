/*
 * Tints every menu item's icon with the colour. mutate gives each icon its own state, so the tint
 * does not reach other users of the same drawable. Items without an icon are skipped.
 */
package helpers;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Menu;

/** Tints the icons of a menu. */
public final class MenuTinter {
    private MenuTinter() {
    }

    public static void colorMenu(Activity activity, Menu menu, int color) {
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                icon = icon.mutate();
                icon.setTint(color);
                menu.getItem(i).setIcon(icon);
            }
        }
    }
}
