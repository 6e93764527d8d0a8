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
    void setAnimatingProperties(ArrayList list);

    DeferredToken schedule(Priority priority);

    void attachTo(SceneEventHandler sceneEventHandler, String str);

    void clear();

    boolean getHidden();

    String getProxyId();

    ArrayList getRendererProperties();

    void init();

    boolean isAllocated();

    boolean isSameAs(ProxyElement proxyElement);

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void setNeedToBeAllocated(boolean needToBeAllocated);

    void setProperties(HashMap hashMap);

    void releaseListener(String str);

    LoadResult createRenderer(SceneManager sceneManager, String str, Map map);

    Map getData();

    SceneManager getManager();

    Boolean isReady();

    void onAttach();

    void onCreate();

    void onDestroy();

    void onPause();

    void onResume();

    void onStop();

    void setData(Map map);

    void setProperty(Object obj, String str);

    void applyProperties(HashMap hashMap);

    void allocate();

    void deallocate();

    boolean isVisibleChild(ProxyElement proxyElement);
}
