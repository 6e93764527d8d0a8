/*
 * Builds a PSCV8Manager for folder f of a small inline project without any activity, then loads
 * core.js from the app assets into its runtime. window.core then creates the folder's world, so
 * every test starts with shapes a, b and c and world unit w under root. Tests call window.core
 * through run, or through answer when they need a value back. They then check the view tree, the
 * unit registry, the animation groups and the resource map.
 */
package com.dratazo.sdk.core.ui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.eclipsesource.v8.V8Object;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import animation.AnimationRunner;
import animation.OffsetAnimation;
import app.dataprovider.ColorAnimationListener;
import app.dataprovider.SceneNode;
import components.GradientAnimation;
import settings.ProjectOptions;
import util.V8Values;

/** The rules the script dispatchers of UnitManager rest on, driven through the window.core runtime. */
@RunWith(RobolectricTestRunner.class)
public class CoreUnitRulesTest {
    /**
     * a, b and c sit under root at z-indices 0, 2 and 5. x has an unknown type and no parent. wc
     * is a child of world w and is built only when createWorld('w') runs. x and wc each carry one
     * resource URL.
     */
    private static final String PROJECT = "[{\"folders\": [{\"_id\": \"f\", \"data\": {\"width\": 100, \"height\": 200}, \"units\": ["
            + "{\"_id\": \"root\", \"type\": \"root\", \"stype\": \"root\"},"
            + "{\"_id\": \"a\", \"parent\": \"root\", \"zIndex\": 0, \"type\": \"primitive\", \"stype\": \"shape\"},"
            + "{\"_id\": \"b\", \"parent\": \"root\", \"zIndex\": 2, \"type\": \"primitive\", \"stype\": \"shape\"},"
            + "{\"_id\": \"c\", \"parent\": \"root\", \"zIndex\": 5, \"type\": \"primitive\", \"stype\": \"shape\","
            + " \"values\": {\"hidden\": true}, \"events\": {\"OBJECT_TAP\": \"core.setUnitProperty(unit, 'hidden', false);\"}},"
            + "{\"_id\": \"x\", \"type\": \"mystery\", \"stype\": \"mystery\", \"properties\": {\"source\": {\"uri\": \"media/x.png\"}}},"
            + "{\"_id\": \"w\", \"parent\": \"root\", \"type\": \"primitive\", \"stype\": \"graphicWorld\", \"world\": true},"
            + "{\"_id\": \"wc\", \"parent\": \"w\", \"type\": \"primitive\", \"stype\": \"shape\", \"mainUrl\": \"page.html\"}"
            + "]}]}]";

    private PSCV8Manager manager;

