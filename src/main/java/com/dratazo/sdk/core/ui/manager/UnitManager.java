/*
 * Keeps the units of one project folder in a map keyed by unit id, and turns script requests into
 * work on those units: creating them by type, reading and writing properties, running commands,
 * reparenting and grouped animations. Each request finds its unit with getUnit, then picks a
 * branch by building a selector string from the key and testing the unit's class, and the first
 * matching branch wins. Animations for one call go into an AnimationRunner stored in
 * animationGroups under a group id, and a new group removes from older groups any animation with
 * the same key on a SceneNode target. Open commands for units that do not exist yet wait in
 * pendingOpenTargets until createUnit or flushPending finds the unit. Results reach script through
 * evaluateScript calls that fire core events.
 */
package com.dratazo.sdk.core.ui.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.recyclerview.widget.RecyclerView;

import utils.IdGenerator;
import util.JsonEncoder;
import util.PathUtils;
import utils.ReleaseRunnable;
import util.PreferenceStore;
import util.TaskRunner;

import com.eclipsesource.v8.V8Object;
import com.malmstein.fenster.view.FensterVideoView;
import com.dratazo.sdk.core.ui.activity.PSCProjectFolderActivity;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.result.PhotoResult;

import analytics.ProductRegistry;
import app.analytics.AnalyticsTracker;
import config.ConfigHolder;
import lists.ListUtils;
import promise.LoadResult;
import settings.ProjectOptions;

import components.AnalyticsComponent;
import app.dataprovider.AnimationView;
import components.AudioComponent;
import components.AudioRateAnimation;
import components.AudioVolumeAnimation;
import app.dataprovider.BaseWidgetView;
import components.BorderAnimation;
import app.dataprovider.CacheReleaseTask;
import app.dataprovider.CameraMarkerDetector;
import app.dataprovider.CameraView;
import app.dataprovider.ColorAnimationListener;
import app.dataprovider.ComponentBase;
import components.ContentSizeApplier;
import app.dataprovider.ContentSizeUpdater;
import app.dataprovider.CropApplier;
import app.dataprovider.CropView;
import app.dataprovider.DataView;
import app.dataprovider.DelegatingAnimationListener;
import app.dataprovider.AlphaAnimation;
import app.dataprovider.HideAndFadeTask;
import app.dataprovider.NodeInvalidateRunnable;
import app.dataprovider.ShowFadeTask;
import components.GradientAnimation;
import app.dataprovider.DragDropSource;
import app.dataprovider.FlexContainerView;
import components.GradientBackgroundApplier;
import components.HideableComponent;
import components.ListComponent;
import components.LogComponent;
import app.dataprovider.MapWidget;
import components.MediaProviderComponent;
import components.ModuleListener;
import app.dataprovider.ModuleView;
import components.ObjectListComponent;
import components.ObjectsUpdateTask;
import components.ObjectsView;
import components.OpenerView;
import app.dataprovider.PhotoCaptureCallback;
import components.PopupOpenRunnable;
import components.PopupView;
import app.dataprovider.PurchaseView;
import app.dataprovider.RadiusAnimation;
import app.dataprovider.RateAnimationListener;
import app.dataprovider.RemoteDataProvider;
import app.dataprovider.SceneLayout;
import app.dataprovider.SceneNode;
import components.ScreenshotView;
import app.dataprovider.ScrollContainer;
import app.dataprovider.SequenceAnimationView;
import components.ShadowAnimation;
import components.ShadowApplier;
import components.ShapeBoundsAnimation;
import components.ShapeView;
import app.dataprovider.StackSlider;
import app.dataprovider.TextInputView;
import app.dataprovider.TimedTimelineView;
import app.dataprovider.TimelineView;
import app.dataprovider.TriggerMarkerTask;
import app.dataprovider.ValueAnimation;
import components.VibrationComponent;
import app.dataprovider.MediaControls;
import app.dataprovider.ViewTranslateScaleRangeAnimation;
import app.dataprovider.VolumeAnimationListener;

import app.unit.ElementFactory;
import app.unit.ProxyElement;

import animation.AnimationRunner;
import animation.OffsetAnimation;

import camera.CameraDetector;
import detectors.SensorDetector;

import sensors.BeaconSensor;
import sensors.BleSensor;
import sensors.CompassSensor;
import sensors.DurationSensor;
import sensors.FlaggedSensor;
import sensors.LocationSensor;
import sensors.MotionSensor;
import sensors.VelocitySensor;

import synchro.SynchroListener;
import synchro.SynchroManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;

/**
 * Implements SceneManager, so units can hold it as their manager. Several command branches below
 * cast a unit's manager back to UnitManager to reach its registry, so those units must be managed
 * by this class.
 */
public class UnitManager implements SceneManager {
    /**
     * Registry of live units by id. registerUnit and createUnit add an id only when it is absent,
     * so the first instance stored for an id stays until removeUnit drops it. getUnit returns null
     * for any id not in here.
     */
    public HashMap<String, ProxyElement> units = new HashMap();
    public String folderId, projectJson;
    public Options options;
    public PSCProjectFolderActivity activity = null;
    public HashMap<String, Boolean> unitFlags = new HashMap();
    /**
     * Maps a target unit id to the proxyId of the opener that asked to open it before the target
     * existed. The 'open' command fills it, and createUnit and flushPending remove an entry when
     * they find the target. A second request for the same target replaces the earlier opener.
     */
    public HashMap<String, String> pendingOpenTargets = new HashMap<>();
    /**
     * Keyed by the unitId passed to animateUnit, so a new call with the same id replaces the
     * runner stored for it. The synchronized wrapper covers single calls only. Iterating the
     * values still needs a lock on the map itself, which is why animateUnit wraps its conflict
     * scan in synchronized (animationGroups).
     */
    public Map<String, AnimationRunner> animationGroups = Collections.synchronizedMap(new HashMap<String, AnimationRunner>());

    /**
     * Set by the constructor from the folder's size, and true only when both width and height are
     * numbers and width is the smaller one. Equal sizes leave it false.
     */
    public boolean isPortrait = false;
    public int sysUiVisibility = 0;

    /**
     * Result hooks for evaluateScript. Both methods do nothing unless a subclass overrides them,
     * and every call in this class passes null instead of a callback.
     */
    public static class ScriptCallback {
        public void onSuccess(V8Object value) {}

        public void onFailure(Exception e) {}
    }

    public static class Options {
    }

