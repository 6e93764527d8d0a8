/*
 * Builds an in-between gradient on each OffsetAnimation update and sets it as the node's
 * background. Each map holds one gradient under linear or radial, with an entries list and an
 * angle. The kind is taken from the target and also read from the start, so both must use it.
 */
package components;

import android.animation.ArgbEvaluator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import animation.OffsetAnimation;
import app.dataprovider.SceneNode;

/**
 * Tweens a gradient background into another of the same kind with as many stops: each stop's
 * colour and position, and the angle.
 */
public final class GradientAnimation extends OffsetAnimation.Listener {
    public final SceneNode node;
    public final Map from;
    public final Map to;
    private final ArgbEvaluator evaluator = new ArgbEvaluator();

    public GradientAnimation(SceneNode node, Map from, Map to) {
        this.node = node;
        this.from = from;
        this.to = to;
    }

    @Override
    public boolean onUpdate(float progress) {
        // Any target without a linear key is treated as radial.
        String kind = to.containsKey("linear") ? "linear" : "radial";
        Map start = (Map) from.get(kind);
        Map end = (Map) to.get(kind);
        ArrayList startEntries = (ArrayList) start.get("entries");
        ArrayList endEntries = (ArrayList) end.get("entries");
        ArrayList<Map<String, Object>> entries = new ArrayList<>();
        // Stops are paired by index over the target's count, so the start needs at least as many
        // stops.
        for (int i = 0; i < endEntries.size(); i++) {
            Map a = (Map) startEntries.get(i);
            Map b = (Map) endEntries.get(i);
            HashMap<String, Object> entry = new HashMap<>();
            entry.put("color", evaluator.evaluate(progress, SceneNode.colorOf(a), SceneNode.colorOf(b)));
            // The fallback spreads stops evenly: with 3 stops, index 1 gets 0.5, and a lone stop
            // gets 0.
            float position = SceneNode.floatOf(a.get("position"), i / (float) Math.max(1, endEntries.size() - 1));
            // A missing target position falls back to the start position, so that stop stays
            // still.
            entry.put("position", position + (SceneNode.floatOf(b.get("position"), position) - position) * progress);
            entries.add(entry);
        }
        HashMap<String, Object> gradient = new HashMap<>();
        // The angle falls back to 90, and a missing end angle keeps the start angle throughout.
        float angle = SceneNode.floatOf(start.get("angle"), 90f);
        gradient.put("angle", angle + (SceneNode.floatOf(end.get("angle"), angle) - angle) * progress);
        gradient.put("entries", entries);
        HashMap<String, Object> frame = new HashMap<>();
        frame.put(kind, gradient);
        node.setBackground(frame);
        return false;
    }
}