    @Before
    public void setUp() throws Exception {
        // The manager takes the folder id, the raw project text and default options. core.js is
        // run next, before anything calls window.core.
        manager = new PSCV8Manager("f", PROJECT, new ProjectOptions());
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("core.js")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            manager.evaluateScript(new String(out.toByteArray(), StandardCharsets.UTF_8), null);
        }
        // The project is handed to the script side as well. createWorld('f') then builds folder
        // f's units, while w's own children wait for a separate createWorld.
        run("window.core.setProject(" + PROJECT + "); window.core.createWorld('f')");
    }

    private void run(String script) {
        manager.evaluateScript(script, null);
    }

    private Object answer(String script) {
        // A one-slot array lets the callback hand back the converted value. answer returns null if
        // the callback has not run by the time evaluateScriptForResult returns.
        final Object[] result = new Object[1];
        manager.evaluateScriptForResult(script, new UnitManager.ScriptCallback() {
            @Override
            public void onSuccess(V8Object value) {
                result[0] = V8Values.toJava(value);
            }
        });
        return result[0];
    }

    private SceneNode node(String id) {
        return (SceneNode) manager.getUnit(id);
    }

    private String childIds(String parentId) {
        // Joins the children's proxy ids in view order, for example "abcw", so that order can be
        // checked as one string.
        ViewGroup parent = node(parentId);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < parent.getChildCount(); i++) {
            ids.append(((SceneNode) parent.getChildAt(i)).getProxyId());
        }
        return ids.toString();
    }

    @Test
    public void reparentingPutsAChildBeforeTheFirstStrictlyGreaterZIndex() {
        assertEquals("abcw", childIds("root"));

        // At z-index 3, x goes before c (5), the first child whose z-index is strictly greater. At
        // 0 it goes after a, which also has 0, and before b (2), so a tie places x after the
        // existing child.
        run("window.core.reparentView('root', 'x', 3)");
        assertEquals("abxcw", childIds("root"));
        assertEquals(3, node("x").zIndex);

        run("window.core.reparentView('root', 'x', 0)");
        assertEquals("axbcw", childIds("root"));
    }

    @Test
    public void aNonContainerParentAppendsAndKeepsTheStoredZIndex() {
        // Reparenting into shape a appends x, and x keeps the zIndex of 4 from the first call
        // rather than taking 1.
        run("window.core.reparentView('root', 'x', 4); window.core.reparentView('a', 'x', 1)");

        assertSame(node("a"), node("x").getParent());
        assertEquals(4, node("x").zIndex);
    }

    @Test
    public void unknownTypesGiveAPlainUnitAndUnknownIdsOrKeysAreIgnored() {
        // Type mystery maps to no specific class, so x is built as a plain SceneNode.
        assertSame(SceneNode.class, manager.getUnit("x").getClass());

        // An unknown unit id and an unknown key must both pass without error, so the script
        // carries on to the read below.
        run("window.core.setUnitProperty('ghost', 'opacity', 0.5); window.core.setUnitProperty('a', 'nothing', 1)");

        Map answer = (Map) answer("({v: window.core.getUnitProperty('a', 'nothing')})");
        // containsKey shows the returned object has v present with a null value.
        assertTrue(answer.containsKey("v"));
        assertNull(answer.get("v"));
    }

    @Test
    public void aWorldIsBuiltByCreateWorldAndTakenDownByClearWorld() {
        // wc is absent after setUp, which built only folder f.
        assertNull(manager.getUnit("wc"));

        run("window.core.createWorld('w')");
        assertSame(node("w"), node("wc").getParent());

        // clearWorld takes the world's children out of both the registry and the view tree, and
        // leaves w itself in place.
        run("window.core.clearWorld('w')");
        assertNull(manager.getUnit("wc"));
        assertEquals(0, node("w").getChildCount());
    }

    @Test
    public void anEventRunsTheUnitsHandlerWithItsIdAndUnregisteringRemovesTheUnit() {
        assertTrue(node("c").getHidden());
        // c's OBJECT_TAP handler refers to unit, so unhiding c shows the handler ran with unit
        // bound to the triggering id.
        run("window.core.triggerEvent('c', 'OBJECT_TAP')");
        assertFalse(node("c").getHidden());

        run("window.core.unregisterUnit('c')");
        assertNull(manager.getUnit("c"));
        // Only c leaves root, and the other children keep their order.
        assertEquals("abw", childIds("root"));
    }

    @Test
    public void aNewGroupTakesOverAPropertyAnotherGroupIsAnimating() {
        // The first group, __animation0, holds a's opacity. The second animate creates
        // __animation1 with two animations and empties the first group's list, because a's opacity
        // now belongs to the newer group.
        run("window.core.animate({a: [{property: 'opacity', value: 0}]}, 1, null)");
        AnimationRunner first = manager.animationGroups.get("__animation0");
        assertEquals(1, first.animations.size());

        run("window.core.animate({a: [{property: 'opacity', value: 1}], b: [{property: 'opacity', value: 0}]}, 1, null)");

        assertTrue(first.animations.isEmpty());
        assertEquals(2, manager.animationGroups.get("__animation1").animations.size());
    }

    @Test
    public void aSolidBackgroundTweensItsColourAndAGradientItsStops() {
        run("var core = window.core; core.setUnitProperty('a', 'background', {color: '#FF0000'});"
                + " core.setUnitProperty('b', 'background', {linear: {entries: [{color: '#000000'}, {color: '#FFFFFF'}]}});"
                + " core.animate({a: [{property: 'background', value: {color: '#0000FF'}}],"
                + " b: [{property: 'background', value: {linear: {entries: [{color: '#00FF00'}, {color: '#FFFFFF'}]}}}]}, 0.2, null)");
        // The index checks assume a's animation comes before b's in the copied list, the order
        // they are written in the script.
        List<OffsetAnimation> animations = new ArrayList<>(manager.animationGroups.get("__animation0").animations);
        assertTrue(animations.get(0).steps.get(0) instanceof ColorAnimationListener);
        assertTrue(animations.get(1).steps.get(0) instanceof GradientAnimation);

        // Half a second of looper time outlasts the 0.2 s animation, so both backgrounds reach
        // their targets and the group is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(0xFF0000FF, SceneNode.colorOf(node("a").background));
        assertEquals(0xFF00FF00, SceneNode.colorOf(node("b").background));
        assertTrue(manager.animationGroups.isEmpty());
    }

    @Test
    public void resourceUrlsAreListedByUnit() {
        // Only units with URLs appear, each keyed by id with a list: x from its source uri and wc
        // from mainUrl, even though wc has not been built.
        Map urls = (Map) answer("window.core.getAllResourceUrls()");

        assertEquals(List.of("media/x.png"), urls.get("x"));
        assertEquals(List.of("page.html"), urls.get("wc"));
        assertEquals(2, urls.size());
    }
}
