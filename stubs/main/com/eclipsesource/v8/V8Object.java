// Stand-in for J2V8's V8Object: a script object of the Rhino-backed runtime, read by key.
package com.eclipsesource.v8;

import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Scriptable;

import java.util.ArrayList;

public class V8Object {
    final Scriptable object;

    V8Object(Scriptable object) {
        this.object = object;
    }

    /**
     * The object's own enumerable keys.
     */
    public String[] getKeys() {
        ArrayList<String> keys = new ArrayList<>();
        for (Object id : object.getIds()) {
            keys.add(String.valueOf(id));
        }
        return keys.toArray(new String[0]);
    }

    /**
     * The value under key: a String, Integer, Double, Boolean, V8Object or V8Array, or null.
     */
    public Object get(String key) {
        return V8.toJava(ScriptableObject.getProperty(object, key));
    }

    public boolean isUndefined() {
        return false;
    }

    public void release() {
    }
}
