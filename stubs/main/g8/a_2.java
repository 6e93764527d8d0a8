// Stand-in for the crypto library's AEAD config: registers AES-256-GCM (random 12-byte IV, 128-bit
// tag).
package g8;

import f8.p_2;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class a_2 {
    public static final String KEY_TYPE = "AES256_GCM";

    private a_2() {
    }

    /** Registers the AES-GCM key manager and the AEAD wrapper (register). */
    public static void a() {
        p_2.register(KEY_TYPE, new p_2.KeyManager() {
            @Override
            public Object primitive(byte[] key) {
                return aesGcm(key);
            }
        }, f8.a_2.class);
    }

    public static f8.a_2 aesGcm(final byte[] key) {
        return new f8.a_2() {
            @Override
            public byte[] encrypt(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
                byte[] iv = new byte[12];
                new SecureRandom().nextBytes(iv);
                byte[] text = cipher(Cipher.ENCRYPT_MODE, iv, associatedData).doFinal(plaintext);
                byte[] out = Arrays.copyOf(iv, iv.length + text.length);
                System.arraycopy(text, 0, out, iv.length, text.length);
                return out;
            }

            @Override
            public byte[] decrypt(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
                if (ciphertext.length < 12 + 16) {
                    throw new GeneralSecurityException("Ciphertext too short");
                }
                return cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(ciphertext, 12), associatedData)
                        .doFinal(ciphertext, 12, ciphertext.length - 12);
            }

            private Cipher cipher(int mode, byte[] iv, byte[] associatedData) throws GeneralSecurityException {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
                if (associatedData != null) {
                    cipher.updateAAD(associatedData);
                }
                return cipher;
            }
        };
    }
}
