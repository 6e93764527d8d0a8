package components;

import android.content.Context;

import app.dataprovider.TransformableView;

/**
 * A unit that opens and closes other units from the script ("open", "close"); a target that does
 * not exist yet is opened once it is created, while the opener still shows it as a visible child.
 */
public class OpenerView extends TransformableView {
    public OpenerView(Context context) {
        super(context);
    }
}
