// Stand-in for the undispatched-marker context key.
package sh;

public final class j1_2 {
    public static final j1_2 h = new j1_2();

    private j1_2() {
    }
}
