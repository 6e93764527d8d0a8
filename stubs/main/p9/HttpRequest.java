// Stand-in for the asynchronous HTTP client's GET request.
package p9;

/** A GET request. */
public class HttpRequest extends Request {
    public HttpRequest(String url) {
        super("GET", url);
    }
}
