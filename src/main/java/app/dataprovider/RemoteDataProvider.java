/*
 * Keeps a scene element's data-provider schema in a shared per-id cache, downloads newer versions
 * over HTTP and pushes every change into the page's script runtime through window.core calls.
 * createRenderer seeds or reads the cache entry when the element is created. fetchRemote downloads
 * JSON and passes the result to applySchema. applySchema rewrites the cache entry, calls
 * remoteSchemaUpdated, then starts a background schema load that finishes with notifyUnits.
 * storeUpdate saves a local edit under "update", which createRenderer later prefers over "base";
 * all of these share the inherited proxyId, manager and data map.
 */
package app.dataprovider;

import android.content.Context;

import com.eclipsesource.v8.V8Object;
import com.dratazo.sdk.core.publications.PSCPublicationModel;
import com.dratazo.sdk.core.ui.activity.PSCProjectFolderActivity;
import com.dratazo.sdk.core.ui.manager.PSCV8Manager;
import com.dratazo.sdk.core.ui.manager.SceneManager;
import com.dratazo.sdk.core.ui.manager.UnitManager;
import com.dratazo.sdk.external.PSCPublication;

import promise.LoadResult;
import app.host.AppHost;
import ac.SchemaCache;
import ac.SchemaLoadTask;
import bc.SchemaStore;
import util.JsonEncoder;
import util.TaskRunner;
import cc.SchemaLoad;
import dc.PublicationManager;
import dd.NetworkConfig;
import js.JsCode;
import f6.Callback;
import p9.Callbacks;
import p9.HttpRequest;
import p9.Request;
import p9.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public final class RemoteDataProvider extends BaseSceneElement {
    public RemoteDataProvider(Context ctx) {
        super(ctx);
    }

    /**
     * Current schema, taken from the cache entry's "update" or "base", from a download, or from
     * storeUpdate.
     */
    public Object schema;

    @Override
    public final LoadResult createRenderer(SceneManager sceneManager, String id, Map params) {
        super.createRenderer(sceneManager, id, params);
        TreeMap cached = SchemaCache.instance().get(id, false);
        // First sight of this id with a bundled schema: the cache is seeded with it as "base" plus
        // the published updatedAt. With no cache entry and no "schema" param, nothing is stored
        // and schema stays unset.
        if (cached == null && params.containsKey("schema")) {
            Map schemaData = (Map) params.get("schema");
            if (schemaData != null) {
                // A top-level copy, so the cache entry does not share its map with params; a null
                // schema stays null.
                schemaData = new HashMap(schemaData);
            }
            TreeMap newCache = new TreeMap();
            newCache.put("base", schemaData);
            newCache.put("updated_at", params.get("updatedAt"));
            SchemaCache.instance().put(id, newCache);
            this.schema = schemaData;
        } else if (cached != null) {
            // A stored local edit wins over "base" and is replayed into the script through
            // setUpdatedSchema.
            if (cached.containsKey("update")) {
                this.schema = cached.get("update");
                UnitManager manager = (UnitManager) sceneManager;
                String js = androidx.activity.result.d_2.a("window.core.triggerFunction('", id, "', 'setUpdatedSchema', [").append(JsonEncoder.toJson(cached.get("update"))).append("])").toString();
                manager.evaluateScript(js, null);
            } else {
                this.schema = cached.get("base");
            }

            // The cached schema is at least as recent as the published one
            if (cached.containsKey("updated_at")
                    && ((Number) params.get("updatedAt")).longValue() <= ((Number) cached.get("updated_at")).longValue()) {
                // Example: params updatedAt 100 and cached 120 keep the cache as it is; only the
                // stored resources are sent again, even when that is an empty list, and
                // applySchema is not called.
                Object resources = cached.get("resources");
                if (resources != null) {
                    UnitManager manager = (UnitManager) sceneManager;
                    String js = androidx.activity.result.d_2.a("window.core.triggerFunction('", id, "', 'instantiateDPResources', [").append(JsonEncoder.toJson(resources)).append("])").toString();
                    manager.evaluateScript(js, null);
                }
            } else if (androidx.lifecycle.AppContext.environment() == 2) {
                applySchema(params.get("schema"), (Number) params.get("updatedAt"), new ArrayList(), true);
            } else {
                // Otherwise the cached timestamp goes into data, where the 304 branch of
                // fetchRemote reads it back.
                this.data.put("updatedAt", cached.get("updated_at"));
            }
        }
        return null;
    }

    public final void storeUpdate(Object schemaUpdate) {
        SchemaCache cache = SchemaCache.instance();
        TreeMap scheduler = cache.get(this.proxyId, false);

        // Does nothing when the id has no cache entry, so it only takes effect after
        // createRenderer has seeded one.
        if (scheduler != null) {
            scheduler.put("update", schemaUpdate);
            this.schema = schemaUpdate;
            SchemaCache.instance().put(this.proxyId, scheduler);
        }
    }

    /**
     * Builds the request URL from data, adds the publication token, and on a 200 reply stores the
     * new schema in data and applies it; isLocal is passed on to applySchema inverted.
     */
    public final void fetchRemote(final Boolean isLocal) {
        String proxyId = this.proxyId;
        String requestUrl = null;
        if (this.data.containsKey("url")) {
            requestUrl = (String) this.data.get("url");
        } else if (androidx.lifecycle.AppContext.environment() == 2) {
            // Example: proxyId abc and updatedAt 1700 give
            // ".../assets/dataproviders/get/abc.json?u=1700"; data must already hold a numeric
            // updatedAt.
            requestUrl = String.format(Locale.ENGLISH, "%s/assets/dataproviders/get/%s.json?u=%d", NetworkConfig.baseUrl(), proxyId, ((Number) this.data.get("updatedAt")).longValue());
        } else {
            // The current time in milliseconds makes each dev URL differ from the one before.
            requestUrl = String.format(Locale.ENGLISH, "%s/assets/dataproviders/get/%s.json?dev=1&%d", NetworkConfig.devUrl(), proxyId, System.currentTimeMillis());
        }

        String authToken = null;

        PublicationManager manager = PublicationManager.instance();
        PSCPublication pub = manager.current;
        PSCPublicationModel model;
        // The token is added only when there is a current publication with a model; otherwise the
        // request goes out without the header.
        if (pub != null && (model = manager.modelFor(pub)) != null) {
            authToken = model.getAuthToken();
        }

        Request httpRequest = new HttpRequest(requestUrl);
        if (authToken != null) {
            httpRequest.setHeader("X-PS-Token", authToken);
        }
        NetworkConfig.execute(httpRequest, new Callbacks.ResponseHandler() {
            @Override
            public final void onResponse(Exception exception, Response response, Object object) {
                String responseBody = (String) object;
                // No response, or any status other than 200 and 304, is ignored. A 304 counts only
                // when isLocal is true, and then re-applies the schema held in data with isLocal
                // false.
                if (response == null || response.status() != 200) {
                    if (response == null || response.status() != 304) {
                        return;
                    }
                    if (!isLocal) {
                        return;
                    }
                    applySchema(RemoteDataProvider.this.data.get("schema"), (Number) RemoteDataProvider.this.data.get("updatedAt"), new ArrayList(), false);
                    return;
                }

                HashMap responseData = (HashMap) JsonEncoder.fromJson(HashMap.class, responseBody);
                String updatedAt = (String) responseData.get("updated_at");
                // The parsed updated_at is divided by 1000. This scaled value is what later URLs
                // send as u and what createRenderer compares with params.
                Long updatedTime = Callback.parseTimestamp(updatedAt) / 1000;

                Object resources = responseData.get("resources");
                if (resources != null) {
                    UnitManager manager = (UnitManager) RemoteDataProvider.this.manager;
                    String js = android.support.v4.media.d_2.a("window.core.triggerFunction('")
                            .append(RemoteDataProvider.this.proxyId).append("', 'instantiateDPResources', [")
                            .append(JsonEncoder.toJson(resources))
                            .append("])").toString();
                    manager.evaluateScript(js, null);
                } else {
                    // Missing resources become an empty list, which applySchema stores in the
                    // cache.
                    resources = new ArrayList();
                }

                RemoteDataProvider.this.data.put("updatedAt", updatedTime);
                // The body must hold a "data" object. Its schema is written into data before
                // applySchema, so a later 304 re-applies this version.
                Map payload = (Map) responseData.get("data");
                Object schemaData = payload.get("schema");
                RemoteDataProvider.this.data.put("schema", schemaData);
                applySchema(schemaData, updatedTime, (ArrayList) resources, !isLocal);
            }
        });
    }

    /**
     * Replaces the cache entry's base, timestamp and resources, then tells the script about the
     * change. Only if the script call succeeds does it start a background schema load keyed by id
     * and timestamp.
     */
    public final void applySchema(Object schemaData, Number updatedTime, ArrayList resourceList, Boolean isLocal) {
        SchemaCache cache = SchemaCache.instance();
        TreeMap cacheEntry = cache.get(this.proxyId, false);
        Object previousSchema = null;

        if (cacheEntry != null) {
            previousSchema = cacheEntry.get("base");
            // A shallow copy of the old base is taken before the entry is overwritten. Values
            // other than maps and lists are passed on as they are.
            if (previousSchema instanceof HashMap) {
                previousSchema = ((HashMap) previousSchema).clone();
            } else if (previousSchema instanceof ArrayList) {
                previousSchema = ((ArrayList) previousSchema).clone();
            }
            // When no entry exists, the cache and schema are left alone, but the script is still
            // called, with null as the previous schema.
            cacheEntry.put("base", schemaData);
            cacheEntry.put("updated_at", updatedTime);
            cacheEntry.put("resources", resourceList);
            this.schema = schemaData;
            SchemaCache.instance().put(this.proxyId, cacheEntry);
        }

        // The arguments are in the order new schema, previous schema, isLocal.
        String js = android.support.v4.media.d_2.a("window.core.triggerFunction('")
                .append(this.proxyId).append("', 'remoteSchemaUpdated', [")
                .append(JsonEncoder.toJson(schemaData))
                .append(", ")
                .append(JsonEncoder.toJson(previousSchema))
                .append(", ")
                .append(JsonEncoder.toJson(isLocal))
                .append("])").toString();

        ((PSCV8Manager) this.manager).runScript(js, new UnitManager.ScriptCallback() {
            @Override
            public final void onSuccess(V8Object result) {
                BaseSceneElement element = RemoteDataProvider.this;
                Callback onLoaded = new Callback() {
                    @Override
                    public final void onDone() {
                        UnitManager manager = (UnitManager) RemoteDataProvider.this.manager;
                        String js = JsCode.concat(android.support.v4.media.d_2.a("window.core.triggerFunction('"), RemoteDataProvider.this.proxyId, "', 'notifyUnits')");
                        manager.evaluateScript(js, null);
                    }
                };
                List ids = Arrays.asList(new String[]{element.proxyId});
                // The key is built from this single id and the timestamp, so each new updatedTime
                // gets its own load.
                String loadKey = SchemaLoad.buildKey(ids, null, updatedTime.longValue());
                // Start loading only if no load is registered for this key yet
                if (SchemaStore.instance().get(loadKey) == null) {
                    SceneManager sceneManager = element.manager;
                    // If the manager, the activity or the app host is missing, no load starts and
                    // notifyUnits is never triggered.
                    if (sceneManager != null) {
                        PSCProjectFolderActivity activity = ((UnitManager) sceneManager).activity;
                        if (activity != null) {
                            AppHost host = activity.appHost;
                            if (host != null) {
                                SchemaLoad load = new SchemaLoad(loadKey, host.appId, host.revision, false);
                                // The load is registered before the task runs, so a repeat with
                                // the same key skips it. onComplete is also set before the
                                // background task starts.
                                SchemaStore.instance().add(load);
                                load.onComplete = onLoaded;
                                TreeSet entries = SchemaCache.instance().getEntries(host.appId, host.revision);
                                // An empty set of cached entries is passed on as null, the same as
                                // a missing one.
                                ArrayList entryList = entries != null && entries.size() > 0 ? new ArrayList(entries) : null;
                                TaskRunner.runInBackground(new SchemaLoadTask(host, load, entryList));
                            }
                        }
                    }
                }
            }
        });
    }
}
