// Stand-in for the crypto library's AES-SIV key manager. Its primitive is deterministic AES: the
// synthetic IV is HMAC-SHA256 of the associated data and plaintext (first 32 key bytes), the text
// is AES-CTR under the IV (last 32 key bytes); decryption checks the IV.
package i8;

import f8.p_2;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class a_2 implements p_2.KeyManager {
    public static final String KEY_TYPE = "AES256_SIV";

    @Override
    public Object primitive(final byte[] key) throws GeneralSecurityException {
        if (key.length != 64) {
            throw new GeneralSecurityException("AES-SIV needs a 64-byte key");
        }
        return new f8.c_2() {
            @Override
            public byte[] encryptDeterministically(byte[] plaintext, byte[] associatedData)
                    throws GeneralSecurityException {
                byte[] iv = syntheticIv(plaintext, associatedData);
                byte[] text = ctr(iv, plaintext);
                byte[] out = Arrays.copyOf(iv, iv.length + text.length);
                System.arraycopy(text, 0, out, iv.length, text.length);
                return out;
            }

            @Override
            public byte[] decryptDeterministically(byte[] ciphertext, byte[] associatedData)
                    throws GeneralSecurityException {
                if (ciphertext.length < 16) {
                    throw new GeneralSecurityException("Ciphertext too short");
                }
                byte[] iv = Arrays.copyOf(ciphertext, 16);
                byte[] plaintext = ctr(iv, Arrays.copyOfRange(ciphertext, 16, ciphertext.length));
                if (!MessageDigest.isEqual(iv, syntheticIv(plaintext, associatedData))) {
                    throw new GeneralSecurityException("Decryption failed");
                }
                return plaintext;
            }

            private byte[] syntheticIv(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(key, 0, 32, "HmacSHA256"));
                byte[] data = associatedData == null ? new byte[0] : associatedData;
                mac.update(new byte[] {(byte) (data.length >>> 24), (byte) (data.length >>> 16),
                        (byte) (data.length >>> 8), (byte) data.length});
                mac.update(data);
                return Arrays.copyOf(mac.doFinal(plaintext), 16);
            }

            private byte[] ctr(byte[] iv, byte[] text) throws GeneralSecurityException {
                Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 32, 32, "AES"), new IvParameterSpec(iv));
                return cipher.doFinal(text);
            }
        };
    }
}
