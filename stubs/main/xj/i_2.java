// Stand-in for a library's error hook holder.
package xj;

public final class i_2 {
    public static final i_2 e = new i_2();

    private i_2() {
    }

    public i_2 c() {
        return this;
    }
}
