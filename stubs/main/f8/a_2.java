// Stand-in for the crypto library's authenticated encryption primitive (Aead).
package f8;

import java.security.GeneralSecurityException;

public interface a_2 {
    byte[] encrypt(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException;

    byte[] decrypt(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException;
}
