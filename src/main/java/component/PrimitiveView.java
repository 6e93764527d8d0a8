package component;

import android.content.Context;

import components.ShapeView;

/**
 * A primitive unit: one shape with background, border, corner radii and shadows.
 */
public class PrimitiveView extends ShapeView {
    public PrimitiveView(Context context) {
        super(context);
    }
}
