// Stand-in for the crypto library's deterministic AEAD config; loading it registers nothing more.
package i8;

public final class b_2 {
    public static final int a = 0;

    private b_2() {
    }
}
