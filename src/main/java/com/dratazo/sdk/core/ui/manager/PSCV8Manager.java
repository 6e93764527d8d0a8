/*
 * Exposes unit operations to a V8 script runtime and runs scripts against it. The constructor
 * registers each bridge callback as a global function on the runtime. Each callback reads its
 * arguments by position and decodes JSON text with parse before handing them to the UnitManager
 * methods. evaluateScript posts the script to the main thread, so bridge callbacks fired by that
 * script run there too. evaluateScriptForResult and runScript both go through evaluateScript.
 */
package com.dratazo.sdk.core.ui.manager;

import android.util.Log;

import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;

import java.util.ArrayList;
import java.util.Map;

import animation.AnimationRunner;
import app.unit.ProxyElement;
import settings.ProjectOptions;
import util.JsonEncoder;
import util.TaskRunner;

/**
 * The unit manager of a folder with its script engine. Scripts run on the main thread; the
 * dispatchers are global functions of the script (native + dispatcher name, structured values as
 * JSON text), which the window.core runtime wraps.
 */
public class PSCV8Manager extends UnitManager {
    private static final String TAG = "PSCV8Manager";

    /**
     * Field initializers run after the UnitManager constructor returns and before the bind calls
     * below, so runtime is already set when they register.
     */
    public final V8 runtime = V8.createV8Runtime();

    public PSCV8Manager(String folderId, String projectJson, ProjectOptions options) {
        super(folderId, projectJson, options);
        bind("nativeCreateUnit", new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Argument 1 is JSON text, and the cast assumes it decodes to a Map.
                createUnit(parameters.getString(0), (Map) parse(parameters.getString(1)));
                return null;
            }
        });
        bind("nativeSetUnitProperty", new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // The decoded value, argument 2, goes first to setUnitProperty; the two plain
                // strings, arguments 0 and 1, follow in their order.
                setUnitProperty(parse(parameters.getString(2)), parameters.getString(0), parameters.getString(1));
                return null;
            }
        });
        bind("nativeGetUnitProperty", new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // The property value goes back to the script as JSON text, not as a V8 value.
                return JsonEncoder.toJson(getUnitProperty(parameters.getString(0), parameters.getString(1)));
            }
        });
        bind("nativeCallUnitMethod", new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                Object args = parse(parameters.getString(2));
                // A decoded value that is not an ArrayList becomes an empty list. For example,
                // "[1,\"a\"]" passes two arguments, while "{}" or a bare number passes none.
                callUnitMethod(parameters.getString(0), parameters.getString(1), args instanceof ArrayList ? (ArrayList) args : new ArrayList());
                return null;
            }
        });
        bind("nativeAnimateUnit", new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Argument 3 is read as a raw script number rather than JSON. Arguments 2 and 4
                // are JSON texts that the casts assume decode to Maps.
                final AnimationRunner runner = animateUnit(parameters.getString(0), parameters.getString(1),
                        (Map) parse(parameters.getString(2)), (Number) parameters.get(3), (Map) parse(parameters.getString(4)));
                // A null runner means there is nothing to start, and the call still returns
                // normally to the script.
                if (runner != null) {
                    TaskRunner.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runner.start();
                        }
                    });
                }
                return null;
            }
        });
        bind("nativeReparentView", new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                reparentView(parameters.getString(0), parameters.getString(1), (Number) parameters.get(2));
                return null;
            }
        });
        bind("nativeRegisterUnit", new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // The unit is looked up by argument 1 and registered under argument 0. An unknown
                // unit id is skipped without any error reaching the script.
                ProxyElement unit = getUnit(parameters.getString(1));
                if (unit != null) {
                    registerUnit(unit, parameters.getString(0));
                }
                return null;
            }
        });
        bind("nativeUnregisterUnit", new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                unregisterUnit(parameters.getString(0));
                return null;
            }
        });
        bind("nativeRemoveUnit", new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                removeUnitOnMainThread(parameters.getString(0));
                return null;
            }
        });
        bind("nativeRelease", new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                release();
                return null;
            }
        });
    }

    private void bind(String name, JavaCallback callback) {
        // Registers the callback as a global function with this name on the runtime.
        runtime.registerJavaMethod(callback, name);
    }

    private static Object parse(String json) {
        // Decoding to Object.class leaves the result type to JsonEncoder, so callers check or cast
        // what they get back.
        return JsonEncoder.fromJson(Object.class, json);
    }

    /**
     * Runs the script on the main thread (at once when called there) and hands its value, when
     * it is an object, or its failure to the callback.
     */
    @Override
    public void evaluateScript(final String script, final ScriptCallback callback) {
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    // Only RuntimeExceptions are caught, so script errors thrown by the runtime
                    // reach the callback's onFailure instead of the main thread.
                    result = runtime.executeScript(script);
                } catch (RuntimeException e) {
                    // The whole script text is logged with the failure.
                    Log.w(TAG, "script failed: " + script, e);
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                    return;
                }
                if (callback != null) {
                    // Numbers, strings and undefined reach onSuccess as null; only object results
                    // are passed through.
                    callback.onSuccess(result instanceof V8Object ? (V8Object) result : null);
                }
            }
        });
    }

    public void evaluateScriptForResult(String script, ScriptCallback callback) {
        // Same path as evaluateScript: the result arrives through the callback and is never
        // returned.
        evaluateScript(script, callback);
    }

    public void runScript(String script, ScriptCallback callback) {
        evaluateScript(script, callback);
    }
}
