/*
 * Sends a message to the holder's web view by evaluating
 * window.sendMessage(JSON.stringify(message)) when both the web view and that page function exist.
 */
package app.dataprovider;

import app.webview.JsWebView;
import component.WebViewCallback;

public final class MessageSendTask implements Runnable {
    public final WebViewCallback holder;
    public final String message;

    public MessageSendTask(WebViewCallback holder, String message) {
        this.holder = holder;
        this.message = message;
    }

    @Override
    public void run() {
        JsWebView web = this.holder.component.webView;
        if (web != null) {
            // message is inserted as script text, so it must already be a valid JavaScript
            // expression. The && skips the call when the page defines no sendMessage.
            String script = "window.sendMessage && window.sendMessage(JSON.stringify(" + message + "));";
            web.evaluateJavascript(script, null);
        }
    }
}
