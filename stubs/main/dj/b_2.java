// Stands in for OpenCV's DMatch (minified as dj.b_2): one descriptor match.
package dj;

/** Query index, train index, image index and distance of a match. */
public final class b_2 {
    public int a;
    public int b;
    public int c;
    public float d;

    public b_2(int queryIndex, int trainIndex, int imageIndex, float distance) {
        a = queryIndex;
        b = trainIndex;
        c = imageIndex;
        d = distance;
    }
}
