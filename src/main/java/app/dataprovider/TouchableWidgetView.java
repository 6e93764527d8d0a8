/*
 * A ScrollViewBase whose touch handling always runs the superclass but, once loaded, reports every
 * event as handled.
 */
package app.dataprovider;

import android.content.Context;
import android.view.MotionEvent;

public final class TouchableWidgetView extends ScrollViewBase {

    public TouchableWidgetView(Context context) {
        super(context);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);

        if(this.loaded == true) {
            return true;
        }

        return handled;
    }
}
