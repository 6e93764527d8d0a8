// Stand-in for a minified library string helper: starts a StringBuilder with three parts.
package androidx.activity.result;

public final class d_2 {
    private d_2() {
    }

    public static StringBuilder a(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }
}
