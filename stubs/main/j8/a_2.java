// Stand-in for the crypto library's Android keyset manager: a keyset kept in the app's preferences,
// encrypted by the master key of the key store when one is named.
package j8;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

public final class a_2 {
    public final Manager b;

    public a_2(a_3 builder) {
        this.b = builder.f;
    }

    /** Hands out the keyset (the keyset manager). */
    public static final class Manager {
        private final f8.g_2 keyset;

        Manager(f8.g_2 keyset) {
            this.keyset = keyset;
        }

        /** The keyset handle (getKeysetHandle). */
        public f8.g_2 a() {
            return keyset;
        }
    }

    /** Stands in for the keyset manager builder: e = key type, c = master key URI, d = master key, f = manager. */
    public static final class a_3 {
        public String e;
        public String c;
        public f8.a_2 d;
        public Manager f;
        private SharedPreferences prefs;
        private String keysetName;

        /** Keeps the keyset in the app's preferences under that name (withSharedPref). */
        public a_3 c(Context context, String keysetName) {
            this.prefs = context.getSharedPreferences("__androidx_security_crypto_encrypted_prefs__",
                    Context.MODE_PRIVATE);
            this.keysetName = keysetName;
            return this;
        }

        /** The master key named by c from the key store. */
        public f8.a_2 b() throws GeneralSecurityException {
            f8.a_2 master = i1.b_2.aead(c.substring("android-keystore://".length()));
            if (master == null) {
                throw new GeneralSecurityException("No key in the key store for " + c);
            }
            return master;
        }

        /** Reads the keyset, or makes and stores a new one of type e. */
        public Manager a() throws GeneralSecurityException {
            byte[] name = keysetName.getBytes(StandardCharsets.UTF_8);
            String stored = prefs.getString(keysetName, null);
            if (stored != null) {
                byte[] keyset = Base64.decode(stored, Base64.NO_WRAP);
                if (d != null) {
                    keyset = d.decrypt(keyset, name);
                }
                return new Manager(f8.g_2.parse(new String(keyset, StandardCharsets.UTF_8)));
            }
            f8.g_2 keyset = f8.g_2.generate(e);
            byte[] bytes = keyset.serialize().getBytes(StandardCharsets.UTF_8);
            if (d != null) {
                bytes = d.encrypt(bytes, name);
            }
            prefs.edit().putString(keysetName, Base64.encodeToString(bytes, Base64.NO_WRAP)).commit();
            return new Manager(keyset);
        }
    }
}
