// Stand-in for the crypto library's deterministic AEAD wrapper.
package i8;

public final class c_2 {
}
