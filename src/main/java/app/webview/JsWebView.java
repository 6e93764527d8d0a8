/*
 * A WebView set up for scripted pages that exchanges messages with a ComponentBase. The page calls
 * JsBridge.send, which forwards the message to the component once it is loaded, and sendEvent
 * posts JSON-encoded events back through MessageSendTask. setLoadedCallback installs a client that
 * initializes the component and replays its pending events on each finished page, and that offers
 * link navigation to external apps through launchExternal. The inner ChromeClient answers
 * geolocation, camera and microphone requests, shows fullscreen custom views, and starts camera
 * capture for file choosers through FileChooserPermissionListener. reset drops both bridge
 * objects, which turns both message directions into no-ops.
 */
package app.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import activitycompat.ActivityPermissions;
import buildcompat.BuildVersions;

import util.ActivityProvider;
import util.JsonEncoder;

import com.karumi.dexter.Dexter;
import com.dratazo.sdk.core.ui.activity.PSCProjectFolderActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.dataprovider.ComponentBase;
import app.dataprovider.ParentHolder;
import app.dataprovider.MessageSendTask;
import component.WebViewCallback;

import cookie.CookieSync;

import webbridge.Callbacks;
import webbridge.WebViewBridge;

public final class JsWebView extends WebView implements WebViewBridge {
    /**
     * Created at the end of the constructor and nulled by reset; after reset, sendEvent does
     * nothing and getWebViewBridge returns null.
     */
    public JsBridge bridge = null;
    /**
     * Must be a WebViewCallback, because send and sendEvent cast it to that type; any other
     * BridgeCallback would throw ClassCastException there.
     */
    public Callbacks.BridgeCallback bridgeCallback = null;
    /**
     * Both are set by FileChooserPermissionListener; photoPath is null when the image file could
     * not be created.
     */
    public ValueCallback<Uri[]> fileCallback;
    public String photoPath;
    public Boolean scrollEnabled = Boolean.TRUE;

    public final class JsBridge {
        @JavascriptInterface
        public void send(String message) {
            Callbacks.BridgeCallback bridgeCallback = JsWebView.this.bridgeCallback;
            if (bridgeCallback != null) {
                ComponentBase componentBase = ((WebViewCallback) bridgeCallback).component;
                if (componentBase.loaded) {
                    componentBase.postMessage(message);
                }
            }
        }
    }

    public final class ChromeClient extends WebChromeClient {
        /**
         * Fullscreen state: the custom view being shown, its callback, and the window's system UI
         * flags and orientation from before it appeared. onHideCustomView restores them.
         */
        public View customView;
        public CustomViewCallback customViewCallback;
        public int originalOrientation;
        public int originalUiVisibility;

        public final JsWebView getWebView() {
            return JsWebView.this;
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            Activity currentActivity = ActivityProvider.getActivity();
            int sdkInt = Build.VERSION.SDK_INT;
            Integer requestCode = 1;
            boolean rationaleFallback = false;
            // The permission flow runs only on API 23 or newer when the fine-location check
            // returns non-zero. Otherwise the origin is allowed at once, without the decision
            // being retained.
            if (sdkInt >= 23 && z.a_2.a(currentActivity, "android.permission.ACCESS_FINE_LOCATION") != 0) {
                // The two compared strings differ and sdkInt is already at least 23, so this test
                // reduces to whether the system says no rationale should be shown.
                if ((BuildVersions.isAtLeastT() || !TextUtils.equals("android.permission.POST_NOTIFICATIONS",
                        "android.permission.ACCESS_FINE_LOCATION")) && sdkInt >= 23
                        ? !ActivityPermissions.MarshmallowHelper.shouldShowRequestPermissionRationale(currentActivity, "android.permission.ACCESS_FINE_LOCATION")
                        : !rationaleFallback) {
                    // Origin and callback are queued in the activity's map under request code 1,
                    // in a list created on first use so several prompts can wait together. With
                    // any other activity type, the permission is still requested but nothing is
                    // queued.
                    if (currentActivity instanceof PSCProjectFolderActivity) {
                        HashMap<String, Object> request = new HashMap<>();
                        request.put("origin", origin);
                        request.put("callback", callback);
                        PSCProjectFolderActivity projectActivity = (PSCProjectFolderActivity) currentActivity;
                        ArrayList<HashMap<String, Object>> pending = projectActivity.pendingPermissionRequests.get(requestCode);
                        if (pending == null) {
                            pending = new ArrayList<>();
                            projectActivity.pendingPermissionRequests.put(requestCode, pending);
                        }
                        pending.add(request);
                    }
                    ActivityPermissions.requestPermissions(currentActivity, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, requestCode);
                } else {
                    // Denied before: the page is told no rather than left waiting.
                    callback.invoke(origin, false, false);
                }
            } else {
                callback.invoke(origin, true, false);
            }
        }

