package components;

import android.animation.ArgbEvaluator;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Map;

import animation.OffsetAnimation;
import app.dataprovider.SceneNode;

/**
 * Tweens a node's shadows slot by slot (x, y, blur and colour) through the paint maps, one per
 * slot; a missing shadow counts as a transparent one at the same place. Shadows are drawn
 * relative to the node, so the frame arguments (the node's frame grown by its insets, and whether
 * its transform is included) only describe where that is.
 */
public final class ShadowAnimation extends OffsetAnimation.Listener {
    public final SceneNode node;
    public final ArrayList<Map<String, Object>> paint;
    public final ArrayList<Map<String, Object>> from;
    public final ArrayList<Map<String, Object>> to;
    private final ArgbEvaluator evaluator = new ArgbEvaluator();

    public ShadowAnimation(SceneNode node, ArrayList paint, ArrayList<Map<String, Object>> from, ArrayList to,
                           boolean includeTransform, float left, float top, float width, float height) {
        this.node = node;
        this.paint = paint;
        this.from = from;
        this.to = to;
    }

    @Override
    public boolean onUpdate(float progress) {
        for (int i = 0; i < paint.size(); i++) {
            Map<String, Object> start = from != null && i < from.size() ? from.get(i) : null;
            Map<String, Object> end = to != null && i < to.size() ? to.get(i) : null;
            Map<String, Object> frame = paint.get(i);
            Map<String, Object> startPlace = start != null ? start : end;
            Map<String, Object> endPlace = end != null ? end : start;
            for (String key : new String[]{"x", "y", "blur"}) {
                float a = SceneNode.floatOf(startPlace.get(key), 0f);
                frame.put(key, a + (SceneNode.floatOf(endPlace.get(key), 0f) - a) * progress);
            }
            int startColor = start != null ? SceneNode.colorOf(start) : Color.TRANSPARENT;
            int endColor = end != null ? SceneNode.colorOf(end) : Color.TRANSPARENT;
            frame.put("color", evaluator.evaluate(progress, startColor, endColor));
        }
        node.setShadow(paint);
        return true;
    }
}
