// Stand-in for the asynchronous HTTP client's callbacks.
package p9;

/** Callbacks of the HTTP client. */
public final class Callbacks {
    private Callbacks() {
    }

    /** Gets the outcome of a request: an error, or the response and its body as a String. */
    public interface ResponseHandler {
        void onResponse(Exception exception, Response response, Object body);
    }
}
