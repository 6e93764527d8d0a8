// Stand-in for the security library's master keys, and, as Robolectric has no Android Keystore, for
// the key store: AES keys by alias that never leave this class, used only through aead(alias).
package i1;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class b_2 {
    public static final KeyGenParameterSpec a = new KeyGenParameterSpec.Builder("_androidx_security_master_key_",
            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build();

    private static final Map<String, byte[]> keys = new HashMap<>();

    private b_2() {
    }

    /** Makes the key of the spec unless it exists, and returns its alias (getOrCreate). */
    public static synchronized String a(KeyGenParameterSpec spec) {
        String alias = spec.getKeystoreAlias();
        if (!keys.containsKey(alias)) {
            byte[] key = new byte[spec.getKeySize() / 8];
            new SecureRandom().nextBytes(key);
            keys.put(alias, key);
        }
        return alias;
    }

    /** AES-GCM under the kept key of that alias, or null when there is none. */
    public static synchronized f8.a_2 aead(String alias) {
        byte[] key = keys.get(alias);
        return key == null ? null : g8.a_2.aesGcm(key);
    }
}
