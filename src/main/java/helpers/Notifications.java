/*
 * Adds a banner over the top of a container or the activity's content view, coloured by
 * notification type, and can remove it after a delay. clear finds banners again through their
 * shared tag and detaches them one by one.
 */
package helpers;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dratazo.sdk.external.PSCHelper;

/** In-app banner notifications: a coloured line of text over the top of the screen. */
public final class Notifications {
    /**
     * Set on every banner; clear relies on it to find banners anywhere under the decor view.
     */
    private static final String TAG = "in-app-notification";

    private Notifications() {
    }

    /** Shows the message for duration ms (0 = until cleared) over the container or the screen. */
    public static void show(Activity activity, PSCHelper.PSCNotificationType type, String message, int duration,
            ViewGroup container, Object options) {
        // Without a container, the banner goes into the activity's content view.
        ViewGroup parent = container != null ? container : (ViewGroup) activity.findViewById(android.R.id.content);
        final TextView banner = new TextView(activity);
        banner.setTag(TAG);
        banner.setText(message);
        banner.setTextColor(Color.WHITE);
        banner.setPadding(32, 24, 32, 24);
        banner.setBackgroundColor(type == PSCHelper.PSCNotificationType.Error ? 0xFFC62828
                : type == PSCHelper.PSCNotificationType.Warning ? 0xFFEF6C00
                : type == PSCHelper.PSCNotificationType.Success ? 0xFF2E7D32 : 0xFF37474F);
        parent.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // A duration of 0 or less leaves the banner until clear removes it.
        if (duration > 0) {
            banner.postDelayed(() -> remove(banner), duration);
        }
    }

    /** Removes every banner of the activity. */
    public static void clear(Activity activity) {
        View banner;
        // Each pass detaches the banner it found, so the next search finds another one; the loop
        // ends when none is left.
        while ((banner = activity.getWindow().getDecorView().findViewWithTag(TAG)) != null) {
            remove(banner);
        }
    }

    private static void remove(View banner) {
        // A banner that is already detached, for example by clear before its delay ran, has no
        // parent and is left alone.
        if (banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
    }
}
