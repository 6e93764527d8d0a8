package webbridge;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.net.URISyntaxException;

/** The callbacks a web view reports to, and where its links go. */
public final class Callbacks {
    private Callbacks() {
    }

    /** Receives the page's messages. */
    public interface BridgeCallback {
    }

    /** Told when a page has loaded. */
    public abstract static class LoadedCallback {
    }

    /**
     * The intent that opens a link outside the app, or null when the web view loads it itself
     * (web, file and inline pages).
     */
    public static Intent createIntent(WebView webView, String url) {
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null || scheme.equals("http") || scheme.equals("https") || scheme.equals("file")
                || scheme.equals("about") || scheme.equals("data") || scheme.equals("javascript")) {
            return null;
        }
        if (scheme.equals("intent")) {
            try {
                return Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                return null;
            }
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
