package wa;

/** Stands in for the messaging library's new-token event. */
public final class t_2 {
    public final String token;

    public t_2(String token) {
        this.token = token;
    }
}
