/*
 * Recursively copies script arrays into ArrayLists and script objects into HashMaps keyed by
 * property name, converting each element or property value the same way.
 */
package util;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Converts script values to plain Java values: objects to HashMaps, arrays to ArrayLists.
 */
public final class V8Values {
    private V8Values() {
    }

    public static Object toJava(Object value) {
        // Arrays are checked before objects because V8Array is a subclass of V8Object.
        if (value instanceof V8Array) {
            V8Array array = (V8Array) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        if (value instanceof V8Object) {
            V8Object object = (V8Object) value;
            HashMap<String, Object> map = new HashMap<>();
            for (String key : object.getKeys()) {
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        // Strings, numbers, booleans and null are returned unchanged.
        return value;
    }
}
