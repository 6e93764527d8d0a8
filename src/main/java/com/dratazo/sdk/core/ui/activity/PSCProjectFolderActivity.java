package com.dratazo.sdk.core.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;

import java.util.ArrayList;
import java.util.HashMap;

import app.host.AppHost;

/**
 * The screen of one folder of a displayed publication.
 */
public class PSCProjectFolderActivity extends Activity {
    public static final int PHOTO_CAPTURE_REQUEST = 7001;

    public AppHost appHost = null;
    /**
     * Units that take camera frames.
     */
    public final ArrayList frameListeners = new ArrayList();
    /**
     * Web permission requests waiting for the answer, by request code: maps with "origin" and
     * "callback".
     */
    public final HashMap<Integer, ArrayList<HashMap<String, Object>>> pendingPermissionRequests = new HashMap<>();
    /**
     * Takes a photo into the given content URI.
     */
    public final ActivityResultLauncher<Uri> photoCapture = new ActivityResultLauncher<Uri>() {
        @Override
        public void launch(Uri output) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            startActivityForResult(intent, PHOTO_CAPTURE_REQUEST);
        }
    };
}