    /**
     * Reads the folder whose _id matches folderId from the first element of the project JSON array.
     * sysUiVisibility and the orientation come from that folder's data map. Missing or non-numeric
     * values leave the defaults 0 and false.
     */
    public UnitManager(String folderId, String projectJson, ProjectOptions options) {
        this.folderId = folderId;
        this.projectJson = projectJson;
        this.options = options;

        // The whole project JSON is parsed as a list of maps, and only its first element is read
        // for the folders list, so a parsed but empty array fails at get(0). A null parse result
        // leaves every default in place.
        ArrayList<Map> loadedDataArray = (ArrayList<Map>) JsonEncoder.fromJson(
                ArrayList.class, projectJson);
        if (loadedDataArray != null) {
            ArrayList<Map> folders = (ArrayList<Map>) loadedDataArray.get(0).get("folders");
            if (folders != null) {
                for (Map folder : folders) {
                    // The loop compares every folder and does not stop at the first match. Each
                    // folder entry therefore needs an _id value, and if two folders share
                    // folderId, the later one's values win.
                    if (folder.get("_id").equals(folderId)) {
                        Object folderData = folder.get("data");
                        if (folderData instanceof Map) {
                            Map data = (Map) folderData;
                            Object width = data.get("width");
                            Object height = data.get("height");

                            // sysUiVisibility is copied only when it is present and numeric. A
                            // fractional number is truncated, so 3.7 gives 3. A string value is
                            // ignored and the field keeps 0.
                            if(data.containsKey("sysUiVisibility")){
                                Object sysUiVisibility = data.get("sysUiVisibility");
                                if(sysUiVisibility instanceof Number){
                                    this.sysUiVisibility = ((Number) sysUiVisibility).intValue();
                                }
                            }

                            if (width instanceof Number && height instanceof Number) {
                                // Worked example: width 768 and height 1024 give 768 < 1024, so
                                // isPortrait becomes true, while 1024 by 768 or 800 by 800 leave
                                // it false. Both sides are truncated with intValue before the
                                // comparison, so 100.9 by 100.2 counts as equal.
                                this.isPortrait = ((Number) width).intValue() < ((Number) height).intValue();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Calls onDestroy on each unit inside a single try, so a throw from any unit ends the loop and
     * the remaining units are skipped without notice. The units map itself is not emptied here.
     * Further cleanup is posted to the UI thread through ReleaseRunnable, and System.gc only
     * requests a collection, with no promise of when or whether it runs.
     */
    public final void release() {
        ConfigHolder.getInstance();
        try {
            for (ProxyElement unit : units.values()) {
                unit.onDestroy();
            }
        } catch (Throwable e) {
        }
        TaskRunner.runOnUiThread(new ReleaseRunnable());
        System.gc();
    }

    /**
     * Moves the child unit under the parent unit, both looked up by id, and both must be
     * SceneNodes because of the casts. The child is detached from its current ViewGroup first,
     * because Android refuses to add a view that still has a parent. An unknown child id makes the
     * call do nothing. An unknown parent id leaves the child detached and not re-added.
     */
    public final void reparentView(String parentId, String childId, Number zIndex) {
        ProxyElement child = getUnit(childId);
        if (child != null) {
            SceneNode node = (SceneNode) child;
            if (node.getParent() != null)
                ((ViewGroup) node.getParent()).removeView(node);
            ProxyElement parentProxy = getUnit(parentId);
            if (parentProxy != null) {
                SceneNode parent = (SceneNode) parentProxy;
                int atIndex = -1;
                // Only container parents take part in z ordering. For any other parent, neither
                // the stored zIndex nor the insertion index changes, and the child is added with
                // atIndex -1.
                if (parent.isContainer()) {
                    if (zIndex != null) {
                        node.zIndex = zIndex.intValue();
                    }
                    // Finds the first SceneNode sibling whose z is strictly greater than the new
                    // one, and inserts before it, so equal z values keep their arrival order.
                    // Example: siblings with z 0, 2 and 5 at indexes 0, 1 and 2, and a child with
                    // z 3, give atIndex 2. A z of 5 or higher finds no sibling and leaves -1.
                    // Children that are not SceneNodes are skipped but still count toward the
                    // index.
                    if (zIndex != null) {
                        int childCount = parent.getChildCount();
                        for (int i = 0; i < childCount; i ++) {
                            View v = parent.getChildAt(i);
                            if (!(v instanceof SceneNode)) continue;
                            SceneNode sibling = (SceneNode) v;
                            if (sibling.getZindex() > zIndex.intValue()) {
                                atIndex = i;
                                break;
                            }
                        }
                    }
                }

                parent.addChild(node, atIndex);
            }
        }
    }

    /* ANIMATE */

    public final AnimationRunner animateUnit(final String unitId, final String callbackId, Map<String, ArrayList<Map>> animations, Number duration, Map timing) {
        // Builds one animation group from a map of unit id to property changes and returns its
        // runner, or null when nothing could be animated. A fresh runner is stored under unitId
        // before any animation is built, which replaces whatever group held that id. The replaced
        // runner is not stopped here. Properties that have no animated form are applied at once
        // while the loop runs.
        AnimationRunner animator = new AnimationRunner();
        animationGroups.put(unitId, animator);

        // Each map key is a target unit id, and its value is a list of maps, each with 'property'
        // and 'value'. Unknown unit ids are skipped silently, so one bad id does not stop the
        // other targets.
        for (Map.Entry<String, ArrayList<Map>> entry : animations.entrySet()) {
            ProxyElement unit = getUnit(entry.getKey());

            if (unit == null) {
                ConfigHolder.getInstance();
                continue;
            }

            ArrayList<Map> properties = entry.getValue();

            int capacity = properties.size();
            ArrayList<String> unitProperties = new ArrayList<String>(capacity + 5 + capacity / 10);
            for (Map property : properties) {
                unitProperties.add((String) property.get("property"));
            }

            // The full list of property names for this unit is set before the loop that builds
            // animations. So that list is already complete when any branch below runs, even for
            // properties later in the list.
            unit.setAnimatingProperties(unitProperties);

            for (Map property : properties) {
                String key = (String) property.get("property");
                Object value = property.get("value");
                OffsetAnimation offsetAnimation = null;

                // The property name becomes a selector by capitalising its first letter:
                // 'cornerRadius' gives 'animateCornerRadius' and 'zindex' gives 'animateZindex'.
                // Each branch tests the selector together with the unit's class, and the first
                // match wins. A key with no matching branch produces no animation and no error. An
                // empty property name fails at charAt(0).
                String selector = "animate" + Character.toUpperCase(key.charAt(0)) + key.substring(1);

                if (selector.equals("animateBackground") && unit instanceof SceneNode) {
                    SceneNode node = (SceneNode) unit;
                    Map bgValue = (Map) value;

                    Map bgCurrent = node.background;
                    // Solid colour path. When the node allows animation and its background
                    // differs, the colour is tweened from the current colour to the target colour.
                    // GradientBackgroundApplier then installs the full target map once the
                    // animation completes.
                    if (node.isAnimatable() && SceneNode.hasChangedBackground(bgCurrent, bgValue)) {
                        int fromColor = SceneNode.colorOf(bgCurrent);
                        int toColor = SceneNode.colorOf(bgValue);

                        offsetAnimation = new OffsetAnimation(node, "animateBackground");
                        offsetAnimation.steps.add(new ColorAnimationListener(node, fromColor, toColor));
                        offsetAnimation.completions.add(new GradientBackgroundApplier(node, bgValue));
                    } else {
                        // Otherwise the two backgrounds are checked for a gradient tween: both
                        // linear, or both radial, with the same number of entries. Example: linear
                        // with 3 entries to linear with 3 entries is compatible, but 3 entries to
                        // 2 is not. Linear to radial falls through to hasChangedBackground. A null
                        // current or target background leaves the flag false.
                        boolean isCompatibleGradient = false;
                        if (bgCurrent != null && bgValue != null) {
                            if (bgCurrent.containsKey("linear") && bgValue.containsKey("linear")) {
                                Map<String, Object> bgCurrentLinear = (Map<String, Object>) bgCurrent.get("linear");
                                Map<String, Object> bgValueLinear = (Map<String, Object>) bgValue.get("linear");

                                isCompatibleGradient = bgCurrentLinear.containsKey("entries") && bgValueLinear.containsKey("entries") &&
                                        ((ArrayList) bgCurrentLinear.get("entries")).size() == ((ArrayList) bgValueLinear.get("entries")).size();

                            } else if (bgCurrent.containsKey("radial") && bgValue.containsKey("radial")) {
                                Map<String, Object> bgCurrentRadial = (Map<String, Object>) bgCurrent.get("radial");
                                Map<String, Object> bgValueRadial = (Map<String, Object>) bgValue.get("radial");

                                isCompatibleGradient = bgCurrentRadial.containsKey("entries") && bgValueRadial.containsKey("entries") &&
                                        ((ArrayList) bgCurrentRadial.get("entries")).size() == ((ArrayList) bgValueRadial.get("entries")).size();
                            } else {
                                isCompatibleGradient = SceneNode.hasChangedBackground(bgCurrent, bgValue);
                            }
                        }

                        // Compatible gradients are tweened entry by entry. Anything else is
                        // applied at once with no animation, and the node is invalidated on the UI
                        // thread so the change is drawn.
                        if (isCompatibleGradient) {
                            offsetAnimation = new OffsetAnimation(node, "animateBackground");
                            offsetAnimation.steps.add(new GradientAnimation(node, bgCurrent, bgValue));
                            offsetAnimation.completions.add(new GradientBackgroundApplier(node, bgValue));
                        }else{
                            node.setBackground(bgValue);
                            TaskRunner.runOnUiThread(new NodeInvalidateRunnable(node));

                        }
                    }
                } else if (selector.equals("animateCornerRadius") && unit instanceof SceneNode) {
                    SceneNode node = (SceneNode) unit;
                    // A single radius is spread to all four corners, so 12 becomes [12, 12, 12,
                    // 12]. The 'radius' branch below takes the four values as given. Both branches
                    // label their animation 'animateCornerRadius'.
                    Integer radius = ((Number) value).intValue();
                    ArrayList<Number> target = new ArrayList<Number>(Arrays.asList(radius, radius, radius, radius));
                    ArrayList<Number> source = node.cornerRadii;

                    offsetAnimation = new OffsetAnimation(node, "animateCornerRadius");
                    offsetAnimation.steps.add(new RadiusAnimation(node, source, target));
                } else if (selector.equals("animateRadius") && unit instanceof SceneNode) {
                    SceneNode node = (SceneNode) unit;
                    ArrayList<Number> target = (ArrayList<Number>) value;
                    ArrayList<Number> source = node.cornerRadii;

                    offsetAnimation = new OffsetAnimation(node, "animateCornerRadius");
                    offsetAnimation.steps.add(new RadiusAnimation(node, source, target));
                } else if (selector.equals("animateShadow") && unit instanceof SceneNode) {
                    SceneNode node = (SceneNode) unit;
                    ArrayList shadowTo = (ArrayList) value;
                    ArrayList<Map<String, Object>> shadowFrom = node.shadows;

                    ArrayList paint = new ArrayList();
                    // One empty paint map is made per shadow slot, sized to the longer of the two
                    // lists. Going from 1 shadow to 3 makes 3 maps, and a null list counts as 0.
                    int size = Math.max(shadowFrom == null ? 0 : shadowFrom.size(), shadowTo == null ? 0 : shadowTo.size());
                    for (int i = 0; i < size; i++) {
                        paint.add(new HashMap<String, Object>());
                    }

                    // includeTransform is false when the node's animatingProperties lists
                    // 'transform'. It is passed to ShadowAnimation together with the frame
                    // computed below.
                    boolean includeTransform = !node.animatingProperties.contains("transform");

                    // The frame is the node's position and size widened by its insets. A ShapeView
                    // keeps its current size without adding the insets, but left and top still
                    // subtract the insets for every node. Example: x 50 with insets.left 10 gives
                    // left 40, and width 200 with insets width 20 gives 220 for a node that is not
                    // a shape.
                    float left = node.getX() - node.insets.left;
                    float top = node.getY() - node.insets.top;
                    int currentWidth = node.getCurrentWidth();
                    boolean isShape = node instanceof ShapeView;
                    float width = currentWidth + (isShape ? 0 : node.insets.width());
                    float height = node.getCurrentHeight() + (isShape ? 0 : node.insets.height());

                    offsetAnimation = new OffsetAnimation(node, "animateShadow");
                    offsetAnimation.steps.add(new ShadowAnimation(node, paint, shadowFrom, shadowTo, includeTransform, left, top, width, height));
                    offsetAnimation.completions.add(new ShadowApplier(node, shadowTo));
                } else if (selector.equals("animateOpacity") && unit instanceof SceneNode) {
                    // Opacity and transform animations are built by the node itself.
                    // userInteraction, zIndex and includeInLayout below are applied at once and
                    // add nothing to the runner.
                    offsetAnimation = ((SceneNode) unit).animateOpacity((Number) value);
                } else if (selector.equals("animateTransform") && unit instanceof SceneNode) {
                    offsetAnimation = ((SceneNode) unit).animateTransform((Map) value);
                } else if (selector.equals("animateUserInteraction") && unit instanceof SceneNode) {
                    ((SceneNode) unit).setUserInteraction((Boolean) value);
                } else if (selector.equals("animateZindex") && unit instanceof SceneNode) {
                    SceneNode node = (SceneNode) unit;
                    Number zIndex = (Number) value;
                    if (zIndex != null) {
                        node.zIndex = zIndex.intValue();
                    }
                } else if (selector.equals("animateIncludeInLayout") && unit instanceof SceneNode) {
                    ((SceneNode) unit).setIncludeInLayout((Boolean) value);
                } else if (selector.equals("animateVisible") && unit instanceof SceneNode) {
                    SceneNode node = (SceneNode) unit;
                    Boolean visible = (Boolean) value;

                    float fromAlpha = node.alphaValue.floatValue();
                    // Hiding fades to 0. Showing fades back to the stored alphaValue, so a node
                    // with alphaValue 0.8 ends at 0.8, not 1. The fade starts at 0 when the node
                    // is not currently visible, and otherwise at its present alpha.
                    float toAlpha = !(boolean) visible ? 0 : node.alphaValue.floatValue();

                    offsetAnimation = new OffsetAnimation(node, "animateVisible");
                    offsetAnimation.shouldSync = true;

                    // When hiding, the original alpha is handed to HideAndFadeTask. When showing,
                    // ShowFadeTask is posted first, so the view can be visible during the fade-in.
                    if (!(boolean) visible)
                        offsetAnimation.completions.add(new HideAndFadeTask(node, fromAlpha));
                    else
                        TaskRunner.runOnUiThread(new ShowFadeTask(node));

                    float from = !node.visible ? 0 : node.getAlpha();
                    offsetAnimation.steps.add(new AlphaAnimation(node, from, toAlpha));
                } else if (selector.equals("animateDefaultContentOffset") && unit instanceof ScrollContainer) {
                    ScrollContainer scrollContainer = (ScrollContainer) unit;
                    ArrayList<Number> values = (ArrayList<Number>) value;
                    // The scroll container builds the offset animation itself from the [x, y]
                    // values.
                    offsetAnimation = scrollContainer.createOffsetAnimation(values);
                } else if (selector.equals("animateContentSize") && unit instanceof ScrollContainer) {
                    ScrollContainer scrollContainer = (ScrollContainer) unit;
                    ArrayList size = (ArrayList) value;
                    // Only a list holding at least a width and a height is animated. Growing in
                    // either axis adds a ContentSizeUpdater as a start action. Every animated size
                    // change adds ContentSizeApplier at completion. Example: 300x600 to 300x900
                    // grows in height and gets both, while 300x600 to 300x400 gets only the
                    // completion.
                    if (size != null && size.size() > 1) {
                        Number fromWidth = scrollContainer.contentSize.get(0);
                        Number fromHeight = scrollContainer.contentSize.get(1);
                        Number toWidth = (Number) size.get(0);
                        Number toHeight = (Number) size.get(1);

                        offsetAnimation = new OffsetAnimation(scrollContainer, "animateContentSize");
                        if (fromWidth.intValue() < toWidth.intValue() || fromHeight.intValue() < toHeight.intValue()) {
                            offsetAnimation.startActions.add(new ContentSizeUpdater(scrollContainer, fromWidth.intValue(), toWidth.intValue(), fromHeight.intValue(), toHeight.intValue()));
                        }
                        offsetAnimation.completions.add(new ContentSizeApplier(scrollContainer, size));

                        // When defaultContentOffset is not being animated in the same call, the
                        // current offset is pulled back to fit the new size. Example: scrollX 400,
                        // new width 800 and view width 500 give min(400, 300) = 300. An axis
                        // without a scroll view contributes 0, and if neither axis has one, no
                        // offset animation is added.
                        if (scrollContainer.animatingProperties.indexOf("defaultContentOffset") == -1) {
                            ArrayList<Number> values = new ArrayList<Number>();

                            boolean shouldAnimate = false;
                            if (scrollContainer.horizontalScroll != null) {
                                values.add(Math.min(scrollContainer.horizontalScroll.getScrollX(), toWidth.intValue() - scrollContainer.getWidth()));
                                shouldAnimate = true;
                            } else {
                                values.add(0);
                            }

                            if (scrollContainer.verticalScroll != null) {
                                values.add(Math.min(scrollContainer.verticalScroll.getScrollY(), toHeight.intValue() - scrollContainer.getHeight()));
                                shouldAnimate = true;
                            } else {
                                values.add(0);
                            }

                            if (shouldAnimate) {
                                OffsetAnimation contentOffsetAnimation = scrollContainer.createOffsetAnimation(values);
                                // The offset tween runs as a step of the size animation through
                                // DelegatingAnimationListener, instead of being added to the
                                // runner on its own.
                                offsetAnimation.steps.add(new DelegatingAnimationListener(contentOffsetAnimation));
                            }
                        }
                    }
                    // This assignment comes after fromWidth and fromHeight were read above. Moving it
                    // earlier would make the animation start from the target size.
                    scrollContainer.contentSize = size;
                } else if (selector.equals("animateIsUserScroll") && unit instanceof ScrollContainer) {
                    ((ScrollContainer) unit).setIsUserScroll((Boolean) value);
                } else if (selector.equals("animateIsUserScroll") && unit instanceof SceneLayout) {
                    ((SceneLayout) unit).setIsUserScroll((Boolean) value);
                } else if (selector.equals("animateDefaultIndex") && unit instanceof SceneLayout) {
                    SceneLayout scenePager = (SceneLayout) unit;
                    Number defaultIndex = (Number) value;
                    int currentIndex;
                    // The starting index comes from pager when it exists, and otherwise from
                    // viewPager. ValueAnimation steps from that index to the requested one.
                    if (scenePager.pager != null) {
                        currentIndex = scenePager.pager.getCurrentItem();
                    } else {
                        currentIndex = scenePager.viewPager.getCurrentItem();
                    }
                    int toIndex = defaultIndex.intValue();
                    offsetAnimation = new OffsetAnimation(scenePager, "animateDefaultIndex");
                    offsetAnimation.steps.add(new ValueAnimation(scenePager, currentIndex, toIndex));
                } else if (selector.equals("animateIsUserScroll") && unit instanceof FlexContainerView) {
                    ((FlexContainerView) unit).setIsUserScroll((Boolean) value);
                } else if (selector.equals("animateBorder") && unit instanceof ShapeView) {
                    ShapeView shape = (ShapeView) unit;
                    Map border = (Map) value;
                    // The target width comes from border.solid.weight, while the target colour
                    // comes from the whole border map through colorOf. The start values are the
                    // shape's current borderWidth and borderColor. A border map without 'solid'
                    // fails here.
                    Map solidA = (Map) border.get("solid");
                    float widthA = shape.borderWidth;
                    float widthB = ((Number) solidA.get("weight")).floatValue();
                    int colorA = shape.borderColor;
                    int colorB = SceneNode.colorOf(border);

                    offsetAnimation = new OffsetAnimation(shape, "animateBorder");
                    offsetAnimation.steps.add(new BorderAnimation(shape, widthA, widthB, colorA, colorB));
                } else if (selector.equals("animateShapeBounds") && unit instanceof ShapeView) {
                    ShapeView shape = (ShapeView) unit;
                    Map shapeBounds = (Map) value;

                    // Left, top, width and height are each tweened from the shape's stored bounds
                    // to the new map, so both maps must carry all four numbers.
                    float fromLeft = ((Number) shape.shapeBounds.get("left")).floatValue();
                    float toLeft = ((Number) shapeBounds.get("left")).floatValue();

                    float fromTop = ((Number) shape.shapeBounds.get("top")).floatValue();
                    float toTop = ((Number) shapeBounds.get("top")).floatValue();

                    float fromWidth = ((Number) shape.shapeBounds.get("width")).floatValue();
                    float toWidth = ((Number) shapeBounds.get("width")).floatValue();

                    float fromHeight = ((Number) shape.shapeBounds.get("height")).floatValue();
                    float toHeight = ((Number) shapeBounds.get("height")).floatValue();

                    offsetAnimation = new OffsetAnimation(shape, "animateShapeBounds");
                    offsetAnimation.steps.add(new ShapeBoundsAnimation(shape, fromLeft, toLeft, fromTop, toTop, fromWidth, toWidth, fromHeight, toHeight));
                } else if (selector.equals("animateCrop") && unit instanceof CropView) {
                    final CropView cropView = (CropView) unit;
                    Map crop = (Map) value;
                    // The crop map is stored on the view before anything else, so it is kept even
                    // when no animation follows, for example when the image is null.
                    cropView.crop = crop;

                    if (cropView.image != null) {
                        // Example: an image that is not laid out and measures 0 by 0 takes the
                        // deferred CropApplier path. An image that is already laid out, or has any
                        // nonzero size, is animated.
                        if (!ViewCompat.isLaidOut(cropView.image) && cropView.image.getWidth() + cropView.image.getHeight() == 0) {
                            // The image has no size yet, so the crop is applied later instead of animated
                            TaskRunner.runOnUiThread(new CropApplier(cropView, crop));
                        } else {
                            // A null or empty crop counts as a reset, with translation to 0 and
                            // scale to 1. Otherwise the target scale is the crop view's width over
                            // the image's width, so 200 / 400 gives 0.5, and height works the same
                            // way. Left and top are taken from the crop map.
                            boolean reset = crop == null || crop.size() == 0;

                            float fromX = cropView.image.getX();
                            float toX = reset ? 0 : ((Number) crop.get("left")).floatValue();

                            float fromY = cropView.image.getY();
                            float toY = reset ? 0 : ((Number) crop.get("top")).floatValue();

                            float fromScaleX = cropView.image.getScaleX();
                            float toScaleX = reset ? 1 : ((float) cropView.getWidthFor(Boolean.FALSE) / (float) cropView.image.getWidth());

                            float fromScaleY = cropView.image.getScaleY();
                            float toScaleY = reset ? 1 : ((float) cropView.getHeightFor(Boolean.FALSE) / (float) cropView.image.getHeight());

                            offsetAnimation = new OffsetAnimation(cropView, "animateCrop");
                            offsetAnimation.completions.add(new CropApplier(cropView, crop));
                            offsetAnimation.steps.add(new ViewTranslateScaleRangeAnimation(cropView, fromX, toX, fromY, toY, toScaleX, fromScaleX, toScaleY, fromScaleY));
                        }
                    }
                } else if (selector.equals("animateVolume") && unit instanceof MediaControls) {
                    MediaControls mediaComponent = (MediaControls) unit;
                    Number toVolume = (Number) value;

                    offsetAnimation = new OffsetAnimation(mediaComponent, "animateVolume");
                    // MediaControls branches come before AudioComponent ones, so a unit that is
                    // both gets the media tween. Each tween starts from the component's current
                    // volume or rate field.
                    offsetAnimation.steps.add(new VolumeAnimationListener(mediaComponent, mediaComponent.volume, toVolume.floatValue()));
                } else if (selector.equals("animateRate") && unit instanceof MediaControls) {
                    MediaControls mediaComponent = (MediaControls) unit;
                    Number toRate = (Number) value;

                    offsetAnimation = new OffsetAnimation(mediaComponent, "animateRate");
                    offsetAnimation.steps.add(new RateAnimationListener(mediaComponent, mediaComponent.rate, toRate.floatValue()));
                } else if (selector.equals("animateVolume") && unit instanceof AudioComponent) {
                    AudioComponent audioComponent = (AudioComponent) unit;
                    Number toVolume = (Number) value;

                    offsetAnimation = new OffsetAnimation(audioComponent, "animateVolume");
                    offsetAnimation.steps.add(new AudioVolumeAnimation(audioComponent, audioComponent.volume, toVolume.floatValue()));
                } else if (selector.equals("animateRate") && unit instanceof AudioComponent) {
                    AudioComponent audioComponent = (AudioComponent) unit;
                    Number toRate = (Number) value;

                    offsetAnimation = new OffsetAnimation(audioComponent, "animateRate");
                    offsetAnimation.steps.add(new AudioRateAnimation(audioComponent, audioComponent.rate, toRate.floatValue()));
                } else if (selector.equals("animateDefMarker") && unit instanceof MapWidget) {
                    MapWidget mapView = (MapWidget) unit;
                    String marker = (String) value;
                    // The marker change is handed to mapView.post instead of running inline, and
                    // no animation is added to the runner.
                    mapView.post(new TriggerMarkerTask(mapView, marker));
                } else if (selector.equals("animateMIds") && unit instanceof ModuleView) {
                    ModuleView moduleComponent = (ModuleView) unit;
                    ArrayList moduleIds = (ArrayList) value;
                    // The module ids are only stored, for a later download or cancel command.
                    // Nothing is animated.
                    moduleComponent.pendingModuleIds = moduleIds;
                }

                if (offsetAnimation != null) {
                    animator.add(offsetAnimation);
                }
            }
        }

        // The group runs only if at least one property produced an animation. Immediate changes
        // such as zIndex have already been applied by now in either case.
        boolean hasAnimations = animator.animations.size() > 0;
        if (hasAnimations) {
            // AnimationCompletion receives this manager, the group id, the runner and the callback
            // id. Both the spring path and the tween path end by running it.
            Runnable completion = new AnimationCompletion(this, unitId, animator, callbackId);

            // The presence of springDamping alone selects the spring path, but springTension is
            // then read with no check, so both must be numbers. Tension sets the spring's
            // stiffness and damping sets its damping ratio. duration and bezier are not used on
            // this path.
            boolean isSpring = timing != null && timing.containsKey("springDamping");
            if (isSpring) {
                SpringAnimation springy = animator.getSpringAnimation();

                float tension = ((Number) timing.get("springTension")).floatValue();
                springy.getSpring().setStiffness(tension);

                float damping = ((Number) timing.get("springDamping")).floatValue();
                springy.getSpring().setDampingRatio(damping);

                springy.addEndListener(new SpringEndListener(completion));
            } else {
                ValueAnimator anim = animator.getValueAnimator();
                // Duration arrives in seconds and becomes milliseconds: 0.25 gives 250 and 1.5
                // gives 1500, with any fraction of a millisecond truncated. duration must be
                // non-null on this path.
                anim.setDuration((long) (duration.floatValue() * 1000));

                // A bezier list supplies x1, y1, x2, y2 for a cubic timing curve and must hold
                // four numbers. Without it, the animator keeps its default interpolator.
                if (timing != null && timing.containsKey("bezier")) {
                    ArrayList<Number> bezier = (ArrayList<Number>) timing.get("bezier");

                    anim.setInterpolator(PathInterpolatorCompat.create(bezier.get(0).floatValue(), bezier.get(1).floatValue(),
                            bezier.get(2).floatValue(), bezier.get(3).floatValue()));
                }

                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationCancel(Animator animation) {
                        Map<String, AnimationRunner> map = animationGroups;
                        if (map != null) {
                            map.remove(unitId);
                        }
                    }

                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        completion.run();
                    }
                });
            }

            if (!animationGroups.isEmpty()) {
                // The unmodifiable wrapper only blocks writes through this reference. It is a live
                // view of animator.animations.
                Set<OffsetAnimation> activeAnimations = Collections.unmodifiableSet(animator.animations);

                // Other groups stop animating what this group now animates
                synchronized (animationGroups) {
                    for (AnimationRunner value : animationGroups.values()) {
                        if (animator.equals(value)) {
                            continue;
                        }

                        // For every other group, any animation whose key matches one in the new
                        // group is dropped from both its animations set and its animationsByKey
                        // index, under a lock on that runner. Only SceneNode targets are looked
                        // up, so animations on other targets, such as audio volume, are never
                        // removed from older groups.
                        for (OffsetAnimation conflicting : activeAnimations) {
                            OffsetAnimation existing = null;
                            if (conflicting.target instanceof SceneNode) {
                                existing = value.animationsByKey.get(AnimationRunner.keyOf(conflicting));
                            }
                            if (existing != null) {
                                synchronized (value) {
                                    value.animations.remove(existing);
                                    if (existing.target instanceof SceneNode) {
                                        value.animationsByKey.remove(AnimationRunner.keyOf(existing));
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } else {
            // This branch runs when nothing could be animated, for example when every unit id is
            // unknown or only immediate properties were given. The group is dropped and the
            // 'animate' event fires at once, so the script callback for callbackId still runs. The
            // method then returns null.
            animationGroups.remove(unitId);
            evaluateScript("window.core.triggerEvent('" + callbackId + "', 'animate')", null);
        }

        return hasAnimations ? animator : null;
    }

    /* EVENT */

    public final void callUnitMethod(String unitId, String method, ArrayList args) {
        // Runs a named command on one unit with positional script arguments. The unit must be
        // registered, because isReady is called on it with no null check. Commands are dispatched
        // only when isReady() returns false, so a ready unit ignores all of them. Each branch
        // pairs the method name with the unit's class, the first match wins, and unmatched pairs
        // do nothing. Arguments are cast without checks, so a wrong type surfaces as
        // ClassCastException.
        ProxyElement unit = getUnit(unitId);

        if (!unit.isReady()) {
            if (method.equals("onObjectLoaded") && unit instanceof BaseWidgetView) {
                BaseWidgetView widget = (BaseWidgetView) unit;
                String value = (String) args.get(0);
                String source = (String) args.get(1);

                // The property map in the third argument is applied to the widget.
                Map properties = (Map) args.get(2);
                widget.applyProperties(properties);

            } else if (method.equals("startSensor") && unit instanceof SensorDetector) {
                ((SensorDetector) unit).start();
            } else if (method.equals("stopSensor") && unit instanceof SensorDetector) {
                ((SensorDetector) unit).stop();
            } else if (method.equals("refreshDropTargetUnits") && unit instanceof DragDropSource) {
                DragDropSource component = (DragDropSource) unit;
                ArrayList<String> unitIds = (ArrayList<String>) args.get(0);
                // Makes the drop target list match the one given. Example: dropUnits [a, b] and
                // new ids [b, c] give removed [a] and added [c]. c is appended, and a is reset and
                // taken out of dropIds and dropUnits, leaving [b, c]. A null list counts as empty,
                // so every current target is removed. refreshDropTargets then runs once for the
                // final list.
                if (unitIds == null) {
                    unitIds = new ArrayList<String>();
                }
                ArrayList<String> removedIds = ListUtils.subtract(component.dropUnits, unitIds);
                ArrayList<String> addedIds = ListUtils.subtract(unitIds, component.dropUnits);

                component.dropUnits.addAll(addedIds);

                for (String removedId : removedIds) {
                    component.resetDrop(removedId);
                    int index = component.dropIds.indexOf(removedId);
                    if (index != -1) {
                        component.dropIds.remove(index);
                    }

                    component.dropUnits.remove(component.dropUnits.indexOf(removedId));
                }

                component.refreshDropTargets();
            } else if (method.equals("resetDrop") && unit instanceof DragDropSource) {
                DragDropSource component = (DragDropSource) unit;
                String dragIndex = (String) args.get(0);
                component.resetDrop(dragIndex);
            } else if (method.equals("layer") && unit instanceof StackSlider) {
                StackSlider stackSlider = (StackSlider) unit;
                // The arguments are [stackId, index, animated], where animated is optional. A
                // missing or null animated flag falls back to false before the slider syncs to the
                // new current stack.
                Boolean animated = false;
                if (args.size() > 2) {
                    animated = (Boolean) args.get(2);
                }
                String stackId = (String) args.get(0);
                Number index = (Number) args.get(1);

                stackSlider.currentStack = stackId;
                stackSlider.syncToPlayback(animated != null ? animated : Boolean.FALSE, false);
            } else if (method.equals("layer") && unit instanceof FlexContainerView) {
                FlexContainerView flexboxComponent = (FlexContainerView) unit;

                Boolean animated = false;
                if (args.size() > 2) {
                    animated = (Boolean) args.get(2);
                }
                String stackId = (String) args.get(0);
                Number index = (Number) args.get(1);

                // For a flex container, 'layer' passes args[1] to setAnimationDuration, and
                // 'refresh' below passes args[0].
                flexboxComponent.setAnimationDuration(index);
            } else if (method.equals("reload") && unit instanceof FlexContainerView) {
                FlexContainerView flexboxComponent = (FlexContainerView) unit;

                flexboxComponent.refreshChildren();
            } else if (method.equals("refresh") && unit instanceof FlexContainerView) {
                ((FlexContainerView) unit).setAnimationDuration((Number) args.get(0));
            } else if (method.equals("scrollToItem") && unit instanceof FlexContainerView) {
                FlexContainerView flexboxComponent = (FlexContainerView) unit;

                Number itemIndex = (Number) args.get(0);
                Number scrollPosition = (Number) args.get(1);
                // The arguments are [itemIndex, scrollPosition, duration in seconds], so 0.3 gives
                // 300 ms. A duration that truncates to 0 ms, such as 0.0004, calls b0 with the
                // index instead of using the smooth scroller.
                Number duration = ((Number) args.get(2)).floatValue() * 1000;

                if (duration.intValue() == 0) {
                    flexboxComponent.recyclerView.b0(itemIndex.intValue());
                } else {
                    flexboxComponent.smoothScroller.setTargetPosition(itemIndex.intValue());
                    flexboxComponent.smoothScroller.duration = duration.intValue();
                    // scrollPosition 2 sets snapPreference 1, 1 sets 1234, and any other value
                    // sets -1. The smooth scroll starts only when the RecyclerView has a layout
                    // manager.
                    if (scrollPosition.intValue() == 2) {
                        flexboxComponent.smoothScroller.snapPreference = 1;
                    } else if (scrollPosition.intValue() == 1) {
                        flexboxComponent.smoothScroller.snapPreference = 1234;
                    } else {
                        flexboxComponent.smoothScroller.snapPreference = -1;
                    }

                    RecyclerView.LayoutManager layoutManager = flexboxComponent.recyclerView.getLayoutManager();

                    if (layoutManager != null) {
                        layoutManager.startSmoothScroll(flexboxComponent.smoothScroller);
                    }
                }
            } else if (method.equals("addItem") && unit instanceof ListComponent) {
                String itemId = (String) args.get(0);
                String key = (String) args.get(1);

                // The arguments are [itemId, key, localsProxyIds, globalsProxyIds], and units are
                // resolved through the list component's own manager. localsProxyIds maps each
                // local unit id to its proxy id, and it is inverted for setProxyId, so {l1: p1}
                // becomes {p1: l1}.
                Map localsProxyIds = (Map) args.get(2);
                Map globalsProxyIds = (Map) args.get(3);

                SceneNode subunit = (SceneNode) ((UnitManager) ((ListComponent) unit).manager).getUnit(itemId);
                subunit.setProxy(Boolean.TRUE);
                Set<String> localIds = localsProxyIds.keySet();
                HashMap<String, Object> proxyIds = new HashMap();
                for (String localId : localIds) {
                    proxyIds.put((String) localsProxyIds.get(localId), localId);
                }

                subunit.setProxyId(proxyIds);

                localIds = localsProxyIds.keySet();

                // Each local unit's renderer properties are replayed onto its proxy id through
                // setUnitProperty, so {l1: p1} copies every renderer property of l1 onto unit p1.
                // A local id that is not registered is skipped. The item is then added to the
                // list's items.
                for (String localId : localIds) {
                    String proxyId = (String) localsProxyIds.get(localId);
                    ProxyElement localUnit = ((UnitManager) ((ListComponent) unit).manager).getUnit(localId);

                    if (localUnit != null) {
                        ArrayList propertiesElement = localUnit.getRendererProperties();

                        if (propertiesElement != null) {
                            for (HashMap rendererProperty : (ArrayList<HashMap>) propertiesElement) {
                                ((UnitManager) ((ListComponent) unit).manager).setUnitProperty(rendererProperty.get("value"), proxyId, (String) rendererProperty.get("property"));
                            }
                        }
                    }
                }

                ((ListComponent) unit).items.add(subunit);

            } else if (method.equals("removeItem") && unit instanceof ListComponent) {
                ListComponent listComponent = (ListComponent) unit;

                String itemId = (String) args.get(0);
                String key = (String) args.get(1);
                Map globalsProxyIds = (Map) args.get(2);

                // Here the arguments are [itemId, key, globalsProxyIds]. The globals map is
                // inverted the same way, from id-to-proxy into proxy-to-id, before removeProxyId,
                // and the item then leaves the list.
                SceneNode subunit = (SceneNode) ((UnitManager) listComponent.manager).getUnit(itemId);
                Set<String> globalIds = globalsProxyIds.keySet();
                HashMap<String, Object> proxyIds = new HashMap();
                for (String globalId : globalIds) {
                    proxyIds.put((String) globalsProxyIds.get(globalId), globalId);
                }

                subunit.removeProxyId(proxyIds);
                listComponent.items.remove(subunit);
            } else if (method.equals("open") && unit instanceof OpenerView) {
                OpenerView openableComponent = (OpenerView) unit;

                String targetId = (String) args.get(0);
                // An existing target gets onStop at once. Otherwise the request waits in the
                // manager's pendingOpenTargets under the target id, replacing any earlier opener
                // for that id.
                ProxyElement target = ((UnitManager) openableComponent.manager).getUnit(targetId);
                if (target != null) {
                    target.onStop();
                } else {
                    // The target is opened once it is created
                    ((UnitManager) openableComponent.manager).pendingOpenTargets.put(targetId, openableComponent.proxyId);
                }
            } else if (method.equals("close") && unit instanceof OpenerView) {
                OpenerView openableComponent = (OpenerView) unit;
                // The target must exist and be a HideableComponent, because the cast and the hide
                // call have no guard.
                String targetId = (String) args.get(0);
                ((HideableComponent) ((UnitManager) openableComponent.manager).getUnit(targetId)).hide();
            } else if (method.equals("open") && unit instanceof PopupView) {
                PopupView popupComponent = (PopupView) unit;
                // Opening a popup is posted to the UI thread, while 'close' below runs on the
                // calling thread.
                TaskRunner.runOnUiThread(new PopupOpenRunnable(popupComponent));
            } else if (method.equals("close") && unit instanceof PopupView) {
                PopupView popupComponent = (PopupView) unit;
                popupComponent.close();
            } else if (method.equals("play") && unit instanceof MediaControls) {
                MediaControls mediaComponent = (MediaControls) unit;
                mediaComponent.play(false);
            } else if (method.equals("stop") && unit instanceof MediaControls) {
                MediaControls mediaComponent = (MediaControls) unit;

                Boolean force = (Boolean) args.get(0);

                // A null force flag counts as false, and the other two flags are passed as false
                // for every stop from this command.
                if (force == null) {
                    force = false;
                }
                mediaComponent.stop(force, false, false);
            } else if (method.equals("togglePlayPause") && unit instanceof MediaControls) {
                MediaControls mediaComponent = (MediaControls) unit;

                // The toggle reads the video view's playing state. Without a video view, nothing
                // happens.
                FensterVideoView v = mediaComponent.videoView;
                if (v != null) {
                    if (v.isPlaying()) {
                        mediaComponent.stop(false, false, false);
                    } else {
                        mediaComponent.play(false);
                    }
                }
            } else if (method.equals("rewind") && unit instanceof MediaControls) {
                MediaControls mediaComponent = (MediaControls) unit;
                // The seek step arrives in seconds, so 5 gives 5000 ms, which is subtracted from
                // or added to the current position. The result goes to seekTo as computed, so
                // seeking 5 s back from 2 s asks for -3000.
                int timeToSeek = (int) (((Number) args.get(0)).floatValue() * 1000);

                FensterVideoView v = mediaComponent.videoView;
                if (v != null)
                    v.seekTo(v.getCurrentPosition() - timeToSeek);
            } else if (method.equals("forward") && unit instanceof MediaControls) {
                MediaControls mediaComponent = (MediaControls) unit;
                int timeToSeek = (int) (((Number) args.get(0)).floatValue() * 1000);

                FensterVideoView v = mediaComponent.videoView;
                if (v != null)
                    v.seekTo(v.getCurrentPosition() + timeToSeek);
            } else if (method.equals("toggleFullscreen") && unit instanceof MediaControls) {
                MediaControls mediaComponent = (MediaControls) unit;
            } else if (method.equals("play") && unit instanceof AudioComponent) {
                AudioComponent audioComponent = (AudioComponent) unit;
                audioComponent.play();
            } else if (method.equals("stop") && unit instanceof AudioComponent) {
                AudioComponent audioComponent = (AudioComponent) unit;
                audioComponent.stop(false);
            } else if (method.equals("pause") && unit instanceof AudioComponent) {
                AudioComponent audioComponent = (AudioComponent) unit;
                // Pausing acts only on a prepared player that is playing. It pauses, fires
                // OBJECT_PAUSED to script and records STATE_PAUSED. The timer cancel and the
                // synced reset below run in every case, even when nothing was playing.
                if (audioComponent.isPrepared() && audioComponent.player.isPlaying()) {
                    audioComponent.player.pause();
                    SceneManager manager = audioComponent.manager;
                    String js = "window.core.triggerEvent('" + audioComponent.proxyId + "', 'OBJECT_PAUSED')";
                    ((UnitManager) manager).evaluateScript(js, null);
                    audioComponent.state = AudioComponent.STATE_PAUSED;
                    audioComponent.onPaused();
                }
                Timer timer = audioComponent.timer;
                if (timer != null) {
                    timer.cancel();
                    audioComponent.timer = null;
                }
                audioComponent.getSyncable().synced = false;
            } else if (method.equals("relaunch") && unit instanceof AudioComponent) {
                AudioComponent audioComponent = (AudioComponent) unit;

                // startTime is in seconds and position in milliseconds, so 2.5 gives 2500. An
                // unprepared player only has the position stored, and a prepared one seeks there
                // and starts playing if it was stopped.
                audioComponent.position = (int) (audioComponent.startTime * 1000);
                if (audioComponent.isPrepared()) {
                    audioComponent.player.seekTo(audioComponent.position);
                    if (!audioComponent.player.isPlaying()) {
                        audioComponent.play();
                    }
                }
            } else if (method.equals("retrieveSource") && unit instanceof AudioComponent) {
                AudioComponent audioComponent = (AudioComponent) unit;

                Map source = (Map) args.get(0);
                if (source != null) {
                    String src = (String) source.get("data");

                    Object externalSrc = source.get("external");
                    Object localSrc = source.get("local");

                    // The data value is converted with toLocalPath unless external is exactly true
                    // and local is exactly false, and any missing flag leads to conversion.
                    // Example: {external: true, local: false} keeps the source as given, while
                    // {external: true} alone converts it.
                    if (externalSrc == null || !(Boolean) externalSrc || localSrc == null || (Boolean) localSrc) {
                        src = PathUtils.toLocalPath(src);
                    }

                    if (src != null) {
                        // A different source, with one already set, stops playback, clears the
                        // component and calls onStop with the new source in place. The same
                        // source, or a first source, is only stored. In that case onStop runs only
                        // when there was no source before and the component is open.
                        if (audioComponent.source != null && !audioComponent.source.equals(src)) {
                            audioComponent.stop(false);

                            audioComponent.source = src;
                            audioComponent.clear();

                            audioComponent.onStop();
                        } else {
                            Boolean shouldStop = audioComponent.source == null && audioComponent.isOpen;
                            audioComponent.source = src;
                            if (shouldStop) {
                                audioComponent.onStop();
                            }
                        }

                    }

                }
            } else if (method.equals("play") && unit instanceof TimelineView) {
                TimelineView timelineComponent = (TimelineView) unit;
                timelineComponent.play();
            } else if (method.equals("stop") && unit instanceof TimelineView) {
                TimelineView timelineComponent = (TimelineView) unit;
                // backToStart comes from the first argument only when it is a Boolean. A missing
                // argument or any other type gives false.
                Boolean backToStart = args.size() > 0 && args.get(0) instanceof Boolean ? (Boolean) args.get(0) : false;
                timelineComponent.stop(backToStart);
            } else if (method.equals("pause") && unit instanceof TimelineView) {
                TimelineView timelineComponent = (TimelineView) unit;
                timelineComponent.pause(Boolean.TRUE);
            } else if (method.equals("relaunch") && unit instanceof TimelineView) {
                TimelineView timelineComponent = (TimelineView) unit;
                // Relaunch sets pausedTime to -1 and loopCount to 0, cancels the running animator,
                // then calls play from that cleared state.
                timelineComponent.pausedTime = -1;
                timelineComponent.loopCount = 0;

                timelineComponent.animator.cancel();
                timelineComponent.play();
            } else if (method.equals("rewind") && unit instanceof TimelineView) {
                TimelineView timelineComponent = (TimelineView) unit;
                timelineComponent.seekBackward((Number) args.get(0));
            } else if (method.equals("forward") && unit instanceof TimelineView) {
                TimelineView timelineComponent = (TimelineView) unit;
                timelineComponent.seekForward((Number) args.get(0));

            } else if (method.equals("logView") && unit instanceof AnalyticsComponent) {
                AnalyticsComponent loggingComponent = (AnalyticsComponent) unit;
                String view = (String) args.get(0);
                if (view != null) {
                    ProductRegistry registry = ProductRegistry.getInstance();
                    // The screen name goes to every non-null registered tracker. A null name or an
                    // empty registry sends nothing.
                    if (registry.trackers != null && registry.trackers.size() > 0) {
                        for (String key : registry.trackers.keySet()) {
                            AnalyticsTracker tracker = registry.trackers.get(key);
                            if (tracker != null) {
                                tracker.trackScreen(view);
                            }
                        }
                    }
                }
            } else if (method.equals("logEvent") && unit instanceof AnalyticsComponent) {
                AnalyticsComponent loggingComponent = (AnalyticsComponent) unit;
                String category = (String) args.get(0);
                String action = (String) args.get(1);
                String label = (String) args.get(2);
                Map customDimension = (Map) args.get(3);
                if (category != null && action != null) {
                    int level;
                    // The action name is mapped to a level, and the second switch then shifts it.
                    // Traced: 'Display' gives 1 then 2, 'User Interaction' gives 2 then 3,
                    // 'Action' gives 3 then 4, 'Application' gives 0 then 1, and any other action
                    // gives -1 then 5. Matching is case sensitive, so 'display' ends at 5. Nothing
                    // is logged unless both category and action are non-null.
                    switch (action) {
                        case "Display":
                            level = 1;
                            break;
                        case "User Interaction":
                            level = 2;
                            break;
                        case "Action":
                            level = 3;
                            break;
                        case "Application":
                            level = 0;
                            break;
                        default:
                            level = -1;
                            break;
                    }

                    // Level passed to the analytics registry
                    switch (level) {
                        case 0:
                            level = 1;
                            break;
                        case 1:
                            level = 2;
                            break;
                        case 2:
                            level = 3;
                            break;
                        case 3:
                            level = 4;
                            break;
                        default:
                            level = 5;
                            break;
                    }
                    ProductRegistry registry = ProductRegistry.getInstance();
                    registry.logEvent(category, level, label, customDimension);
                }

            } else if (method.equals("changeLocation") && unit instanceof ComponentBase) {
                ComponentBase webView = (ComponentBase) unit;
                String url = (String) args.get(0);
                webView.loadUrl(url);
            } else if (method.equals("reload") && unit instanceof ComponentBase) {
                ComponentBase webView = (ComponentBase) unit;
                webView.loadUrl(webView.mainUrl);
            } else if (method.equals("sendEvent") && unit instanceof ComponentBase) {
                ComponentBase webView = (ComponentBase) unit;
                // The event payload is args[1] when given, and an empty list otherwise. It is
                // passed together with the event name from args[0].
                Object object = new ArrayList();
                if (args.size() > 1) {
                    object = args.get(1);
                }
                String event = (String) args.get(0);
                webView.sendEvent(object, event);
            } else if (method.equals("sendEvent") && unit instanceof AnimationView) {
                AnimationView animation = (AnimationView) unit;
                ArrayList<Object> params = new ArrayList();
                if (args.size() > 1) {
                    params = (ArrayList<Object>) args.get(1);
                }
                String action = (String) args.get(0);

                // The arguments are [action, params], where params is a list whose first entry is
                // a map for the frame and speed actions. Every action except play, playPause,
                // pause and stop needs a non-empty params list or is ignored, and synchronize
                // needs two entries.
                if (action.equals("play")) {
                    animation.play();
                } else if (action.equals("playPause")) {
                    if (animation.getIsPlaying()) {
                        animation.pause(Boolean.TRUE);
                    } else {
                        animation.play();
                    }
                } else if (action.equals("pause")) {
                    animation.pause(Boolean.TRUE);
                } else if (action.equals("stop")) {
                    animation.stop(false);

                    // A stop sent from script also fires OBJECT_END for this animation's proxyId,
                    // after the stop call.
                    String js = String.format("window.core.triggerEvent('%s', '%s')", animation.proxyId, "OBJECT_END");
                    ((UnitManager) animation.manager).evaluateScript(js, null);
                } else if (action.equals("seek") && params.size() > 0) {
                    animation.setFrame(((Number) ((Map) params.get(0)).get("frame")).intValue());
                } else if (action.equals("forward") && params.size() > 0) {
                    // forward and rewind move relative to currentFrame. At frame 20, forward by 5
                    // asks for 25 and rewind by 5 asks for 15, and the result goes to setFrame
                    // unclamped here.
                    animation.setFrame(animation.currentFrame + ((Number) ((Map) params.get(0)).get("frame")).intValue());
                } else if (action.equals("rewind") && params.size() > 0) {
                    animation.setFrame(animation.currentFrame - ((Number) ((Map) params.get(0)).get("frame")).intValue());
                } else if (action.equals("restartFromBeginning") && params.size() > 0) {
                    animation.stop(false);
                    animation.play();
                } else if (action.equals("__ps_setSnapshotData") && params.size() > 0) {
                    Number frame = null;
                    Map data = (Map) params.get(0);
                    // The snapshot id may be a number or a numeric string, so both 12 and "12"
                    // give frame 12. A non-numeric string throws NumberFormatException. Any other
                    // type leaves frame null and changes nothing.
                    if (data.get("id") instanceof Number) {
                        frame = (Number) data.get("id");
                    } else if (data.get("id") instanceof String) {
                        frame = Integer.parseInt((String) data.get("id"));
                    }
                    if (frame != null) {
                        animation.setFrame(frame.intValue());
                    }
                } else if (action.equals("setSpeed") && params.size() > 0) {
                    animation.setSpeed(((Number) ((Map) params.get(0)).get("speed")).floatValue());
                } else if (action.equals("increaseSpeed") && params.size() > 0) {
                    // increaseSpeed and decreaseSpeed add to or subtract from the current speed,
                    // so speed 1.0 with a delta of 0.5 gives 1.5 or 0.5.
                    animation.setSpeed(animation.speed + ((Number) ((Map) params.get(0)).get("speed")).floatValue());
                } else if (action.equals("decreaseSpeed") && params.size() > 0) {
                    animation.setSpeed(animation.speed - ((Number) ((Map) params.get(0)).get("speed")).floatValue());
                } else if (action.equals("synchronize") && params.size() > 1) {

                    // params are [value, mode]. For 'frame', the value is a progress from 0 to
                    // 100. 'speed' only marks the animation as synced.
                    float value = ((Number) params.get(0)).floatValue();
                    if (params.get(1).equals("frame")) {
                        animation.getSyncable().synced = true;
                        // Index of the last frame, so 11 frames give 10. A repeatCount of -1 skips
                        // the repeat maths and leaves repeatFrames at 0, so progress maps onto a
                        // single pass: 50 gives frame 5.
                        int totalDuration = (animation.frameCount - 1);
                        int repeatFrames = 0;
                        if (animation.repeatCount != -1) {
                            // With repeats, coveredRepeats counts the whole passes the progress
                            // has covered, and loopCount is what remains, never below 0. Example:
                            // repeatCount 1 gives 100 / 2 = 50 per pass. Progress 75 then covers 1
                            // pass and leaves loopCount 0, while progress 20 leaves 1.
                            double coveredRepeats = Math.floor(value / (100 / (animation.repeatCount + 1)));
                            animation.loopCount = (long) Math.max(0, animation.repeatCount - coveredRepeats);
                            repeatFrames = animation.repeatCount * totalDuration;
                        }
                        // Maps a 0–100 progress value across every repeat, then folds it back into
                        // one pass. Example: frameCount 11 gives totalDuration 10, and repeatCount
                        // 1 gives repeatFrames 10. Progress 75 then gives (int) (75 * 20 / 100) = 15,
                        // and 15 % 11 = 4. The outer min and max keep the frame within
                        // 0..totalDuration.
                        int frame = Math.min(Math.max(0, (int) (value * (repeatFrames + totalDuration) / 100.0F) % (totalDuration + 1)), totalDuration);

                        animation.setFrame(frame);
                    } else if (params.get(1).equals("speed")) {
                        animation.getSyncable().synced = true;
                    }
                }
            } else if (method.equals("sendEvent") && unit instanceof TextInputView) {
                TextInputView textInputComponent = (TextInputView) unit;
                ArrayList<Object> params = new ArrayList();
                if (args.size() > 1) {
                    params = (ArrayList<Object>) args.get(1);
                }
                String action = (String) args.get(0);
                textInputComponent.sendEvent(params, action);
            } else if (method.equals("capturePhoto") && unit instanceof CameraView) {
                CameraView cameraComponent = (CameraView) unit;
                if (cameraComponent.getCameraDetector() != null) {
                    CameraDetector cameraDetector = cameraComponent.getCameraDetector();
                    // The camera instance is looked up by the unit's proxyId joined with its lens
                    // position, so each unit and lens pair has its own entry. With no instance, or
                    // no photo result, nothing happens.
                    String cameraKey = cameraComponent.proxyId + cameraComponent.getLensPosition();
                    Fotoapparat fotoapparat = cameraDetector.fotoapparats.get(cameraKey);

                    PhotoResult photoResult = null;
                    if (fotoapparat != null) {
                        photoResult = fotoapparat.takePicture();
                    }

                    if (photoResult != null) {
                        final String photoId = IdGenerator.newId();
                        // Each photo gets a fresh id. The file is written to the preference
                        // directory joined with File.separator, the id and '.jpg', and the
                        // callback receives the id and that relative part, not the full path.
                        String file = File.separator + photoId + ".jpg";
                        String path = PreferenceStore.getDirectory() + file;

                        final PhotoCaptureCallback callback = new PhotoCaptureCallback(
                                cameraComponent, photoId, file);
                        photoResult.saveToFile(new File(path)).whenDone(callback);
                    }
                }
            } else if (method.equals("capturePhoto") && unit instanceof ScreenshotView) {
                ((ScreenshotView) unit).capturePhoto();
            } else if (method.equals("capture") && unit instanceof CameraMarkerDetector) {
                CameraMarkerDetector detector = (CameraMarkerDetector) unit;
                detector.capture();
            } else if (method.equals("initProcess") && unit instanceof CameraMarkerDetector) {
                CameraMarkerDetector detector = (CameraMarkerDetector) unit;
            } else if (method.equals("sendEvent") && unit instanceof BleSensor) {
                BleSensor detector = (BleSensor) unit;

                Map param = new HashMap();
                if (args.size() > 1) {
                    param = (Map) args.get(1);
                }
                String action = (String) args.get(0);
                // The event parameters default to an empty map when only the action is given.
                detector.sendEvent(action, param);
            } else if (method.equals("sendData") && unit instanceof BleSensor) {
                BleSensor detector = (BleSensor) unit;
                Object data = args.get(1);
                String subscriptionId = (String) args.get(0);
                // The arguments for sendData are [subscriptionId, data], the reverse of the order
                // they are passed on in.
                detector.sendData(data, subscriptionId);
            } else if (method.equals("download") && unit instanceof ModuleView) {
                ModuleView moduleComponent = (ModuleView) unit;
                moduleComponent.downloadModules();
            } else if (method.equals("cancel") && unit instanceof ModuleView) {
                ModuleView moduleComponent = (ModuleView) unit;
                ModuleListener manager = moduleComponent.getModuleListener();
                ArrayList<String> moduleIds = moduleComponent.pendingModuleIds;
                // The cancel runs in the background with the module ids current at this
                // moment.
                TaskRunner.runInBackground(new CacheReleaseTask(moduleIds));
            } else if (method.equals("delete") && unit instanceof ModuleView) {
                ModuleView moduleComponent = (ModuleView) unit;
                moduleComponent.removeDownloadedModules();
            } else if (method.equals("onSchemaUpdated") && unit instanceof RemoteDataProvider) {
                RemoteDataProvider dataProviderComponent = (RemoteDataProvider) unit;
                Object callbackFunction = args.get(0);
                dataProviderComponent.storeUpdate(callbackFunction);
            } else if (method.equals("refresh") && unit instanceof RemoteDataProvider) {
                RemoteDataProvider dataProviderComponent = (RemoteDataProvider) unit;
                Boolean loadMore = (Boolean) args.get(0);
                // The first argument decides whether the fetch loads more. A null there fails when
                // it is unboxed, if fetchRemote takes a primitive.
                dataProviderComponent.fetchRemote(loadMore);
            } else if (method.equals("manageSubscriptions") && unit instanceof PurchaseView) {
                PurchaseView purchaseComponent = (PurchaseView) unit;
                // Managing subscriptions is a static call that does not consult the unit.
                // 'restore' refreshes the purchase state with TRUE, while a product id change in
                // setUnitProperty refreshes it with FALSE.
                PurchaseView.openSubscriptions();
            } else if (method.equals("buy") && unit instanceof PurchaseView) {
                PurchaseView purchaseComponent = (PurchaseView) unit;
                purchaseComponent.checkPurchase();
            } else if (method.equals("restore") && unit instanceof PurchaseView) {
                PurchaseView purchaseComponent = (PurchaseView) unit;
                purchaseComponent.refreshPurchaseState(Boolean.TRUE);
            } else if (method.equals("unitChangeProperties") && unit instanceof ModuleListener) {
                ModuleListener moduleListener = (ModuleListener) unit;
                // The arguments are [String, Boolean], passed on in the same order.
                moduleListener.changeUnitProperties((String) args.get(0), (Boolean) args.get(1));
            } else if (method.equals("vibrate") && unit instanceof VibrationComponent) {
                VibrationComponent vibrationComponent = (VibrationComponent) unit;
                String pattern = (String) args.get(0);
                VibrationComponent.vibrate(pattern);
            } else if (method.equals("log") && unit instanceof LogComponent) {
                LogComponent logComponent = (LogComponent) unit;
                Map params = (Map) args.get(0);
                LogComponent.log(params);
            } else if (method.equals("sendSynchronizationStatus") && unit instanceof SynchroListener) {
                SynchroListener synchronizeListener = (SynchroListener) unit;
                synchronizeListener.sendSynchronizationStatus((Boolean) args.get(0), (Boolean) args.get(1));
            }
        }
    }

    /**
     * removeUnit detaches views, which Android allows only on the main thread, so callers on other
     * threads hand it to a Handler on the main looper. On the main thread it runs at once,
     * otherwise later, so the unit may still be registered when this returns.
     */
    public final void removeUnitOnMainThread(String unitId) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            removeUnit(unitId);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeUnit(unitId);
                }
            });
        }
    }

    /**
     * Creates and registers the unit for unitId from its property map, and returns what
     * createRenderer reports. An id already registered with data, or a null property map for a new
     * id, returns null and changes nothing. An id registered without data is initialised in place,
     * and also returns null, discarding createRenderer's result.
     */
    public final LoadResult createUnit(String unitId, Map propertiesElement) {
        ProxyElement unit = getUnit(unitId);

        // A unit registered without data is initialised now
        if (unit != null && unit.getData() == null) {
            unit.createRenderer(this, unitId, propertiesElement);
            return null;
        }

        if (unit != null) {
            return null;
        }

        if (propertiesElement == null) {
            return null;
        }

        // The shared ElementFactory instance is created on first use here, without locking.
        if (ElementFactory.instance == null)
            ElementFactory.instance = new ElementFactory();

        ElementFactory factory = ElementFactory.instance;
        String type = (String) propertiesElement.get("type");
        String stype = (String) propertiesElement.get("stype");

        // Fixed ids for listeners and detectors are matched first, before any type field is read.
        // For every other id stype must be non-null, because it is compared with equals. stype
        // values are then tried in order, then type, then the sensor stype names, and anything
        // left becomes a plain 'Unit'. The first match wins, so type 'primitive' with stype
        // 'image' yields an Image.
        if (unitId.equals("synchroListener")) {
            unit = factory.obtain(activity, "SynchroListener");
        } else if (unitId.equals("analyticsListener")) {
            unit = factory.obtain(activity, "AnalyticsListener");
        } else if (unitId.equals("accelerometerDetector")) {
            unit = factory.obtain(activity, "AccelerometerDetector");
        } else if (unitId.equals("blowDetector")) {
            unit = factory.obtain(activity, "BlowDetector");
        } else if (unitId.equals("locationDetector")) {
            unit = factory.obtain(activity, "LocationDetector");
        } else if (unitId.equals("motionDetector")) {
            unit = factory.obtain(activity, "MotionDetector");
        } else if (unitId.equals("networkDetector")) {
            unit = factory.obtain(activity, "NetworkDetector");
        } else if (unitId.equals("beaconDetector")) {
            unit = factory.obtain(activity, "BeaconDetector");
        } else if (unitId.equals("bleDetector")) {
            unit = factory.obtain(activity, "BLEDetector");
        } else if (unitId.equals("cameraDetector")) {
            unit = factory.obtain(activity, "CameraDetector");
        } else if (unitId.equals("moduleListener")) {
            unit = factory.obtain(activity, "ModuleListener");
        } else if (unitId.equals("projectListener")) {
            unit = factory.obtain(activity, "ProjectListener");
        } else if (unitId.equals("idleListener")) {
            unit = factory.obtain(activity, "IdleListener");
        } else if (unitId.equals("localResourcesListener")) {
            unit = factory.obtain(activity, "LocalResourcesListener");
        } else if (unitId.equals("logListener")) {
            unit = factory.obtain(activity, "LogListener");
        } else if (stype.equals("audio")) {
            unit = factory.obtain(activity, "Audio");
        } else if (stype.equals("image")) {
            unit = factory.obtain(activity, "Image");
        } else if (stype.equals("video")) {
            unit = factory.obtain(activity, "FullVideo");
        } else if (stype.equals("videoplayer")) {
            unit = factory.obtain(activity, "Video");
        } else if (stype.equals("camera")) {
            unit = factory.obtain(activity, "Camera");
        } else if (stype.equals("screenshot")) {
            unit = factory.obtain(activity, "Screenshot");
        } else if (stype.equals("sequence")) {
            unit = factory.obtain(activity, "Sequence");
        } else if (stype.equals("timer")) {
            unit = factory.obtain(activity, "Timer");
        } else if (stype.equals("html")) {
            Object properties = propertiesElement.get("properties");
            String mainUrl = (String) propertiesElement.get("mainUrl");

            // A mainUrl ending in .pdf in any case, such as 'Guide.PDF', picks PDF. Otherwise, a
            // properties map with a qichatFileName picks PepperChat, and everything else falls
            // back to HTML.
            if (mainUrl != null && mainUrl.toLowerCase().endsWith(".pdf")) {
                unit = factory.obtain(activity, "PDF");
            } else if (properties instanceof Map)
                if (((Map) properties).get("qichatFileName") != null) {
                    unit = factory.obtain(activity, "PepperChat");
                }

            if (unit == null) {
                unit = factory.obtain(activity, "HTML");
            }

        } else if (stype.equals("bodymovin")) {
            unit = factory.obtain(activity, "bodymovin");
        } else if (stype.equals("object3d")) {
            unit = factory.obtain(activity, "object3d");
        } else if (stype.equals("qrReader")) {
            unit = factory.obtain(activity, "qrReader");
        } else if (stype.equals("search")) {
            unit = factory.obtain(activity, "search");
        } else if (stype.equals("input")) {
            unit = factory.obtain(activity, "input");
        } else if (stype.equals("Text")) {
            unit = factory.obtain(activity, "Text");
        } else if (stype.equals("layerstack") || stype.equals("button") || stype.equals("group") || stype.equals("statestack")) {
            unit = factory.obtain(activity, "LayerStack");
        } else if (stype.equals("flexbox") || stype.equals("list")) {
            unit = factory.obtain(activity, "Layout");
        } else if (stype.equals("collection")) {
            unit = factory.obtain(activity, "Collection");
        } else if (stype.equals("popup") || stype.equals("popupss")) {
            unit = factory.obtain(activity, "Popup");
        } else if (stype.equals("popUpRootStateStack")) {
            unit = factory.obtain(activity, "PopupRootStateStack");
        } else if (stype.equals("dragdrop")) {
            unit = factory.obtain(activity, "DragNDrop");
        } else if (stype.equals("graphicWorld")) {
            unit = factory.obtain(activity, "GraphicWorld");
        } else if (stype.equals("statestack")) {
            unit = factory.obtain(activity, "GraphicWorld");
        } else if (stype.equals("imagehd")) {
            unit = factory.obtain(activity, "Mapbox");
        } else if (stype.equals("group")) {
            unit = factory.obtain(activity, "GraphicWorld");
        } else if (stype.equals("scrollable")) {
            // scrollFlags is read as a bit set, and a missing or non-numeric value is caught and
            // leaves 0. Example: 3 has both bits and gives GraphicWorld, 1 gives HScroll, 2 gives
            // VScroll and 0 gives HVScroll.
            int scrollFlags = 0;
            try {
                scrollFlags = ((Number) propertiesElement.get("scrollFlags")).intValue();
            } catch (Exception e) {
            }

            if ((scrollFlags & 1) != 0 && (scrollFlags & 2) != 0) {
                unit = factory.obtain(activity, "GraphicWorld");
            } else if ((scrollFlags & 1) != 0) {
                unit = factory.obtain(activity, "HScroll");
            } else if ((scrollFlags & 2) != 0) {
                unit = factory.obtain(activity, "VScroll");
            } else {
                unit = factory.obtain(activity, "HVScroll");
            }
        } else if (stype.equals("gallery")) {
            Number direction = (Number) propertiesElement.get("direction");

            // direction must be present. 1 gives VGallery, and every other value, such as 0 or 2,
            // gives HGallery.
            if (direction.intValue() != 1) {
                unit = factory.obtain(activity, "HGallery");
            } else {
                unit = factory.obtain(activity, "VGallery");
            }
        } else if (stype.equals("TMWorld")) {
            unit = factory.obtain(activity, "World");
        } else if (stype.equals("module")) {
            unit = factory.obtain(activity, "Module");
        } else if (stype.equals("inapppurchase")) {
            unit = factory.obtain(activity, "InAppPurchase");
        } else if (stype.equals("recognizer")) {
            unit = factory.obtain(activity, "Recognizer");
        } else if (type.equals("primitive")) {
            unit = factory.obtain(activity, "Primitive");
        } else if (type.equals("dataProvider")) {
            unit = factory.obtain(activity, "DataProvider");
        } else if (type.equals("root")) {
            unit = factory.obtain(activity, "RootUnit");
        } else if (stype.equals("motionsensor")) {
            unit = factory.obtain(activity, "MotionSensor");
        } else if (stype.equals("compasssensor")) {
            unit = factory.obtain(activity, "CompassSensor");
        } else if (stype.equals("locationsensor")) {
            unit = factory.obtain(activity, "LocationSensor");
        } else if (stype.equals("blowsensor")) {
            unit = factory.obtain(activity, "BlowSensor");
        } else if (stype.equals("shakesensor")) {
            unit = factory.obtain(activity, "ShakeSensor");
        } else if (stype.equals("beaconsensor")) {
            unit = factory.obtain(activity, "BeaconSensor");
        } else if (stype.equals("blesensor")) {
            unit = factory.obtain(activity, "BLESensor");
        } else {
            unit = factory.obtain(activity, "Unit");
        }

        // createRenderer runs before the registry is checked. The unit is stored only if the id is
        // still free afterwards, so if the id was registered while createRenderer ran, that entry
        // is kept.
        LoadResult result = unit.createRenderer(this, unitId, propertiesElement);

        if (!units.containsKey(unitId))
            units.put(unitId, unit);

        // Open the unit if an opener asked for it before it existed
        if (pendingOpenTargets.containsKey(unitId)) {
            String openerId = pendingOpenTargets.get(unitId);
            pendingOpenTargets.remove(unitId);
            ProxyElement opener = getUnit(openerId);
            if (opener != null) {
                // If the opener is still registered, the new unit gets onStop only when isSameAs
                // confirms the match. If the opener is gone, the unit gets onStop anyway. The
                // entry is removed first in both cases, so a rejected request is dropped, not
                // retried.
                if (opener.isSameAs(unit)) {
                    unit.onStop();
                }
            } else {
                unit.onStop();
            }
        }
        return result;
    }

    /**
     * Reads one live value by building a 'get' selector from the key, so 'isPlaying' becomes
     * 'getIsPlaying'. Keys without a matching branch, and unknown unit ids, return null.
     */
    public final Serializable getUnitProperty(String unitId, String key) {
        ProxyElement unit = getUnit(unitId);

        if (unit != null) {
            String selector = "get" + Character.toUpperCase(key.charAt(0)) + key.substring(1);

            if (selector.equals("getUserInteraction") && unit instanceof SceneNode) {
                return ((SceneNode) unit).getUserInteraction();
            } else if (selector.equals("getPosition") && unit instanceof MediaControls) {
                return ((MediaControls) unit).getPosition();
            } else if (selector.equals("getPosition") && unit instanceof AudioComponent) {
                AudioComponent audioComponent = (AudioComponent) unit;

                int position = 0;
                try {
                    if (audioComponent.isPrepared()) {
                        position = audioComponent.player.getCurrentPosition();
                    } else {
                        position = audioComponent.position;
                    }
                } catch (Exception e) {
                    ConfigHolder.getInstance();
                    position = audioComponent.position;
                }
                // Positions are kept in milliseconds and returned in seconds, so 1500 gives 1.5.
                // If the player is unprepared, or reading from it throws, the stored position is
                // used instead.
                return (float) position / 1000f;

            } else if (selector.equals("getDuration") && unit instanceof AudioComponent) {
                AudioComponent audioComponent = (AudioComponent) unit;

                // Duration is -1 until the player is prepared, and also when reading it throws.
                // Otherwise milliseconds become seconds, so 90000 gives 90.0.
                float duration = -1;
                try {
                    if (audioComponent.isPrepared()) {
                        duration = (float) audioComponent.player.getDuration() / 1000f;
                    }
                } catch (Exception e) {
                    ConfigHolder.getInstance();
                }
                return duration;
            } else if (selector.equals("getIsPlaying") && unit instanceof AudioComponent) {
                return ((AudioComponent) unit).state == AudioComponent.STATE_PLAYING;
            } else if (selector.equals("getIsPlaying") && unit instanceof TimelineView) {
                return ((TimelineView) unit).getIsPlaying();
            } else if (selector.equals("getFrame") && unit instanceof SequenceAnimationView) {
                return ((SequenceAnimationView) unit).getFrame();
            } else if (selector.equals("getTime") && unit instanceof TimedTimelineView) {
                return ((TimedTimelineView) unit).getTime();
            } else if (selector.equals("getInputValue") && unit instanceof TextInputView) {
                return ((TextInputView) unit).getInputValue();
            } else if (selector.equals("getCoordinate") && unit instanceof LocationSensor) {
                LocationSensor locationSensor = (LocationSensor) unit;
                // The result is a map with lat and lng once the sensor holds a location, and null
                // before that.
                HashMap data = null;
                if (locationSensor.location != null) {
                    data = new HashMap();
                    data.put("lat", locationSensor.location.getLatitude());
                    data.put("lng", locationSensor.location.getLongitude());
                }
                return data;
            }

            try {
                ConfigHolder.getInstance();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Writes one property, dispatching on a 'set' selector built from the key and the unit's
     * class. A ready unit skips all of this: only the listed direct keys reach it through
     * setProperty, and every other key is dropped. The branches below therefore run only for units
     * that are not ready. Unknown unit ids are ignored.
     */
    public final void setUnitProperty(Object value, String unitId, String key) {
        ProxyElement unit = getUnit(unitId);
        if (unit != null) {
            String selector = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
            if (unit.isReady()) {
                // Example: 'opacity' on a ready unit calls setProperty(value, 'opacity'), while
                // 'source' on a ready unit does nothing.
                Boolean isDirect = key.equals("transform") || key.equals("background") || key.equals("border") ||
                        key.equals("shadow") || key.equals("cornerRadius") || key.equals("hidden") || key.equals("opacity");

                if (isDirect)
                    unit.setProperty(value, key);
                return;
            }

            // SceneNode branches come first, so a unit that is both a SceneNode and a
            // HideableComponent takes the SceneNode path for hidden, markers and muted. Background
            // and shadow changes also invalidate the node so it redraws.
            if (selector.equals("setBackground") && unit instanceof SceneNode) {
                SceneNode node = (SceneNode) unit;
                node.setBackground((Map) value);
                node.invalidate();
            } else if (selector.equals("setCornerRadius") && unit instanceof SceneNode) {
                ((SceneNode) unit).setCornerRadius(((Number) value).intValue());
            } else if (selector.equals("setRadius") && unit instanceof SceneNode) {
                ((SceneNode) unit).setRadius((ArrayList) value);
            } else if (selector.equals("setShadow") && unit instanceof SceneNode) {
                SceneNode node = (SceneNode) unit;
                node.setShadow((ArrayList) value);
                node.invalidate();
            } else if (selector.equals("setHidden") && unit instanceof SceneNode) {
                SceneNode component = (SceneNode) unit;
                component.setHidden((Boolean) value);
            } else if (selector.equals("setMarkers") && unit instanceof SceneNode) {
                SceneNode component = (SceneNode) unit;
                component.setMarkers((Map) value);
            } else if (selector.equals("setOpacity") && unit instanceof SceneNode) {
                try {
                    // Opacity may arrive as text, so '0.5' becomes 0.5f. A string that does not
                    // parse is logged, and the opacity stays as it was.
                    value = value instanceof String ? Float.valueOf((String) value) : value;
                    ((SceneNode) unit).setOpacity((Number) value);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            } else if (selector.equals("setTransform") && unit instanceof SceneNode) {
                ((SceneNode) unit).setTransform((Map) value);
            } else if (selector.equals("setUserInteraction") && unit instanceof SceneNode) {
                ((SceneNode) unit).setUserInteraction((Boolean) value);
            } else if (selector.equals("setAnchorPoint") && unit instanceof SceneNode) {
                ((SceneNode) unit).setAnchorPoint((ArrayList) value);
            } else if (selector.equals("setMuted") && unit instanceof SceneNode) {
                ((SceneNode) unit).setMuted((Boolean) value);
            } else if (selector.equals("setZindex") && unit instanceof SceneNode) {
                SceneNode node = (SceneNode) unit;
                Number zIndex = (Number) value;
                if (zIndex != null) {
                    node.zIndex = zIndex.intValue();
                }
            } else if (selector.equals("setIncludeInLayout") && unit instanceof SceneNode) {
                ((SceneNode) unit).setIncludeInLayout((Boolean) value);
            } else if (selector.equals("setVisible") && unit instanceof SceneNode) {
                ((SceneNode) unit).setVisible((Boolean) value);
            } else if (selector.equals("setHidden") && unit instanceof HideableComponent) {
                HideableComponent hideableComponent = (HideableComponent) unit;
                hideableComponent.hidden = (Boolean) value;

                // Unhiding a closed component calls onStop on it, and hiding an open one calls
                // hide. Any other combination only stores the flag.
                if (!hideableComponent.hidden && !hideableComponent.isOpen) {
                    hideableComponent.onStop();
                } else if (hideableComponent.hidden && hideableComponent.isOpen) {
                    hideableComponent.hide();
                }
            } else if (selector.equals("setMarkers") && unit instanceof HideableComponent) {
                ((HideableComponent) unit).applyMarkers((Map) value);
            } else if (selector.equals("setMuted") && unit instanceof HideableComponent) {
                HideableComponent hideableComponent = (HideableComponent) unit;
                hideableComponent.applyMuted((Boolean) value);
            } else if (selector.equals("setSource") && unit instanceof MediaProviderComponent) {
                MediaProviderComponent mediaProviderComponent = (MediaProviderComponent) unit;
                mediaProviderComponent.setSource((Map) value);
            } else if (selector.equals("setMainUrl") && unit instanceof ComponentBase) {
                ComponentBase webView = (ComponentBase) unit;
                String url = (String) value;
                webView.setMainUrl(url);
            } else if (selector.equals("setIsOnline") && unit instanceof ComponentBase) {
                ComponentBase webView = (ComponentBase) unit;
                Boolean isOnline = (Boolean) value;
                webView.setIsOnline(isOnline);
            } else if (selector.equals("setIsZoom") && unit instanceof ComponentBase) {
                ComponentBase webView = (ComponentBase) unit;
                Boolean isZoom = (Boolean) value;
                webView.setIsZoom(isZoom);
            } else if (selector.equals("setIsScroll") && unit instanceof ComponentBase) {
                ComponentBase webView = (ComponentBase) unit;
                Boolean isScroll = (Boolean) value;
                webView.setIsScroll(isScroll);
            } else if (selector.equals("setContentSize") && unit instanceof ScrollContainer) {
                ScrollContainer scrollContainer = (ScrollContainer) unit;
                scrollContainer.setContentSize((ArrayList) value);
            } else if (selector.equals("setDefaultContentOffset") && unit instanceof ScrollContainer) {
                ScrollContainer scrollContainer = (ScrollContainer) unit;
                scrollContainer.setDefaultContentOffset((ArrayList) value);
            } else if (selector.equals("setScrollFlags") && unit instanceof ScrollContainer) {
                ScrollContainer scrollContainer = (ScrollContainer) unit;
                scrollContainer.setScrollFlags(((Number) value).intValue());
            } else if (selector.equals("setIsUserScroll") && unit instanceof ScrollContainer) {
                ScrollContainer scrollContainer = (ScrollContainer) unit;
                scrollContainer.setIsUserScroll((Boolean) value);
            } else if (selector.equals("setSnapMarkers") && unit instanceof ScrollContainer) {
                ScrollContainer scrollContainer = (ScrollContainer) unit;
                scrollContainer.setSnapMarkers((Map) value);
            } else if (selector.equals("setIsUserScroll") && unit instanceof SceneLayout) {
                SceneLayout sceneLayout = (SceneLayout) unit;
                sceneLayout.setIsUserScroll((Boolean) value);
            } else if (selector.equals("setDefaultIndex") && unit instanceof SceneLayout) {
                SceneLayout sceneLayout = (SceneLayout) unit;
                sceneLayout.setDefaultIndex((Number) value);
            } else if (selector.equals("setIsUserScroll") && unit instanceof FlexContainerView) {
                FlexContainerView flexboxComponent = (FlexContainerView) unit;
                flexboxComponent.setIsUserScroll((Boolean) value);
            } else if (selector.equals("setBorder") && unit instanceof ShapeView) {
                ShapeView shape = (ShapeView) unit;
                Map border = (Map) value;
                shape.setBorder(border);
            } else if (selector.equals("setShapeBounds") && unit instanceof ShapeView) {
                ShapeView shape = (ShapeView) unit;
                Map bounds = (Map) value;
                shape.setShapeBounds(bounds);
            } else if (selector.equals("setBorder") && unit instanceof CropView) {
                CropView cropView = (CropView) unit;
                Map border = (Map) value;
                cropView.setBorder(border);
            } else if (selector.equals("setCrop") && unit instanceof CropView) {
                final CropView cropView = (CropView) unit;
                Map crop = (Map) value;
                cropView.setCrop(crop);
            } else if (selector.equals("setCroppingPath") && unit instanceof CropView) {
                final CropView cropView = (CropView) unit;
                Map croppingPath = (Map) value;
                cropView.setCroppingPath(croppingPath);
            } else if (selector.equals("setSource") && unit instanceof CropView) {
                CropView cropView = (CropView) unit;
                cropView.setSource((Map) value);
            } else if (selector.equals("setSource") && unit instanceof PopupView) {
                PopupView popupComponent = (PopupView) unit;
                Map source = (Map) value;
                String jsonSrc = MediaControls.sourceOf(source);

                // The popup keeps the string form of the source returned by sourceOf, and replaces
                // it only when the new one differs.
                if (!jsonSrc.equals(popupComponent.source)) {
                    popupComponent.source = jsonSrc;
                }
            } else if (selector.equals("setSource") && unit instanceof MediaControls) {
                ((MediaControls) unit).setSource((Map) value);
            } else if (selector.equals("setVolume") && unit instanceof MediaControls) {
                ((MediaControls) unit).setVolume((Number) value);
            } else if (selector.equals("setMaxVolume") && unit instanceof MediaControls) {
                ((MediaControls) unit).setMaxVolume((Number) value);
            } else if (selector.equals("setMinVolume") && unit instanceof MediaControls) {
                ((MediaControls) unit).setMinVolume((Number) value);
            } else if (selector.equals("setRate") && unit instanceof MediaControls) {
                ((MediaControls) unit).setRate((Number) value);
            } else if (selector.equals("setMaxRate") && unit instanceof MediaControls) {
                ((MediaControls) unit).setMaxRate((Number) value);
            } else if (selector.equals("setMinRate") && unit instanceof MediaControls) {
                ((MediaControls) unit).setMinRate((Number) value);
            } else if (selector.equals("setPosition") && unit instanceof MediaControls) {
                ((MediaControls) unit).setPosition((Number) value);
            } else if (selector.equals("setPosition") && unit instanceof CameraView) {
                ((CameraView) unit).setPosition((String) value);
            } else if (selector.equals("setPreferredType") && unit instanceof CameraView) {
                ((CameraView) unit).setPreferredType((String) value);
            } else if (selector.equals("setPreviewTargets") && unit instanceof CameraView) {
                ((CameraView) unit).setPreviewTargets((ArrayList) value);
            } else if (selector.equals("setTarget") && unit instanceof ScreenshotView) {
                ScreenshotView screenshotView = (ScreenshotView) unit;
                String target = (String) value;
                screenshotView.target = target;
            } else if (selector.equals("setIsLoop") && unit instanceof AudioComponent) {
                AudioComponent audioComponent = (AudioComponent) unit;
                Boolean isLoop = (Boolean) value;
                // A null loop flag is stored as false. Volume and rate below go through
                // applyVolume and applyRate, while their bounds are stored directly as floats.
                audioComponent.isLoop = isLoop == null ? Boolean.FALSE : isLoop;
            } else if (selector.equals("setVolume") && unit instanceof AudioComponent) {
                ((AudioComponent) unit).applyVolume((Number) value);
            } else if (selector.equals("setMaxVolume") && unit instanceof AudioComponent) {
                ((AudioComponent) unit).maxVolume = ((Number) value).floatValue();
            } else if (selector.equals("setMinVolume") && unit instanceof AudioComponent) {
                ((AudioComponent) unit).minVolume = ((Number) value).floatValue();
            } else if (selector.equals("setRate") && unit instanceof AudioComponent) {
                ((AudioComponent) unit).applyRate((Number) value);
            } else if (selector.equals("setMaxRate") && unit instanceof AudioComponent) {
                ((AudioComponent) unit).maxRate = ((Number) value).floatValue();
            } else if (selector.equals("setMinRate") && unit instanceof AudioComponent) {
                ((AudioComponent) unit).minRate = ((Number) value).floatValue();
            } else if (selector.equals("setPosition") && unit instanceof AudioComponent) {
                ((AudioComponent) unit).applyPosition((Number) value);
            } else if (selector.equals("setRepeatCount") && unit instanceof TimelineView) {
                ((TimelineView) unit).setRepeatCount((Number) value);
            } else if (selector.equals("setDuration") && unit instanceof TimelineView) {
                ((TimelineView) unit).setDuration((Number) value);
            } else if (selector.equals("setIsAutoPlay") && unit instanceof TimelineView) {
                ((TimelineView) unit).setIsAutoPlay((Boolean) value);
            } else if (selector.equals("setAutoStart") && unit instanceof SequenceAnimationView) {
                ((SequenceAnimationView) unit).setAutoStart(value);
            } else if (selector.equals("setFrame") && unit instanceof SequenceAnimationView) {
                ((SequenceAnimationView) unit).setFrame((Number) value);
            } else if (selector.equals("setResourceData") && unit instanceof SequenceAnimationView) {
                ((SequenceAnimationView) unit).setResourceData((Map) value);
            } else if (selector.equals("setTime") && unit instanceof TimedTimelineView) {
                ((TimedTimelineView) unit).setTime((Number) value);
            } else if (selector.equals("setDefMarker") && unit instanceof MapWidget) {
                MapWidget mapView = (MapWidget) unit;
                String marker = (String) value;
                mapView.setDefMarker(marker);
            } else if (selector.equals("setMinZoom") && unit instanceof MapWidget) {
                MapWidget mapView = (MapWidget) unit;
                mapView.setMinZoom(value);
            } else if (selector.equals("setMaxZoom") && unit instanceof MapWidget) {
                MapWidget mapView = (MapWidget) unit;
                mapView.setMaxZoom(value);
            } else if (selector.equals("setBounds") && unit instanceof MapWidget) {
                MapWidget mapView = (MapWidget) unit;
                mapView.setBounds((String) value);
            } else if (selector.equals("setLinks") && unit instanceof DataView) {
                DataView dataView = (DataView) unit;
                Map links = (Map) value;
                dataView.properties = links;
            } else if (selector.equals("setObjectsReverse") && unit instanceof DataView) {
                DataView dataView = (DataView) unit;
                Map reverse = (Map) value;
                dataView.options = reverse;
            } else if (selector.equals("setObjects") && unit instanceof ObjectsView) {
                ObjectsView objectsView = (ObjectsView) unit;
                Map objects = (Map) value;
                objectsView.objects = objects;
            } else if (selector.equals("setObjects") && unit instanceof ObjectListComponent) {
                ObjectListComponent objectList = (ObjectListComponent) unit;
                ArrayList objects = (ArrayList) value;
                // The object list update is handed to runInBackground and runs off the calling
                // thread.
                TaskRunner.runInBackground(new ObjectsUpdateTask(objectList, objects));
            } else if (selector.equals("setDelegates") && unit instanceof SensorDetector) {
                SensorDetector detector = (SensorDetector) unit;
                detector.applyDelegates((Map) value);
            } else if (selector.equals("setSFlags") && unit instanceof FlaggedSensor) {
                FlaggedSensor sensor = (FlaggedSensor) unit;
                sensor.flags = ((Number) value).intValue();
            } else if (selector.equals("setDuration") && unit instanceof DurationSensor) {
                DurationSensor sensor = (DurationSensor) unit;
                // Sensor durations arrive in seconds and are stored in milliseconds, so 0.5 gives
                // 500.
                sensor.duration = (long) (((Number) value).floatValue() * 1000);

            } else if (selector.equals("setIsVelocity") && unit instanceof DurationSensor) {
                DurationSensor sensor = (DurationSensor) unit;
                boolean isVelocity = (Boolean) value;
            } else if (selector.equals("setDuration") && unit instanceof VelocitySensor) {
                VelocitySensor sensor = (VelocitySensor) unit;
                sensor.duration = (long) (((Number) value).floatValue() * 1000);

            } else if (selector.equals("setIsVelocity") && unit instanceof VelocitySensor) {
                VelocitySensor sensor = (VelocitySensor) unit;
                sensor.isVelocity = (Boolean) value;

            } else if (selector.equals("setId1") && unit instanceof BeaconSensor) {
                BeaconSensor sensor = (BeaconSensor) unit;
                sensor.id1 = (String) value;
            } else if (selector.equals("setId2") && unit instanceof BeaconSensor) {
                BeaconSensor sensor = (BeaconSensor) unit;
                sensor.id2 = (String) value;
            } else if (selector.equals("setId3") && unit instanceof BeaconSensor) {
                BeaconSensor sensor = (BeaconSensor) unit;
                String identifier = (String) value;
            } else if (selector.equals("setProfil") && unit instanceof BeaconSensor) {
                BeaconSensor sensor = (BeaconSensor) unit;
                Number major = (Number) value;
            } else if (selector.equals("setRadius") && unit instanceof BeaconSensor) {
                BeaconSensor sensor = (BeaconSensor) unit;
                Number radius = (Number) value;

                // A null radius is stored as 0.0.
                if (radius == null) {
                    sensor.radius = 0.0;
                } else {
                    sensor.radius = radius.doubleValue();
                }
            } else if (selector.equals("setCharacteristicIds") && unit instanceof BleSensor) {
                BleSensor sensor = (BleSensor) unit;

                ArrayList<String> ids = (ArrayList<String>) value;

                // Each id string is parsed with UUID.fromString into a fresh list, and malformed
                // ids are logged and skipped, so two valid ids and one bad one leave two. A null
                // list sets characteristicIds to null.
                if (ids != null) {
                    sensor.characteristicIds = new ArrayList<UUID>();
                    for (String id : ids) {
                        try {
                            sensor.characteristicIds.add(UUID.fromString(id));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    sensor.characteristicIds = null;
                }
            } else if (selector.equals("setServiceID") && unit instanceof BleSensor) {
                BleSensor sensor = (BleSensor) unit;
                sensor.serviceId = (String) value;
            } else if (selector.equals("setIsCentral") && unit instanceof BleSensor) {
                BleSensor sensor = (BleSensor) unit;
                boolean isCentral = (Boolean) value;
            } else if (selector.equals("setIsPeripheral") && unit instanceof BleSensor) {
                BleSensor sensor = (BleSensor) unit;
                boolean isPeripheral = (Boolean) value;
            } else if (selector.equals("setMinX") && unit instanceof MotionSensor) {
                MotionSensor sensor = (MotionSensor) unit;
                // Motion limits arrive in degrees and are stored in radians, so 90 gives about
                // 1.5708 and -45 gives about -0.7854.
                sensor.minX = (float) (Math.toRadians(((Number) value).doubleValue()));
            } else if (selector.equals("setMaxX") && unit instanceof MotionSensor) {
                MotionSensor sensor = (MotionSensor) unit;
                sensor.maxX = (float) (Math.toRadians(((Number) value).doubleValue()));
            } else if (selector.equals("setMinY") && unit instanceof MotionSensor) {
                MotionSensor sensor = (MotionSensor) unit;
                sensor.minY = (float) (Math.toRadians(((Number) value).doubleValue()));
            } else if (selector.equals("setMaxY") && unit instanceof MotionSensor) {
                MotionSensor sensor = (MotionSensor) unit;
                sensor.maxY = (float) (Math.toRadians(((Number) value).doubleValue()));
            } else if (selector.equals("setIsAccelerometer") && unit instanceof MotionSensor) {
                MotionSensor sensor = (MotionSensor) unit;
                sensor.isAccelerometer = (Boolean) value;
            } else if (selector.equals("setMotionType") && unit instanceof MotionSensor) {
                MotionSensor sensor = (MotionSensor) unit;
                sensor.motionType = ((Number) value).intValue();
            } else if (selector.equals("setMinValue") && unit instanceof CompassSensor) {
                CompassSensor sensor = (CompassSensor) unit;
                // Compass limits are converted from degrees to radians the same way, so 180 gives
                // about 3.1416.
                sensor.minValue = (float) (Math.toRadians(((Number) value).doubleValue()));
            } else if (selector.equals("setMaxValue") && unit instanceof CompassSensor) {
                CompassSensor sensor = (CompassSensor) unit;
                sensor.maxValue = (float) (Math.toRadians(((Number) value).doubleValue()));
            } else if (selector.equals("setDraggable") && unit instanceof DragDropSource) {
                DragDropSource component = (DragDropSource) unit;
                Number draggableValue = (Number) value;
                component.setDraggable(draggableValue);
            } else if (selector.equals("setMax") && unit instanceof DragDropSource) {
                DragDropSource component = (DragDropSource) unit;
                Number maxValue = (Number) value;
                component.setMax(maxValue);
            } else if (selector.equals("setMIds") && unit instanceof ModuleView) {
                ModuleView moduleComponent = (ModuleView) unit;
                ArrayList moduleIds = (ArrayList) value;
                moduleComponent.pendingModuleIds = moduleIds;
            } else if (selector.equals("setProductId") && unit instanceof PurchaseView) {
                PurchaseView purchaseComponent = (PurchaseView) unit;
                String productId = (String) value;
                purchaseComponent.productId = productId;
                // A new product id is stored first, so the refresh that follows already uses it.
                purchaseComponent.refreshPurchaseState(Boolean.FALSE);
            } else if (selector.equals("setProductType") && unit instanceof PurchaseView) {
                PurchaseView purchaseComponent = (PurchaseView) unit;
                String productType = (String) value;
                purchaseComponent.productType = productType;
            } else if (selector.equals("setConsumable") && unit instanceof PurchaseView) {
                PurchaseView purchaseComponent = (PurchaseView) unit;
                Boolean consumable = (Boolean) value;
                purchaseComponent.consumable = consumable;
            } else if (selector.equals("setSynchronisableProperties") && unit instanceof SynchroListener) {
                SynchroListener synchronizeListener = (SynchroListener) unit;
                synchronizeListener.getSyncable().synchronisableProperties = (Map) value;

            } else if (selector.equals("setObservableUnits") && unit instanceof SynchroManager) {
                SynchroManager synchroManager = (SynchroManager) unit;
                Map observableUnits = (Map) value;
                synchroManager.setObservableUnits(observableUnits);
            }
        }
    }

    /**
     * Stores the unit and announces it to script with registerViewProxy only when the id is new.
     * Registering an id twice neither replaces the unit nor notifies script again.
     */
    public final void registerUnit(ProxyElement unit, String unitId) {
        if (!units.containsKey(unitId)) {
            if (!this.units.containsKey(unitId)) {
                this.units.put(unitId, unit);
            }

            evaluateScript(String.format("window.core.registerViewProxy('%s')", unitId), null);
        }
    }

    /**
     * Clears the unit, drops it from the registry and, for a SceneNode, detaches it from its
     * parent ViewGroup. Because it touches views, callers off the main thread use
     * removeUnitOnMainThread. An unknown id does nothing, and pendingOpenTargets and
     * animationGroups are left as they are.
     */
    public final void removeUnit(String unitId) {
        ProxyElement unit = units.get(unitId);

        if (unit != null) {
            unit.clear();
            units.remove(unitId);

            if (unit instanceof SceneNode) {
                SceneNode node = (SceneNode) unit;
                if (node.getParent() != null)
                    ((ViewGroup) node.getParent()).removeView(node);
            }
        }
    }

    /**
     * Unlike removeUnit, this also tells script through unregisterViewProxy. It does so only for a
     * registered id, and only after the unit has already been removed.
     */
    public final void unregisterUnit(String unitId) {
        if (units.containsKey(unitId)) {
            removeUnit(unitId);
            evaluateScript("window.core.unregisterViewProxy('" + unitId + "')", null);
        }
    }

    /* UNIT & JS */

    public void evaluateScript(String script, ScriptCallback callback) {
        throw null;
    }

    /**
     * Opens the units that were asked for before they existed and exist now, so none keeps
     * waiting after a failed immediate load.
     */
    public final void flushPending() {
        // The keys are copied first because entries are removed inside the loop, and removing from
        // a HashMap while iterating its key set directly would throw
        // ConcurrentModificationException. Targets that are still missing stay queued.
        for (String targetId : new ArrayList<String>(pendingOpenTargets.keySet())) {
            ProxyElement target = getUnit(targetId);
            if (target != null) {
                pendingOpenTargets.remove(targetId);
                target.onStop();
            }
        }
    }

    /**
     * Returns null for any id that is not registered.
     */
    public final ProxyElement getUnit(String key) {
        return units.get(key);
    }
}
