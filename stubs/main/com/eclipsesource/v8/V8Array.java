// Stand-in for J2V8's V8Array: a script array of the Rhino-backed runtime, read by index.
package com.eclipsesource.v8;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class V8Array extends V8Object {
    private final Object[] values;

    V8Array(Scriptable array) {
        super(array);
        this.values = null;
    }

    V8Array(Object[] values) {
        super(null);
        this.values = values;
    }

    public int length() {
        if (values != null) {
            return values.length;
        }
        return ((Number) ScriptableObject.getProperty(object, "length")).intValue();
    }

    /**
     * The element at index, converted as V8Object.get converts.
     */
    public Object get(int index) {
        if (values != null) {
            return index < values.length ? V8.toJava(values[index]) : null;
        }
        return V8.toJava(ScriptableObject.getProperty(object, index));
    }

    public String getString(int index) {
        Object value = get(index);
        return value == null ? null : String.valueOf(value);
    }
}
