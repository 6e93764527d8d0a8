// Stand-in for the Firebase instance-id result.
package b9;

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
