package i8;

/** Stands in for the crypto library's deterministic AEAD config; loading it registers nothing more. */
public final class b_2 {
    public static final int a = 0;

    private b_2() {
    }
}
