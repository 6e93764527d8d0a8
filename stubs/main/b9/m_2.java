package b9;

/** Stands in for the Firebase instance-id result. */
public class m_2 {
    private final String token;

    public m_2(String token) {
        this.token = token;
    }

    /** The registration token (getToken). */
    public String a() {
        return token;
    }
}
