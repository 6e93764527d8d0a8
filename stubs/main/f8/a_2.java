package f8;

import java.security.GeneralSecurityException;

/** Stands in for the crypto library's authenticated encryption primitive (Aead). */
public interface a_2 {
    byte[] encrypt(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException;

    byte[] decrypt(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException;
}
