/*
 * Shows web content from a source resolved in createRenderer. An http or https mainUrl becomes a
 * Uri, and any other mainUrl is read as a path inside the local copy of the html resource.
 * allocate runs the setup task when no loader exists yet, then loads the source unless loading is
 * deferred. loadSource opens files through the loader on the main thread and downloads a Uri on a
 * new background thread, while deallocate runs the removal task on the main thread when a loader
 * exists.
 */
package app.dataprovider;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.URLUtil;

import com.dratazo.sdk.core.ui.manager.SceneManager;
import config.ConfigHolder;
import document.DocumentView;
import promise.LoadResult;
import source.FileSource;
import util.PathUtils;

import java.io.File;
import java.util.Map;

public final class WebContentView extends TransformableView {
    public DocumentView loader = null;
    /**
     * Holds either a Uri or a String path, the two types createRenderer assigns, which is why
     * loadSource branches on both.
     */
    public Comparable sourceUri = null;
    public Map sizeData = null;

    public WebContentView(Context context) {
        super(context);
    }

    public final void loadSource(final Object source) {
        Runnable setSource = new Runnable() {
            @Override
            public void run() {
                // A missing loader or a null source, for example after createRenderer failed,
                // makes the load a no-op.
                if (loader == null || source == null) {
                    return;
                }

                try {
                    if (source instanceof String) {
                        final File filename = new File((String) source);
                        loader.new Loader(new FileSource(0, filename)).load();
                    } else if (source instanceof File) {
                        loader.new Loader(new FileSource(0, ((File) source))).load();
                    } else if (source instanceof Uri) {
                        String url = source.toString();
                        // The download file name is the text after the last slash, so
                        // ".../page.html" gives "page.html"; a url without a slash is used whole.
                        String filename = url.substring(url.lastIndexOf('/') + 1);
                        Context context = getContext();

                        (new Thread(new DownloadTask(WebContentView.this, context, filename, url))).start();
                    }
                } catch (Exception e) {
                    ConfigHolder.getInstance();
                }
            }
        };

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            setSource.run();
        } else {
            post(setSource);
        }
    }

    @Override
    public final void deallocate() {
        super.deallocate();

        Runnable release = new Runnable() {
            @Override
            public void run() {
                if (loader != null) {
                    RemoveViewTask initTask = new RemoveViewTask(WebContentView.this);
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        initTask.run();
                    } else {
                        post(initTask);
                    }
                }
            }
        };

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            release.run();
        } else {
            post(release);
        }
    }

    @Override
    public final void onResume() {
        if (loader != null && pendingAllocation) {
            loadSource(sourceUri);
        }
    }

    @Override
    public final void allocate() {
        super.allocate();

        if (loader == null && sourceUri != null) {
            InputLayoutTask setupTask = new InputLayoutTask(this);
            // Off the main thread, the setup is posted before loadSource posts its runnable, so
            // the queue runs the setup first.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                setupTask.run();
            } else {
                post(setupTask);
            }
        }

        if (!deferLoading) {
            loadSource(sourceUri);
        }
    }

    @Override
    public final LoadResult createRenderer(SceneManager manager, String id, Map properties) {
        super.createRenderer(manager, id, properties);

        try {
            Object mainUrl = this.data.get("mainUrl");

            if (mainUrl instanceof String) {
                if (URLUtil.isHttpsUrl((String) mainUrl) || URLUtil.isHttpUrl((String) mainUrl)) {
                    this.sourceUri = Uri.parse((String) mainUrl);
                } else {
                    Object dataUrlObj = ((Map) this.data.get("htmlResource")).get("data");

                    if (dataUrlObj instanceof String && mainUrl instanceof String) {
                        String dataUrl = (String) dataUrlObj;

                        // The data url names the extracted folder: "a/b-extract/" becomes
                        // "a/b.zip" before the local path lookup, and a mainUrl of "index.html" is
                        // appended after a slash.
                        dataUrl = dataUrl.replace("-extract/", ".zip");
                        this.sourceUri = PathUtils.toLocalPath(dataUrl) + "/" + mainUrl;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure here, such as a missing htmlResource map, leaves no source, so allocate
            // skips setup and the load does nothing.
            this.sourceUri = null;
        }

        return null;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (!getUserInteraction()) {
            return false;
        }

        return super.dispatchTouchEvent(event);
    }
}
