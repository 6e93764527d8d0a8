// Stand-in for the messaging library's new-token event.
package wa;

public final class t_2 {
    public final String token;

    public t_2(String token) {
        this.token = token;
    }
}
