package listeners;

import com.dratazo.sdk.external.PSCException;

/**
 * Hears how a module download goes: progress in percent, then completion or the error.
 */
public interface DownloadListener {
    void onComplete();

    void onError(PSCException error);

    void onProgress(float percent);
}
