// Stand-in for a minified library string helper: starts a StringBuilder with the given text.
package android.support.v4.media;

public final class d_2 {
    private d_2() {
    }

    public static StringBuilder a(String text) {
        return new StringBuilder(text);
    }
}
