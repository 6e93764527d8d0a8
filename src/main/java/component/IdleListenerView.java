/*
 * Tracks screen inactivity for a scene unit. When its context is an Activity, it replaces the
 * window's callback with a proxy that sees each touch and forwards every call to the original. A
 * touch-down restarts the idle timer, and a timer that runs out triggers IDLE in the script; the
 * next touch-down triggers ACTIVE. clear stops the timer and puts the original callback back.
 */
package component;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Window;

import com.dratazo.sdk.core.ui.manager.SceneManager;
import com.dratazo.sdk.core.ui.manager.UnitManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import app.dataprovider.BaseSceneElement;
import promise.LoadResult;

/**
 * The "idleListener" unit: tells the script IDLE once the screen has not been touched for
 * idleTime seconds (60 unless the unit's properties say otherwise), and ACTIVE at the next touch.
 */
public class IdleListenerView extends BaseSceneElement implements InvocationHandler {
    /**
     * The time is in milliseconds, so the default of 60000 is 60 seconds.
     */
    public long idleTime = 60000;
    public boolean idle = false;
    public Window window = null;
    public Window.Callback windowCallback = null;
    /**
     * Uses the main looper, so idleTask runs on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable idleTask = new Runnable() {
        @Override
        public void run() {
            idle = true;
            // idle stays true until the next touch-down, so IDLE fires once per idle stretch.
            triggerEvent("IDLE");
        }
    };

    public IdleListenerView(Context context) {
        super(context);
    }

    @Override
    public LoadResult createRenderer(SceneManager manager, String proxyId, Map data) {
        LoadResult result = super.createRenderer(manager, proxyId, data);
        Object time = data.get("properties") instanceof Map ? ((Map) data.get("properties")).get("idleTime") : null;
        if (time instanceof Number) {
            // Seconds are turned into milliseconds; for example, 2.5 becomes 2500.
            idleTime = (long) (((Number) time).doubleValue() * 1000);
        }
        // The window's callback is wrapped so that every touch reaches this unit first.
        if (getContext() instanceof Activity) {
            window = ((Activity) getContext()).getWindow();
            // The original callback is kept so that calls can be forwarded to it and restored on
            // clear.
            windowCallback = window.getCallback();
            window.setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                    new Class[]{Window.Callback.class}, this));
        }
        // The first countdown starts at creation. Without an Activity no touches are seen, so IDLE
        // fires once and ACTIVE never does.
        handler.postDelayed(idleTask, idleTime);
        return result;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Only ACTION_DOWN restarts the timer; moves and lifts do not.
        if (method.getName().equals("dispatchTouchEvent") && ((MotionEvent) args[0]).getAction() == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(idleTask);
            if (idle) {
                idle = false;
                triggerEvent("ACTIVE");
            }
            handler.postDelayed(idleTask, idleTime);
        }
        try {
            // Every window callback method, touches included, still reaches the original callback.
            return method.invoke(windowCallback, args);
        } catch (InvocationTargetException e) {
            // Unwrapping the exception lets the caller see the original one rather than the
            // reflection wrapper.
            throw e.getCause();
        }
    }

    @Override
    public void clear() {
        handler.removeCallbacks(idleTask);
        if (window != null) {
            // Restoring the callback takes the proxy off the window, so this unit stops seeing
            // touches.
            window.setCallback(windowCallback);
            window = null;
        }
        super.clear();
    }

    /**
     * The proxy id and event name are placed in single quotes in the script text, and the call
     * passes no callback.
     */
    private void triggerEvent(String event) {
        ((UnitManager) manager).evaluateScript("window.core.triggerEvent('" + proxyId + "', '" + event + "')", null);
    }
}
