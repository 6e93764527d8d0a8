package component;

import android.content.Context;

import components.OpenerView;

/**
 * The root of a popup's state stack: an opener of the popups and states below it.
 */
public class PopupRootStateStackView extends OpenerView {
    public PopupRootStateStackView(Context context) {
        super(context);
    }
}
