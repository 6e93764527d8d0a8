package cookie;

import android.webkit.CookieManager;
import android.webkit.WebView;

/** Lets a web view keep cookies, third-party ones included, and writes them to storage. */
public final class CookieSync {
    private CookieSync() {
    }

    public static void syncCookies(CookieManager cookieManager, WebView webView) {
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        cookieManager.flush();
    }
}
