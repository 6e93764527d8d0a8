package app.dataprovider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;

import com.dratazo.sdk.core.ui.activity.PSCProjectFolderActivity;
import com.dratazo.sdk.core.ui.manager.SceneManager;
import com.dratazo.sdk.core.ui.manager.UnitManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.webview.JsWebView;
import component.WebViewCallback;
import promise.LoadResult;
import util.JsonEncoder;
import util.PathUtils;
import util.TaskRunner;

/**
 * The web unit ("HTML"): shows its main page in a {@link JsWebView} and passes messages both
 * ways. The page's {@code bridge.send(json)} reaches the script as an event of the unit; the
 * script's {@code sendEvent} reaches the page through {@code window.sendMessage}, and waits in
 * {@code pendingEvents} until the page has loaded. The page and its data load when the unit is
 * allocated and go when it is deallocated.
 */
public class ComponentBase extends SceneNode {
    /** The name under which the page finds the bridge object. */
    public static final String BRIDGE_NAME = "bridge";

    public JsWebView webView = null;
    public String mainUrl = null;
    public Boolean initialized = Boolean.FALSE;
    public Boolean isOnline = Boolean.FALSE;
    public Boolean isZoom = Boolean.FALSE;
    public Boolean isScroll = Boolean.TRUE;
    public ArrayList<ArrayList<Object>> pendingEvents = new ArrayList<>();

    public ComponentBase(Context context) {
        super(context);
    }

    @Override
    public LoadResult createRenderer(SceneManager manager, String proxyId, Map data) {
        LoadResult result = super.createRenderer(manager, proxyId, data);
        if (data != null && data.get("mainUrl") instanceof String) {
            mainUrl = (String) data.get("mainUrl");
        }
        return result;
    }

    @Override
    public void allocate() {
        super.allocate();
        initData();
        ensureCameraPermission();
    }

    @Override
    public void deallocate() {
        onReset();
        super.deallocate();
    }

    /** Loads the unit's page; a subclass puts its permission step in front of this. */
    public void ensureCameraPermission() {
        loadData(data);
    }

    /** Loads the main page, when the unit has one, for the unit's data. */
    public void loadData(Map data) {
        if (mainUrl != null) {
            loadUrl(mainUrl);
        }
    }

    /** Reads the unit's data; the page gets it with __ps_initialize. */
    public void initData() {
    }

    /** The unit's settings and its content entries: [properties map, contents list]. */
    public ArrayList parseData(Map data) {
        ArrayList<Object> parsed = new ArrayList<>();
        Object pageData = data == null ? null : data.get("properties");
        Object entries = data == null ? null : data.get("contents");
        parsed.add(pageData instanceof Map ? pageData : new HashMap());
        parsed.add(entries instanceof ArrayList ? entries : new ArrayList());
        return parsed;
    }

    /** What the page gets on load: [settings, unit id, content entries]. */
    public Object encode(Map settings) {
        ArrayList<Object> encoded = new ArrayList<>();
        encoded.add(settings);
        encoded.add(proxyId);
        encoded.add(parseData(data).get(1));
        return encoded;
    }

    /**
     * Loads a page: a local copy of it among the publication's files (unless the unit is online),
     * else the URL as it is.
     */
    public void loadUrl(String url) {
        if (url == null) {
            return;
        }
        String location = url;
        if (!Boolean.TRUE.equals(isOnline)) {
            File local = PathUtils.folder != null ? new File(PathUtils.toLocalPath(url)) : null;
            if (local != null && local.isFile()) {
                location = Uri.fromFile(local).toString();
            }
        }
        initialized = Boolean.FALSE;
        if (webView == null) {
            webView = new JsWebView(getContext());
            webView.setWebViewBridgeCallback(new WebViewCallback(this));
            webView.setLoadedCallback(new ParentHolder(this));
            webView.addJavascriptInterface(webView.getWebViewBridge(), BRIDGE_NAME);
            webView.setSupportZoom(isZoom);
            webView.setScroll(isScroll);
            addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        webView.loadUrl(location);
    }

    /** Drops the page and its web view. */
    public void onReset() {
        initialized = Boolean.FALSE;
        if (webView != null) {
            removeView(webView);
            webView.reset();
            webView.destroy();
            webView = null;
        }
    }

    /** Tells the page that the unit was shown ("visible") or hidden ("hidden"). */
    public void onStateChanged(String state) {
        sendMessage(state, "__ps_state");
    }

    @Override
    public void updateVisibility() {
        int before = getVisibility();
        super.updateVisibility();
        if (getVisibility() != before) {
            onStateChanged(getVisibility() == VISIBLE ? "visible" : "hidden");
        }
    }

    /** Hands the photo taken for the page's file input to the page (none when it was cancelled). */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (webView != null && webView.fileCallback != null
                && (requestCode == 1 || requestCode == PSCProjectFolderActivity.PHOTO_CAPTURE_REQUEST)) {
            boolean taken = resultCode == Activity.RESULT_OK && webView.photoPath != null;
            webView.fileCallback.onReceiveValue(taken ? new Uri[] {Uri.parse(webView.photoPath)} : null);
            webView.fileCallback = null;
        }
    }

    /** A message from the script to the page. */
    public void sendEvent(Object payload, String event) {
        sendMessage(payload, event);
    }

    public void sendMessage(Object data, String name) {
        onMessage(data, name);
    }

    /** Passes a message on to the page, or keeps it until the page has loaded. */
    public void onMessage(Object data, String name) {
        if (webView != null && Boolean.TRUE.equals(initialized)) {
            webView.sendEvent(name, data);
        } else {
            ArrayList<Object> event = new ArrayList<>();
            event.add(name);
            event.add(data);
            pendingEvents.add(event);
        }
    }

    /** A message from the page (JSON {"event", "args"}), handled on the main thread. */
    public void postMessage(final String json) {
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleEvent(json);
            }
        });
    }

    /** Fires the page's event on the unit in the script; text that is not an event is dropped. */
    public void handleEvent(String json) {
        Object event = JsonEncoder.fromJson(HashMap.class, json);
        if (event != null && ((Map) event).get("event") instanceof String && manager != null) {
            Object args = ((Map) event).get("args");
            ((UnitManager) manager).evaluateScript("window.core.triggerEvent('" + proxyId + "', "
                    + JsonEncoder.toJson(((Map) event).get("event")) + ", " + JsonEncoder.toJson(args) + ")", null);
        }
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
        if (loaded) {
            loadUrl(mainUrl);
        }
    }

    public void setIsOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }

    public void setIsZoom(Boolean isZoom) {
        this.isZoom = isZoom;
        if (webView != null) {
            webView.setSupportZoom(isZoom);
        }
    }

    public void setIsScroll(Boolean isScroll) {
        this.isScroll = isScroll;
        if (webView != null) {
            webView.setScroll(isScroll);
        }
    }
}
