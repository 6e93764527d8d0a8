package app.dataprovider;

import app.webview.JsWebView;

public final class MessageSendTask implements Runnable {
    public final WebMessageBridge holder;
    public final String message;

    public MessageSendTask(WebMessageBridge holder, String message) {
        this.holder = holder;
        this.message = message;
    }

    @Override
    public void run() {
        JsWebView web = this.holder.page.webView;
        if (web != null) {
            String script = "window.sendMessage && window.sendMessage(JSON.stringify(" + message + "));";
            web.evaluateJavascript(script, null);
        }
    }
}
