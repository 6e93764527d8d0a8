// Stands in for Fotoapparat's PendingResult: the outcome of work still running.
package io.fotoapparat.result;

import android.os.Handler;
import android.os.Looper;

import capture.CaptureListener;
import photo.CaptureResult;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/** Hands the result, or null after an error, to a listener on the main thread. */
public final class PendingResult {
    private final CompletableFuture<CaptureResult> future;

    PendingResult(CompletableFuture<CaptureResult> future) {
        this.future = future;
    }

    public void whenDone(final CaptureListener listener) {
        future.thenAccept(new Consumer<CaptureResult>() {
            @Override
            public void accept(final CaptureResult result) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(result);
                    }
                });
            }
        });
    }
}
