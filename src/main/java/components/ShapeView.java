package components;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import java.util.HashMap;
import java.util.Map;

import app.dataprovider.SceneNode;
import com.dratazo.sdk.core.ui.manager.SceneManager;
import promise.LoadResult;

/**
 * A unit drawing one shape (a rectangle, or an ellipse when its properties say "shape":
 * "ellipse") with its background and border, inside its shape bounds (left, top, width, height
 * in the unit; the whole unit when none are set).
 */
public class ShapeView extends SceneNode {
    public float borderWidth = 0f;
    public int borderColor = 0;
    public Map shapeBounds = null;

    public ShapeView(Context context) {
        super(context);
    }

    @Override
    public LoadResult createRenderer(SceneManager manager, String proxyId, Map data) {
        LoadResult result = super.createRenderer(manager, proxyId, data);
        Object shape = properties.get("shape");
        backgroundDrawable.setShape("ellipse".equals(shape) || "oval".equals(shape) ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        return result;
    }

    /**
     * A border map: {"solid": {"weight": 2, "color": "#000000"}}; null removes the border.
     */
    public void setBorder(Map border) {
        Map solid = border == null ? null : (Map) border.get("solid");
        applyBorder(solid == null ? 0f : floatOf(solid.get("weight"), 0f), colorOf(border));
    }

    public void applyBorder(float width, int color) {
        borderWidth = width;
        borderColor = color;
        backgroundDrawable.setStroke(Math.round(width), color);
        invalidate();
    }

    public void setShapeBounds(Map shapeBounds) {
        this.shapeBounds = shapeBounds;
        invalidate();
    }

    @Override
    public Rect getShapeRect() {
        if (shapeBounds == null) {
            return super.getShapeRect();
        }
        int left = intOf(shapeBounds.get("left"), 0);
        int top = intOf(shapeBounds.get("top"), 0);
        return new Rect(left, top, left + intOf(shapeBounds.get("width"), getWidth()), top + intOf(shapeBounds.get("height"), getHeight()));
    }

    /**
     * Shape bounds as a map, for the animation steps.
     */
    public static Map boundsOf(float left, float top, float width, float height) {
        HashMap<String, Object> bounds = new HashMap<>();
        bounds.put("left", left);
        bounds.put("top", top);
        bounds.put("width", width);
        bounds.put("height", height);
        return bounds;
    }
}
