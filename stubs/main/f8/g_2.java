// Stand-in for the crypto library's keyset handle: one key of one type.
package f8;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

public final class g_2 {
    public final String keyType;
    private final byte[] key;

    private g_2(String keyType, byte[] key) {
        this.keyType = keyType;
        this.key = key;
    }

    /** A new random key of that type (64 bytes for AES-SIV, 32 for AES-GCM). */
    public static g_2 generate(String keyType) {
        byte[] key = new byte[i8.a_2.KEY_TYPE.equals(keyType) ? 64 : 32];
        new SecureRandom().nextBytes(key);
        return new g_2(keyType, key);
    }

    public static g_2 parse(String keyset) throws GeneralSecurityException {
        int colon = keyset.indexOf(':');
        if (colon < 0) {
            throw new GeneralSecurityException("Invalid keyset");
        }
        return new g_2(keyset.substring(0, colon), Base64.decode(keyset.substring(colon + 1), Base64.NO_WRAP));
    }

    public String serialize() {
        return keyType + ":" + Base64.encodeToString(key, Base64.NO_WRAP);
    }

    /** The primitive for this key (getPrimitive). */
    public <P> P a(Class<P> primitive) throws GeneralSecurityException {
        return p_2.primitive(keyType, key, primitive);
    }
}
