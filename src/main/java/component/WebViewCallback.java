package component;

import app.dataprovider.ComponentBase;

import webbridge.Callbacks;

/** Ties a web view's bridge to the web unit that receives the page's messages. */
public final class WebViewCallback implements Callbacks.BridgeCallback {
    public final ComponentBase component;

    public WebViewCallback(ComponentBase component) {
        this.component = component;
    }
}
