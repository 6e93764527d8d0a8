package f8;

import java.security.GeneralSecurityException;

/** Stands in for the crypto library's deterministic authenticated encryption primitive. */
public interface c_2 {
    byte[] encryptDeterministically(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException;

    byte[] decryptDeterministically(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException;
}
