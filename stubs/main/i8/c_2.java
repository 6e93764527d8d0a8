package i8;

/** Stands in for the crypto library's deterministic AEAD wrapper. */
public final class c_2 {
}
