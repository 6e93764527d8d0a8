/*
 * Completes a WebView file-chooser request once Dexter reports on the requested permissions. When
 * every permission is granted and a current activity exists, it creates an image file, stores the
 * chooser callback and a path for the file on the JsWebView, and starts a camera capture aimed at
 * the file's Uri. Every other outcome, including a denial, a failed file creation or no app for
 * the capture intent, answers the chooser with null so it does not stay pending.
 */
package app.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.media.d_2;
import android.webkit.ValueCallback;

import androidx.core.content.FileProvider;
import androidx.lifecycle.AppContext;

import util.ActivityProvider;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.dratazo.sdk.core.ui.activity.PSCProjectFolderActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class FileChooserPermissionListener implements MultiplePermissionsListener {
    public final ValueCallback callback;
    public final JsWebView.ChromeClient chromeClient;

    public FileChooserPermissionListener(JsWebView.ChromeClient chromeClient, ValueCallback callback) {
        this.chromeClient = chromeClient;
        this.callback = callback;
    }

    @Override
    public final void onPermissionsChecked(MultiplePermissionsReport report) {
        if (report.areAllPermissionsGranted()) {
            JsWebView webView = this.chromeClient.getWebView();
            // The callback is stored even if a capture never starts; in that case it is also
            // answered with null at the end.
            webView.fileCallback = this.callback;
            PSCProjectFolderActivity activity = ActivityProvider.getActivity();
            if (activity != null) {
                File file = null;
                try {
                    file = JsWebView.createImageFile(webView, activity);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (file != null) {
                    webView.photoPath = d_2.a("file:").append(file.getAbsolutePath()).toString();
                    Uri uri = FileProvider.a(activity, AppContext.packageName() + ".fileprovider").b(file);
                    // On API 29 and up, the activity's photoCapture launcher takes the Uri. Older
                    // versions send an IMAGE_CAPTURE intent that carries the Uri as output, grants
                    // write access and uses request code 1, and only when some app resolves that
                    // intent.
                    if (Build.VERSION.SDK_INT > 28) {
                        activity.photoCapture.launch(uri);
                        return;
                    }
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        intent.putExtra("output", uri);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        activity.startActivityForResult(intent, 1);
                        return;
                    }
                } else {
                    // Clearing photoPath stops a path from an earlier capture from lingering when
                    // this file could not be created.
                    webView.photoPath = null;
                }
            }
        }
        this.callback.onReceiveValue(null);
    }

    @Override
    public final void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
        // Goes straight on to the system dialog without showing any rationale.
        token.continuePermissionRequest();
    }
}
