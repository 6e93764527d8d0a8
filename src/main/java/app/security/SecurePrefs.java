/*
 * Reads, writes and removes string values by key, choosing the store by API level. From API 23,
 * putValue, getValue and remove go through the store that getEncryptedPrefs builds once and
 * caches. Below API 23 they split the value into chunks handled by encryptEntry and decryptEntry.
 * Each chunk is saved in "MyPrefs" under the key plus its index (key0, key1, ...) and is encrypted
 * with its own RSA key pair, which has the same alias in the Android keystore and is created by
 * createKeyPair on first write. putValue, getValue, remove, encryptEntry and decryptEntry catch
 * their own exceptions, call ConfigHolder.getInstance() and then return null or do nothing, so
 * callers see no failure.
 */
package app.security;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import androidx.lifecycle.AppContext;

import config.ConfigHolder;

import f8.g_2;
import f8.p_2;

import i8.c_2;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

/**
 * Stores strings in encrypted preferences ("token_prefs") on API 23 and later, and below that as
 * up to three RSA-encrypted chunks in "MyPrefs" (more for a long value). The two stores are
 * separate, so values written on one path are not seen on the other.
 */
public final class SecurePrefs {

    /**
     * The longest chunk, in characters, that fits one block of the 2048-bit RSA key (245 bytes)
     * even at three UTF-8 bytes a character.
     */
    public static final int MAX_CHUNK_LENGTH = 81;

