// Stand-in for the crypto library's registry: the key managers and primitive wrappers registered.
package f8;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class p_2 {
    /** A key manager: makes the primitive of one key type from its key bytes. */
    public interface KeyManager {
        Object primitive(byte[] key) throws GeneralSecurityException;
    }

    private static final Map<String, KeyManager> managers = new HashMap<>();
    private static final Set<Class<?>> wrappers = new HashSet<>();

    private p_2() {
    }

    /** Registers the AES-SIV key manager (registerKeyManager). */
    public static void f(i8.a_2 manager, boolean newKeyAllowed) {
        register(i8.a_2.KEY_TYPE, manager, null);
    }

    /** Registers the deterministic AEAD wrapper (registerPrimitiveWrapper). */
    public static void g(i8.c_2 wrapper) {
        register(null, null, c_2.class);
    }

    public static synchronized void register(String keyType, KeyManager manager, Class<?> primitive) {
        if (keyType != null) {
            managers.put(keyType, manager);
        }
        if (primitive != null) {
            wrappers.add(primitive);
        }
    }

    /** The primitive of that class for a key of that type. */
    public static synchronized <P> P primitive(String keyType, byte[] key, Class<P> primitive)
            throws GeneralSecurityException {
        KeyManager manager = managers.get(keyType);
        if (manager == null || !wrappers.contains(primitive)) {
            throw new GeneralSecurityException("No key manager or wrapper registered for " + keyType);
        }
        return primitive.cast(manager.primitive(key));
    }
}
