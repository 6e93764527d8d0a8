// Stand-in for the animation library's scale pair.
package g2;

public final class d_2 {
    public final float x;
    public final float y;

    public d_2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
