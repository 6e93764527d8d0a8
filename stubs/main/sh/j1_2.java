package sh;

/** Stands in for the undispatched-marker context key. */
public final class j1_2 {
    public static final j1_2 h = new j1_2();

    private j1_2() {
    }
}
