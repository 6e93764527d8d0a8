/*
 * Turns a type name string into a ProxyElement, either by reusing one from a per-type pool or by
 * building a fresh instance. obtain is the entry point: it checks the pool, resolves a context
 * only when it has to build, and hands off to newInstance. newInstance maps each known name to a
 * concrete class and falls back to SceneNode for anything else. The pool map is the only shared
 * state, and obtain only ever removes elements from it.
 */
package app.unit;

import android.content.ContextWrapper;
import android.graphics.Color;

import androidx.lifecycle.AppContext;

import util.ActivityProvider;

import com.dratazo.sdk.core.ui.activity.PSCProjectFolderActivity;

import java.util.HashMap;
import java.util.Stack;

import components.AnalyticsComponent;
import app.dataprovider.AnimationView;
import app.dataprovider.ArViewerComponent;
import component.AudioView;
import app.dataprovider.CameraMarkerDetector;
import app.dataprovider.CameraPermissionPage;
import app.dataprovider.CameraView;
import component.CollectionView;
import app.dataprovider.ComponentBase;
import app.dataprovider.CropView;
import app.dataprovider.DefaultContainerView;
import app.dataprovider.DragDropSource;
import app.dataprovider.FlexContainerView;
import component.FullVideoView;
import component.GalleryView;
import component.IdleListenerView;
import component.LogListenerView;
import component.LocalResourcesListenerView;
import app.dataprovider.MapWidget;
import app.dataprovider.MediaControls;
import components.ModuleListener;
import app.dataprovider.ModuleView;
import component.PopupRootStateStackView;
import components.PopupView;
import component.PrimitiveView;
import component.ProjectListenerView;
import app.dataprovider.PurchaseView;
import app.dataprovider.RemoteDataProvider;
import component.RootView;
import components.ScreenshotView;
import app.dataprovider.ScrollContainer;
import app.dataprovider.SceneNode;
import app.dataprovider.SearchResultsComponent;
import app.dataprovider.SequenceAnimationView;
import app.dataprovider.StackSlider;
import component.SynchroListenerView;
import component.TextElement;
import app.dataprovider.TextInputView;
import app.dataprovider.TimedTimelineView;
import app.dataprovider.TransformableView;
import app.dataprovider.WebContentView;
import component.WorldView;

import detector.AccelerometerDetector;
import detector.BeaconDetector;
import detector.BlowDetector;
import camera.CameraDetector;
import detector.LocationDetector;
import detector.MotionDetector;
import detector.NetworkDetector;

import ble.BleDetector;

import sensors.BeaconSensor;
import sensor.BlowSensor;
import sensors.BleSensor;
import sensors.CompassSensor;
import sensors.LocationSensor;
import sensors.MotionSensor;
import sensor.ShakeSensor;

public final class ElementFactory {
    /**
     * Static slot for a shared factory; this class never assigns it, so it holds null until
     * something does.
     */
    public static ElementFactory instance;
    /**
     * Pools keyed by the exact type string passed to obtain, such as "Text". Each Stack is last-in
     * first-out, so the element stored most recently for a type is the next one handed out. The
     * map is public and unsynchronized, so every caller shares one mutable map.
     */
    public HashMap<String, Stack<ProxyElement>> pools = new HashMap<>();

    /**
     * A pooled element is returned whenever the pool for the type has one, and activity is then
     * ignored entirely. Otherwise a context is chosen by falling back from the given activity to
     * ActivityProvider's current activity and then to the application context, and a new element
     * is built with it. Because pop removes the element, the same pooled instance is never handed
     * out twice.
     */
    public final ProxyElement obtain(PSCProjectFolderActivity activity, String type) {
        // context starts as the given activity, so a non-null activity is used as-is; the branch
        // below replaces it only when activity is null.
        ContextWrapper context = activity;
        // Reuse a pooled element of this type when one is available
        Stack<ProxyElement> pool = this.pools.get(type);
        // The pool may be missing, because get returned null, or it may be empty; in both cases a
        // new element is built.
        if (pool != null && !pool.empty()) {
            return pool.pop();
        }
        if (activity == null) {
            activity = ActivityProvider.getActivity();
            context = activity;
            // The application context is the last resort, used when neither the argument nor
            // ActivityProvider yields an activity.
            if (activity == null) {
                context = AppContext.application();
            }
        }
        return newInstance(context, type);
    }

