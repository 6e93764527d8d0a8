/*
 * Holds a publication's server metadata and downloads its files into a local folder. runDownload
 * fetches every listed file into a sibling ".part" folder and writes a marker file holding
 * updatedAt. It then replaces the real folder with the part folder, so a half-finished download
 * never sits in the real folder. isDownloaded compares the marker with the current updatedAt. The
 * state and progress fields are volatile and are set before each delegate notice; cancellation is
 * a flag checked before each file.
 */
package com.dratazo.sdk.external;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import util.TaskRunner;
import viewercore.ViewerExtension;

/** A publication of the content server, downloaded into a local folder to be displayed. */
public class PSCPublication {

    public enum PSCPublicationDownloadState { None, Preparing, Downloading, Caching, Downloaded }

    /**
     * The marker holds updatedAt as decimal text and is written only after every file is in.
     */
    private static final String MARKER = ".downloaded";

    private final String id;
    private volatile String title;
    private volatile long updatedAt;
    private volatile String authToken;
    /**
     * update replaces the list whole, so the snapshot runDownload takes stays stable during a
     * download.
     */
    private volatile ArrayList<String> files = new ArrayList<>();
    private volatile PSCPublicationDownloadState downloadState = PSCPublicationDownloadState.None;
    private volatile float downloadingProgress;
    private volatile boolean downloading;
    private volatile boolean canceled;

    public PSCPublication(String id) {
        this.id = id;
    }

    /** Takes the server's entry: title, version, files. */
    public void update(JSONObject json) {
        title = json.optString("title", id);
        updatedAt = json.optLong("updatedAt");
        authToken = json.optString("authToken", null);
        ArrayList<String> list = new ArrayList<>();
        JSONArray array = json.optJSONArray("files");
        // A missing "files" array gives an empty list, and a download then only writes the marker.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        files = list;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthToken() {
        return authToken;
    }

    /** The local folder holding the downloaded files (project.json and the rest). */
    public File getFolder() {
        // For example, id "abc" maps to publications/abc under the app's files directory.
        return new File(ViewerExtension.application.getFilesDir(), "publications/" + id);
    }

    /** Whether the folder holds this version of the publication. */
    public boolean isDownloaded() {
        try {
            File marker = new File(getFolder(), MARKER);
            // After update brings a new updatedAt, an old folder no longer counts. A marker of "5"
            // against an updatedAt of 6 gives false.
            return marker.exists() && new String(Files.readAllBytes(marker.toPath()), StandardCharsets.UTF_8)
                    .equals(String.valueOf(updatedAt));
        } catch (IOException e) {
            return false;
        }
    }

    public PSCPublicationDownloadState getDownloadState() {
        return downloadState;
    }

    /** Percentage (0-100) of the files downloaded. */
    public float getDownloadingProgress() {
        return downloadingProgress;
    }

    public boolean isEqual(PSCPublication publication) {
        return publication != null && id.equals(publication.id);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PSCPublication && isEqual((PSCPublication) other);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /** Downloads the files in the background (a running download goes on); the publication delegates follow it. */
    public synchronized void download() {
        // A call during a running download only clears a pending cancel, so cancel followed by
        // download lets the running job go on. The method is synchronized so that two calls cannot
        // both start a job.
        if (downloading) {
            canceled = false;
            return;
        }
        downloading = true;
        canceled = false;
        TaskRunner.runInBackground(this::runDownload);
    }

    /** Stops a running download (the delegates get a CanceledByUser error); else does nothing. */
    public void cancelDownload() {
        if (downloading) {
            // The flag is checked only before each file, so the file being fetched still finishes.
            canceled = true;
        }
    }

    private void runDownload() {
        ViewerExtension viewer = (ViewerExtension) PSCViewer.getInstance();
        viewer.notifyPublicationDelegates(delegate -> delegate.onPublicationDownloadStart(this));
        File folder = getFolder();
        // Files land in a sibling folder such as publications/abc.part, so the existing folder
        // stays usable until the swap.
        File part = new File(folder.getPath() + ".part");
        try {
            showProgress(PSCPublicationDownloadState.Preparing, 0);
            // Clears leftovers from an earlier run that did not finish.
            deleteTree(part);
            ArrayList<String> list = files;
            for (int i = 0; i < list.size(); i++) {
                // Progress is reported before each file. With 4 files it shows 0, 25, 50 and 75,
                // then 100 after the loop.
                showProgress(PSCPublicationDownloadState.Downloading, 100f * i / list.size());
                if (canceled) {
                    throw new PSCException(PSCException.PSCExceptionType.CanceledByUser, null);
                }
                byte[] data = ViewerExtension.fetch("/publications/" + id + "/" + list.get(i));
                write(new File(part, list.get(i)), data);
            }
            showProgress(PSCPublicationDownloadState.Downloading, 100);
            showProgress(PSCPublicationDownloadState.Caching, 100);
            write(new File(part, MARKER), String.valueOf(updatedAt).getBytes(StandardCharsets.UTF_8));
            // The old folder is removed first so that nothing stands at the rename target.
            deleteTree(folder);
            if (!part.renameTo(folder)) {
                throw new PSCException(PSCException.PSCExceptionType.UnableToCreateFiles, null);
            }
            downloadState = PSCPublicationDownloadState.Downloaded;
            // downloading is cleared before the finish notice, so a download() call from a
            // delegate starts a new run.
            downloading = false;
            viewer.notifyPublicationDelegates(delegate -> delegate.onPublicationDownloadFinish(this));
        } catch (final PSCException e) {
            downloadState = PSCPublicationDownloadState.None;
            downloading = false;
            deleteTree(part);
            viewer.notifyPublicationDelegates(delegate -> delegate.onPublicationDownloadError(this, e));
        }
    }

    /** Sets the state and waits (a little at most) until the delegates have shown it. */
    private void showProgress(PSCPublicationDownloadState state, float progress) {
        downloadState = state;
        downloadingProgress = progress;
        final CountDownLatch shown = new CountDownLatch(1);
        ((ViewerExtension) PSCViewer.getInstance()).notifyPublicationDelegates(
                delegate -> delegate.onPublicationDownloadProgress(this));
        // The latch counts down only when the task posted through TaskRunner.post runs.
        TaskRunner.post(shown::countDown);
        // No wait happens on the main looper. Elsewhere the wait is capped at two seconds, and an
        // interrupt ends it while keeping the thread's interrupt flag set.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                shown.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void write(File file, byte[] data) throws PSCException {
        // Creates parent folders for nested names such as "img/a.png".
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            throw new PSCException(PSCException.PSCExceptionType.UnableToCreateFiles, e);
        }
    }

    /**
     * Deletes depth first, because a folder is deleted only once it is empty. A missing file
     * yields null children and a failed delete, and neither raises an error.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
