// Stand-in for J2V8's V8 runtime, running scripts in Mozilla Rhino (interpreted, ES6 level) on
// the calling thread. Numbers come back as Integer when whole, else Double.
package com.eclipsesource.v8;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

public class V8 extends V8Object {
    private V8(Scriptable scope) {
        super(scope);
    }

    public static V8 createV8Runtime() {
        Context context = enter();
        try {
            return new V8(context.initStandardObjects());
        } finally {
            Context.exit();
        }
    }

    private static Context enter() {
        Context context = Context.enter();
        context.setOptimizationLevel(-1);
        context.setLanguageVersion(Context.VERSION_ES6);
        return context;
    }

    /**
     * Runs the script and answers its value, converted as V8Object.get converts.
     */
    public Object executeScript(String script) {
        Context context = enter();
        try {
            return toJava(context.evaluateString(object, script, "script", 1, null));
        } catch (RhinoException e) {
            throw new V8ScriptException(e.getMessage(), e);
        } finally {
            Context.exit();
        }
    }

    /**
     * Makes the callback a global function of that name.
     */
    public void registerJavaMethod(final JavaCallback callback, String name) {
        BaseFunction function = new BaseFunction() {
            @Override
            public Object call(Context context, Scriptable scope, Scriptable thisObject, Object[] arguments) {
                Object result = callback.invoke(thisObject == null ? null : new V8Object(thisObject), new V8Array(arguments));
                if (result instanceof V8Object) {
                    return ((V8Object) result).object;
                }
                return result == null ? null : Context.javaToJS(result, scope);
            }
        };
        function.setParentScope(object);
        function.setPrototype(ScriptableObject.getFunctionPrototype(object));
        ScriptableObject.putProperty(object, name, function);
    }

    /**
     * This does nothing, and the runtime stays usable after it, whereas J2V8 frees a released
     * runtime and later calls on it fail.
     */
    @Override
    public void release() {
    }

    static Object toJava(Object value) {
        if (value instanceof Wrapper) {
            value = ((Wrapper) value).unwrap();
        }
        // Undefined and missing values come back as null here, where J2V8 answers its Undefined
        // object, so isUndefined checks never see one.
        if (value == null || value instanceof Undefined || value == Scriptable.NOT_FOUND) {
            return null;
        }
        if (value instanceof CharSequence) {
            return value.toString();
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            if (number == Math.rint(number) && Math.abs(number) <= Integer.MAX_VALUE) {
                return (int) number;
            }
            return number;
        }
        if (value instanceof org.mozilla.javascript.NativeArray) {
            return new V8Array((Scriptable) value);
        }
        if (value instanceof Scriptable && !(value instanceof org.mozilla.javascript.Function)) {
            return new V8Object((Scriptable) value);
        }
        return value instanceof Boolean ? value : null;
    }
}
