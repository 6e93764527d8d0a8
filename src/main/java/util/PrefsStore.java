package util;

import app.security.SecurePrefs;

/** The push registration's stored strings (tokens, ARNs), kept encrypted through SecurePrefs. */
public final class PrefsStore {
    private PrefsStore() {
    }

    /** The stored value, or null. */
    public static String get(String key) {
        return SecurePrefs.getValue(key);
    }

    /** Removes the value. */
    public static void remove(String key) {
        SecurePrefs.remove(key);
    }

    /** Stores the value. */
    public static void put(String key, String value) {
        SecurePrefs.putValue(key, value);
    }
}