    /**
     * type is compared against each known name with case-sensitive equals, and the first match
     * wins, so "text" falls through to SceneNode rather than TextElement. Every branch passes the
     * same context. Some names share a class and differ only in the integer argument: HGallery and
     * VGallery both build GalleryView, and HScroll, VScroll and HVScroll all build
     * ScrollContainer.
     */
    private static ProxyElement newInstance(ContextWrapper context, String type) {
        ProxyElement proxyElement;
        // type must be non-null; a null type throws NullPointerException here, on the first equals
        // call.
        if (type.equals("Text")) {
            proxyElement = new TextElement(context);
        } else if (type.equals("Audio")) {
            proxyElement = new AudioView(context);
        } else if (type.equals("FullVideo")) {
            proxyElement = new FullVideoView(context);
        } else if (type.equals("Video")) {
            proxyElement = new MediaControls(context);
        } else if (type.equals("Camera")) {
            proxyElement = new CameraView(context);
        } else if (type.equals("Screenshot")) {
            proxyElement = new ScreenshotView(context);
        } else if (type.equals("HGallery")) {
            proxyElement = new GalleryView(context, 0);
        } else if (type.equals("VGallery")) {
            proxyElement = new GalleryView(context, 1);
        } else if (type.equals("SynchroListener")) {
            proxyElement = new SynchroListenerView(context);
        } else if (type.equals("AnalyticsListener")) {
            proxyElement = new AnalyticsComponent(context);
        } else if (type.equals("AccelerometerDetector")) {
            proxyElement = new AccelerometerDetector(context);
        } else if (type.equals("BlowDetector")) {
            proxyElement = new BlowDetector(context);
        } else if (type.equals("LocationDetector")) {
            proxyElement = new LocationDetector(context);
        } else if (type.equals("MotionDetector")) {
            proxyElement = new MotionDetector(context);
        } else if (type.equals("NetworkDetector")) {
            proxyElement = new NetworkDetector(context);
        } else if (type.equals("BeaconDetector")) {
            proxyElement = new BeaconDetector(context);
        } else if (type.equals("BLEDetector")) {
            proxyElement = new BleDetector(context);
        } else if (type.equals("CameraDetector")) {
            proxyElement = new CameraDetector(context);
        } else if (type.equals("Image")) {
            proxyElement = new CropView(context);
        } else if (type.equals("HTML")) {
            proxyElement = new ComponentBase(context);
        } else if (type.equals("PepperChat")) {
            proxyElement = new DefaultContainerView(context);
        } else if (type.equals("PDF")) {
            proxyElement = new WebContentView(context);
        } else if (type.equals("bodymovin")) {
            proxyElement = new AnimationView(context);
        } else if (type.equals("object3d")) {
            proxyElement = new ArViewerComponent(context);
        } else if (type.equals("qrReader")) {
            proxyElement = new CameraPermissionPage(context);
        } else if (type.equals("search")) {
            proxyElement = new SearchResultsComponent(context);
        } else if (type.equals("input")) {
            proxyElement = new TextInputView(context);
        } else if (type.equals("Timer")) {
            proxyElement = new TimedTimelineView(context);
        } else if (type.equals("Sequence")) {
            proxyElement = new SequenceAnimationView(context);
        } else if (type.equals("GraphicWorld")) {
            proxyElement = new TransformableView(context);
        } else if (type.equals("LayerStack")) {
            proxyElement = new StackSlider(context);
        } else if (type.equals("Layout")) {
            proxyElement = new FlexContainerView(context);
        } else if (type.equals("Collection")) {
            proxyElement = new CollectionView(context);
        } else if (type.equals("Popup")) {
            proxyElement = new PopupView(context);
        } else if (type.equals("PopupRootStateStack")) {
            proxyElement = new PopupRootStateStackView(context);
        } else if (type.equals("DragNDrop")) {
            proxyElement = new DragDropSource(context);
        } else if (type.equals("Mapbox")) {
            proxyElement = new MapWidget(context);
        } else if (type.equals("HScroll")) {
            proxyElement = new ScrollContainer(context, 1);
        } else if (type.equals("VScroll")) {
            proxyElement = new ScrollContainer(context, 2);
        } else if (type.equals("HVScroll")) {
            proxyElement = new ScrollContainer(context, 0);
        } else if (type.equals("World")) {
            // World is the only type configured beyond its constructor: its background is set to
            // transparent before it is returned.
            WorldView worldView = new WorldView(context);
            worldView.setBackgroundColor(Color.TRANSPARENT);
            proxyElement = worldView;
        } else if (type.equals("Primitive")) {
            proxyElement = new PrimitiveView(context);
        } else if (type.equals("MotionSensor")) {
            proxyElement = new MotionSensor(context);
        } else if (type.equals("CompassSensor")) {
            proxyElement = new CompassSensor(context);
        } else if (type.equals("LocationSensor")) {
            proxyElement = new LocationSensor(context);
        } else if (type.equals("BlowSensor")) {
            proxyElement = new BlowSensor(context);
        } else if (type.equals("ShakeSensor")) {
            proxyElement = new ShakeSensor(context);
        } else if (type.equals("BeaconSensor")) {
            proxyElement = new BeaconSensor(context);
        } else if (type.equals("BLESensor")) {
            proxyElement = new BleSensor(context);
        } else if (type.equals("Module")) {
            proxyElement = new ModuleView(context);
        } else if (type.equals("DataProvider")) {
            proxyElement = new RemoteDataProvider(context);
        } else if (type.equals("RootUnit")) {
            proxyElement = new RootView(context);
        } else if (type.equals("InAppPurchase")) {
            proxyElement = new PurchaseView(context);
        } else if (type.equals("Recognizer")) {
            proxyElement = new CameraMarkerDetector(context);
        } else if (type.equals("ModuleListener")) {
            proxyElement = new ModuleListener(context);
        } else if (type.equals("ProjectListener")) {
            proxyElement = new ProjectListenerView(context);
        } else if (type.equals("IdleListener")) {
            proxyElement = new IdleListenerView(context);
        } else if (type.equals("LocalResourcesListener")) {
            proxyElement = new LocalResourcesListenerView(context);
        } else if (type.equals("LogListener")) {
            proxyElement = new LogListenerView(context);
        } else {
            proxyElement = new SceneNode(context);
        }
        return proxyElement;
    }
}
