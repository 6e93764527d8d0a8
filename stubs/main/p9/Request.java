// Stand-in for the asynchronous HTTP client's request: method, URL and headers.
package p9;

import java.util.LinkedHashMap;
import java.util.Map;

/** An HTTP request. */
public class Request {
    public final String method;
    public final String url;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public Request setHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
