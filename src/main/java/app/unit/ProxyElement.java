/*
 * Contract that every element built by ElementFactory implements. It receives properties and data,
 * creates its renderer for a SceneManager, follows activity lifecycle and result callbacks, can be
 * allocated and deallocated on demand, and attaches or releases listeners by key.
 */
package app.unit;

import promise.LoadResult;

import android.content.Intent;

import deferred.DeferredToken;

import com.dratazo.sdk.core.ui.manager.SceneEventHandler;
import com.dratazo.sdk.core.ui.manager.SceneManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public interface ProxyElement {
    void setAnimatingProperties(ArrayList names);

    DeferredToken schedule(Priority priority);

    void attachTo(SceneEventHandler handler, String key);

    void clear();

    boolean getHidden();

    String getProxyId();

    ArrayList getRendererProperties();

    void init();

    boolean isAllocated();

    boolean isSameAs(ProxyElement other);

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void setNeedToBeAllocated(boolean needToBeAllocated);

    void setProperties(HashMap values);

    void releaseListener(String key);

    LoadResult createRenderer(SceneManager manager, String proxyId, Map data);

    Map getData();

    SceneManager getManager();

    /**
     * isReady returns a boxed Boolean, so a caller that unboxes it directly must be ready for
     * null.
     */
    Boolean isReady();

    void onAttach();

    void onCreate();

    void onDestroy();

    void onPause();

    void onResume();

    void onStop();

    void setData(Map data);

    void setProperty(Object value, String property);

    void applyProperties(HashMap values);

    void allocate();

    void deallocate();

    boolean isVisibleChild(ProxyElement child);
}
