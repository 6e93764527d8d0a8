// Stand-in for the asynchronous HTTP client's response head.
package p9;

/** Status of an HTTP response. */
public class Response {
    private final int status;

    public Response(int status) {
        this.status = status;
    }

    public int status() {
        return status;
    }
}