        @Override
        public final void onHideCustomView() {
            // Expects an earlier onShowCustomView. The view is removed and the saved UI flags and
            // orientation are restored; only then is the page's callback told the view is hidden,
            // and the callback is cleared.
            Activity currentActivity = ActivityProvider.getActivity();
            ((FrameLayout) currentActivity.getWindow().getDecorView()).removeView(this.customView);
            this.customView = null;
            currentActivity.getWindow().getDecorView().setSystemUiVisibility(this.originalUiVisibility);
            currentActivity.setRequestedOrientation(this.originalOrientation);
            this.customViewCallback.onCustomViewHidden();
            this.customViewCallback = null;
        }

        @Override
        public final void onPermissionRequest(PermissionRequest permissionRequest) {
            if (Build.VERSION.SDK_INT >= 21) {
                // Only camera and microphone, and only when the user has granted them to the app.
                List<String> granted = new ArrayList<>();
                // For example, a request for video and audio capture where only CAMERA is granted
                // gets just the video resource. Any other resource type is never granted.
                for (String resource : permissionRequest.getResources()) {
                    String permission = PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource) ? "android.permission.CAMERA"
                            : PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource) ? "android.permission.RECORD_AUDIO" : null;
                    if (permission != null && z.a_2.a(getContext(), permission) == 0) {
                        granted.add(resource);
                    }
                }
                if (granted.isEmpty()) {
                    permissionRequest.deny();
                } else {
                    permissionRequest.grant(granted.toArray(new String[0]));
                }
            }
        }

        @Override
        public final void onShowCustomView(View view, CustomViewCallback customViewCallback) {
            Activity currentActivity = ActivityProvider.getActivity();
            // A show request made while a view is already displayed hides the current view and
            // returns, so the new view is never added and its callback is not kept.
            if (this.customView != null) {
                onHideCustomView();
                return;
            }
            this.customView = view;
            // The original flags and orientation must be saved before the view is added and the
            // new flags applied, or onHideCustomView would restore the fullscreen state.
            this.originalUiVisibility = currentActivity.getWindow().getDecorView().getSystemUiVisibility();
            this.originalOrientation = currentActivity.getRequestedOrientation();
            this.customViewCallback = customViewCallback;
            ((FrameLayout) currentActivity.getWindow().getDecorView()).addView(this.customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            currentActivity.getWindow().getDecorView().setSystemUiVisibility(3846);
        }

        @Override
        public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
            List<String> permissions = new ArrayList<>();
            permissions.add("android.permission.CAMERA");
            if (Build.VERSION.SDK_INT < 33) {
                permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            Dexter.withActivity(ActivityProvider.getActivity()).withPermissions(permissions)
                    .withListener(new FileChooserPermissionListener(this, valueCallback)).onSameThread().check();
            // Returning true takes ownership of valueCallback. FileChooserPermissionListener
            // answers it with null on every path that does not start a capture.
            return true;
        }
    }

    public JsWebView(Context context) {
        super(context);
        ChromeClient chromeClient = new ChromeClient();
        WebSettings settings;
        // resumeTimers affects the timers of every WebView in the process, not only this one.
        resumeTimers();
        setBackgroundColor(Color.TRANSPARENT);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        settings = getSettings();
        // File and content access are allowed, while JavaScript in file URLs gets neither file-URL
        // nor universal cross-origin access.
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowContentAccess(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setGeolocationEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        setWebChromeClient(chromeClient);
        settings.setDisplayZoomControls(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
        if (Build.VERSION.SDK_INT >= 21) {
            CookieSync.syncCookies(CookieManager.getInstance(), this);
        }
        this.bridge = new JsBridge();
    }

    /**
     * Builds a name prefix of "JPEG_", the current local time as yyyyMMdd_HHmmss, and an
     * underscore. createTempFile then adds a unique part and ".jpg" inside the app's external
     * Pictures directory, which is created first if it is missing. An IOException from file
     * creation goes to the caller.
     */
    public static File createImageFile(JsWebView webView, PSCProjectFolderActivity activity) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("JPEG_");
        stringBuilder.append(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));
        stringBuilder.append("_");
        File externalFilesDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!externalFilesDir.exists()) {
            externalFilesDir.mkdirs();
        }
        return File.createTempFile(stringBuilder.toString(), ".jpg", externalFilesDir);
    }

    /**
     * Returns true only when an Intent is built for the URL and starting it succeeds, which stops
     * the WebView from loading the URL. A false return lets the WebView load it itself. Any
     * exception, including one from a null current activity, is printed and turned into false.
     */
    public static boolean launchExternal(JsWebView jsWebView, WebView webView, Uri uri) {
        Intent intent;
        if (uri != null) {
            intent = Callbacks.createIntent(webView, uri.toString());
        } else {
            intent = null;
        }
        if (intent != null) {
            try {
                ActivityProvider.getActivity().startActivity(intent);
                return true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return false;
    }

    public final void reset() {
        this.bridge = null;
        this.bridgeCallback = null;
    }

    @Override
    public final void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
    }

    /**
     * Puts event and args in a map under the keys "event" and "args", encodes it to JSON, and
     * posts a MessageSendTask to the component's web view, so delivery happens later on that
     * view's thread. It quietly does nothing if the bridge was reset, no callback is set, encoding
     * returns null, or the component has no web view.
     */
    public final void sendEvent(String event, Object args) {
        if (this.bridge != null) {
            WebViewCallback webViewCallback = (WebViewCallback) this.bridgeCallback;
            if (webViewCallback != null) {
                HashMap message = new HashMap();
                message.put("event", event);
                message.put("args", args);
                String json = JsonEncoder.toJson(message);
                if (json != null) {
                    View view = webViewCallback.component.webView;
                    if (view != null) {
                        view.post(new MessageSendTask(webViewCallback, json));
                    }
                }
            }
        }
    }

    public void setLoadedCallback(final Callbacks.LoadedCallback loadedCallback) {
        // Replaces any earlier WebViewClient, so only the latest loadedCallback is used.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                // Runs on every finished page load, so each navigation repeats the whole sequence.
                // It marks the component initialized, sends the encoded properties as
                // __ps_initialize, and sends the language property, null when absent, as
                // __ps_language. It then replays each pending event, stored as a two-item list of
                // name and args, through sendEvent.
                super.onPageFinished(webView, url);
                if (loadedCallback != null) {
                    ParentHolder holder = (ParentHolder) loadedCallback;
                    holder.parent.initialized = Boolean.valueOf(true);
                    ComponentBase componentBase = holder.parent;
                    componentBase.sendMessage(componentBase.encode(componentBase.properties), "__ps_initialize");
                    HashMap hashMap = new HashMap();
                    hashMap.put("language", holder.parent.properties.get("language"));
                    holder.parent.sendMessage(hashMap, "__ps_language");
                    componentBase = holder.parent;
                    if (componentBase.webView != null) {
                        Iterator it = componentBase.pendingEvents.iterator();
                        while (it.hasNext()) {
                            ArrayList pendingEvent = (ArrayList) it.next();
                            holder.parent.webView.sendEvent((String) pendingEvent.get(0), pendingEvent.get(1));
                        }
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return launchExternal(JsWebView.this, webView, Uri.parse(url));
            }

            @Override
            @TargetApi(24)
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                return launchExternal(JsWebView.this, webView, webResourceRequest.getUrl());
            }
        });
    }

    public void setScroll(boolean enabled) {
        this.scrollEnabled = Boolean.valueOf(enabled);
    }

    /**
     * Pinch zoom support and built-in controls follow the same flag, while the constructor keeps
     * the on-screen zoom buttons hidden.
     */
    public void setSupportZoom(boolean enabled) {
        WebSettings settings = getSettings();
        if (settings != null) {
            settings.setSupportZoom(enabled);
            settings.setBuiltInZoomControls(enabled);
        }
    }

    public void setWebViewBridgeCallback(Callbacks.BridgeCallback bridgeCallback) {
        this.bridgeCallback = bridgeCallback;
    }

    @Override
    public Object getWebViewBridge() {
        return this.bridge;
    }

    @Override
    public final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // When scrolling is disabled, the base method is skipped and false is returned, so no
        // over-scroll is applied.
        if (this.scrollEnabled.booleanValue()) {
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);
        }
        return false;
    }
}
