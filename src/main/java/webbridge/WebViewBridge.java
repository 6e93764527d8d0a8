package webbridge;

/** A web view that hands its script bridge object to its host, which registers it with the page. */
public interface WebViewBridge {
    Object getWebViewBridge();
}
