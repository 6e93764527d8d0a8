package session;

/** Session flags of the app. */
public final class SessionState {
    public static int flags;

    private SessionState() {
    }
}