    /**
     * Below API 23 each chunk slot (the three, then any further stored ones) is cleared on its
     * own, so one failing slot does not stop the others.
     */
    public static void remove(String key) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                i1.a_2 sharedPreferences = getEncryptedPrefs();
                i1.a_2.a_3 editor = (i1.a_2.a_3) sharedPreferences.edit();
                editor.remove(key);
                editor.apply();
            } else {
                // Slots 0 to 2 are always visited, and the loop keeps going while the next index
                // is still stored, so a four-chunk value (key0 to key3) is fully cleared; it stops
                // at the first missing index above 2.
                for (int i = 0; i < 3 || AppContext.application().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                        .contains(key + i); i++) {
                    String keyName = key + i;
                    try {
                        SharedPreferences sharedPreferences = AppContext.application()
                                .getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                        sharedPreferences.edit().remove(keyName).apply();

                        // The chunk's key pair shares the chunk's name, so it is deleted along
                        // with the stored text, and encryptEntry makes a fresh pair on the next
                        // write.
                        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                        keyStore.load(null);

                        keyStore.deleteEntry(keyName);
                    } catch (Exception e) {
                        ConfigHolder.getInstance();
                    }
                }
            }
        } catch (Exception error) {
            ConfigHolder.getInstance();
        }
    }

    @SuppressLint("InlinedApi")
    public static void createKeyPair(
            Application application, String alias)
            throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {

        // The certificate runs from now for 30 years, with the subject CN= followed by the alias
        // and serial number 1.
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 30);
        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(application)
                .setAlias(alias)
                .setSubject(new X500Principal("CN=" + alias))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();

        // The provider keeps the pair under the alias, so the returned KeyPair is not needed;
        // encryptEntry reads the public key back from the stored certificate.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        generator.initialize(spec);

        generator.generateKeyPair();
    }

    /**
     * Returns null when nothing is stored or on any error. Below API 23, missing or undecryptable
     * chunks are skipped and the rest are joined in order 0, 1, 2 (and on while more are stored).
     */
    public static String getValue(String key) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                i1.a_2 sharedPreferences = getEncryptedPrefs();
                // A key that was never written yields the passed default, null.
                return sharedPreferences.getString(key, null);
            } else {
                // Pre-M values are stored as three (or more) separately encrypted chunks
                StringBuilder value = new StringBuilder();
                SharedPreferences chunks = AppContext.application().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                // Example: key0 = "ab", key1 missing and key2 = "cd" give "abcd"; key3 is read
                // only if it is stored.
                for (int i = 0; i < 3 || chunks.contains(key + i); i++) {
                    String chunk = decryptEntry(key + i);
                    if (chunk != null) {
                        value.append(chunk);
                    }
                }
                // putValue stores no chunk for an empty value, so an empty value and a missing one
                // both read back as null.
                return value.length() == 0 ? null : value.toString();
            }
        } catch (Exception error) {
            ConfigHolder.getInstance();
            return null;
        }
    }


    public static String decryptEntry(String key) {
        try {
            Context context = AppContext.application();

            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // If no entry has this alias, getKey gives null, init then fails, and the catch
            // returns null.
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(key, null);

            Cipher cipher;
            // Below API 23 the cipher comes from the AndroidOpenSSL provider; from 23 the platform
            // picks a provider that can use the keystore key.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            } else {
                cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
            }
            cipher.init(Cipher.DECRYPT_MODE, privateKey);

            String encryptedData = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString(key, null);
            // A key pair with no stored ciphertext returns null instead of throwing.
            if (encryptedData != null) {
                byte[] decryptedBytes = cipher.doFinal(Base64.decode(encryptedData, Base64.DEFAULT));
                // The platform default charset is used here and in encryptEntry's getBytes, so the
                // text round-trips.
                return new String(decryptedBytes);
            }
        } catch (Exception error) {
            ConfigHolder.getInstance();
        }
        return null;
    }

    /**
     * getEncryptedPrefs fills this once and reuses it; because it is public and static, setting it
     * to null makes the next call rebuild the store.
     */
    public static i1.a_2 encryptedPrefs;

    public static i1.a_2 getEncryptedPrefs() throws IOException, GeneralSecurityException {
        if (encryptedPrefs == null) {
            // Both keysets below are bound to the keystore key whose alias comes from this call.
            String masterKeyAlias = i1.b_2.a(i1.b_2.a);
            Application application = AppContext.application();
            // Names use AES256_SIV, which maps the same name to the same ciphertext so it can be
            // looked up again; values use AES256_GCM.
            i1.a_2.b_2 keyScheme = i1.a_2.b_2.AES256_SIV;
            i1.a_2.c_2 valueScheme = i1.a_2.c_2.AES256_GCM;
            // reading the field forces the class to initialise
            int ignored = i8.b_2.a;
            p_2.f(new i8.a_2(), true);
            p_2.g(new c_2());
            g8.a_2.a();

            // The same builder steps run twice, first for keys and then for values; only the
            // scheme and the keyset name differ.
            j8.a_2.a_3 keyBuilder = new j8.a_2.a_3();
            keyBuilder.e = keyScheme.h;
            keyBuilder.c(application, "__androidx_security_crypto_encrypted_prefs_key_keyset__");
            String keyUri = "android-keystore://" + masterKeyAlias;
            if (!keyUri.startsWith("android-keystore://")) {
                throw new IllegalArgumentException("key URI must start with android-keystore://");
            }
            // c is always non-null from here, so the check below always computes d.
            keyBuilder.c = keyUri;
            j8.a_2 keyManager;
            synchronized (keyBuilder) {
                if (keyBuilder.c != null) {
                    keyBuilder.d = keyBuilder.b();
                }
                keyBuilder.f = keyBuilder.a();
                keyManager = new j8.a_2(keyBuilder);
            }
            g_2 keyKeysetHandle;
            synchronized (keyManager) {
                keyKeysetHandle = keyManager.b.a();
            }

            j8.a_2.a_3 valueBuilder = new j8.a_2.a_3();
            valueBuilder.e = valueScheme.h;
            valueBuilder.c(application, "__androidx_security_crypto_encrypted_prefs_value_keyset__");
            String valueUri = "android-keystore://" + masterKeyAlias;
            if (!valueUri.startsWith("android-keystore://")) {
                throw new IllegalArgumentException("key URI must start with android-keystore://");
            }
            valueBuilder.c = valueUri;
            j8.a_2 valueManager;
            synchronized (valueBuilder) {
                if (valueBuilder.c != null) {
                    valueBuilder.d = valueBuilder.b();
                }
                valueBuilder.f = valueBuilder.a();
                valueManager = new j8.a_2(valueBuilder);
            }
            g_2 valueKeysetHandle;
            synchronized (valueManager) {
                valueKeysetHandle = valueManager.b.a();
            }

            // The two primitives go to the store with the "token_prefs" file, values first and
            // then names.
            f8.c_2 keyPrimitive = keyKeysetHandle.a(f8.c_2.class);
            f8.a_2 valuePrimitive = valueKeysetHandle.a(f8.a_2.class);
            encryptedPrefs = new i1.a_2(application.getSharedPreferences("token_prefs", Context.MODE_PRIVATE),
                    valuePrimitive, keyPrimitive);
        }
        return encryptedPrefs;
    }

    public static void encryptEntry(String key, String value) {
        try {
            Application application = AppContext.application();

            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            // The alias is the chunk name, so each chunk gets its own pair, created on first write
            // and reused afterwards.
            if (!keyStore.containsAlias(key)) {
                createKeyPair(application, key);
            }

            PublicKey publicKey = keyStore.getCertificate(key).getPublicKey();

            Cipher cipher;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            } else {
                cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
            }
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // Input longer than one RSA block makes doFinal throw; the catch swallows it and the
            // chunk is not stored.
            byte[] encryptedBytes = cipher.doFinal(value.getBytes());

            SharedPreferences sharedPreferences = application.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

            // decryptEntry decodes this text; DEFAULT may add line breaks, which decoding accepts.
            String encryptedData = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
            sharedPreferences.edit().putString(key, encryptedData).apply();

        } catch (Exception error) {
            ConfigHolder.getInstance();
        }
    }


    public static void putValue(String key, String value) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                i1.a_2 sharedPreferences = getEncryptedPrefs();
                i1.a_2.a_3 editor = (i1.a_2.a_3) sharedPreferences.edit();
                editor.putString(key, value);
                editor.apply();
            } else {
                // Pre-M: split into three chunks, or more when a third would not fit one RSA block
                remove(key);
                // Example: 10 characters give ceil(3.33) = 4, so chunks of 4, 4 and 2. 300
                // characters give 100, capped at 81, so 81, 81, 81 and 57 in key0 to key3. 2
                // characters give 1, so only two chunks. An empty value gives 0 and nothing is
                // written.
                int chunkSize = Math.min((int) Math.ceil(value.length() / 3.0), MAX_CHUNK_LENGTH);

                int i = 0;
                int chunkIndex = 0;
                while (i < value.length()) {
                    // The last chunk is cut short at the end of the value.
                    int endIndex = Math.min(i + chunkSize, value.length());
                    String segment = value.substring(i, endIndex);
                    encryptEntry(key + chunkIndex, segment);
                    chunkIndex++;
                    i += chunkSize;
                }
            }
        } catch (Exception error) {
            ConfigHolder.getInstance();
        }
    }
}
