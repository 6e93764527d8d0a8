package loader;

import androidx.lifecycle.AppContext;

import com.dratazo.sdk.external.PSCException;

import java.io.File;

import app.cache.CacheRequest;
import transfer.Transfer;

/**
 * Loads remote content into the cache: the URL is downloaded to a temporary file that a
 * CacheRequest reads into the CacheManager entry of the key.
 */
public final class ContentLoader {
    private ContentLoader() {
    }

    /** Loads the URL's content under the key and version; the listener hears the end. */
    public static void load(String url, String key, long version, Request.Listener listener) {
        File file = new File(AppContext.application().getCacheDir(), "transfer-" + System.nanoTime());
        Transfer.start(url, file, new CacheRequest(key, version, listener));
    }

    /** A content request. */
    public static final class Request {
        private Request() {
        }

        /** Hears whether content was loaded (onLoaded) or failed (onFailed). */
        public interface Listener {
            void onLoaded();

            void onFailed(PSCException error);
        }
    }
}
