// Stand-in for the crypto library's deterministic authenticated encryption primitive.
package f8;

import java.security.GeneralSecurityException;

public interface c_2 {
    byte[] encryptDeterministically(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException;

    byte[] decryptDeterministically(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException;
}
