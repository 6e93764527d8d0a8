package analytics;

/** The app's analytics tracker. */
public final class TileMath {
    private static final TileMath INSTANCE = new TileMath();

    private TileMath() {
    }

    public static TileMath getInstance() {
        return INSTANCE;
    }
}
