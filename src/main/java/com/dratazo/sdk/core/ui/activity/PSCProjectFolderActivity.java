/*
 * Builds and shows one folder of a publication. It reads project.json from the publication's
 * files, makes a PSCV8Manager and an AppHost for the chosen folder, then runs the runtime script,
 * the project and createWorld in that order before attaching and scheduling the root units. Any
 * failure is reported to the viewer and the screen finishes. After that the screen mostly relays:
 * lifecycle, focus and activity results go to every unit, permission answers go to the waiting web
 * pages, and back presses go to the viewer.
 */
package com.dratazo.sdk.core.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;

import com.dratazo.sdk.core.ui.manager.PSCV8Manager;
import com.dratazo.sdk.core.ui.manager.UnitManager;
import com.dratazo.sdk.external.PSCException;
import com.dratazo.sdk.external.PSCPublication;
import com.dratazo.sdk.external.PSCViewer;
import com.eclipsesource.v8.V8Object;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.dataprovider.SceneNode;
import app.host.AppHost;
import app.unit.Priority;
import app.unit.ProxyElement;
import push.PermissionRequester;
import settings.ProjectOptions;
import util.JsonEncoder;
import util.PathUtils;
import util.V8Values;
import viewercore.ViewerExtension;

/**
 * The screen of one folder of a displayed publication: makes the folder's unit manager with its
 * script engine, runs the window.core runtime on the publication's project.json, shows the
 * folder's root unit and hands the screen's lifecycle and results on to the units. What happens to
 * it is reported to the viewer (displayed, display error, back, closed).
 */
public class PSCProjectFolderActivity extends e.j_2 {
    /**
     * Request code that photoCapture uses; its result reaches the units through onActivityResult.
     */
    public static final int PHOTO_CAPTURE_REQUEST = 7001;
    /**
     * Asset evaluated first, so that window.core exists when setProject and createWorld run.
     */
    public static final String RUNTIME_ASSET = "core.js";

    public AppHost appHost = null;
    /** Asks for runtime permissions (the notification permission for push). */
    public final PermissionRequester permissionRequester = new PermissionRequester(this);
    /**
     * Stays null when display fails before creating it; units() and onDestroy check for that.
     */
    public PSCV8Manager manager = null;
    public FrameLayout container;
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
            // Launch starts the camera app itself with startActivityForResult, so the photo result
            // comes back in onActivityResult under PHOTO_CAPTURE_REQUEST.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            startActivityForResult(intent, PHOTO_CAPTURE_REQUEST);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);
        try {
            // The intent carries the publication id; folderId may be missing, and display then
            // picks the first folder.
            PSCPublication publication = viewer().getPublication(getIntent().getStringExtra("publicationId"));
            if (publication == null) {
                throw new PSCException(PSCException.PSCExceptionType.PublicationsIsNull, null);
            }
            display(publication.getFolder(), getIntent().getStringExtra("folderId"));
        } catch (PSCException e) {
            // Viewer errors pass on unchanged, while read failures and runtime errors such as a
            // bad cast of the project JSON are wrapped as UnableToCreateProjectData.
            fail(e);
        } catch (IOException | RuntimeException e) {
            fail(new PSCException(PSCException.PSCExceptionType.UnableToCreateProjectData, e));
        }
    }

    private static ViewerExtension viewer() {
        return (ViewerExtension) PSCViewer.getInstance();
    }

    private void fail(PSCException error) {
        // finish makes isFinishing true, so onDestroy will also report this screen as closed.
        viewer().onFolderDisplayError(this, error);
        finish();
    }

    /**
     * Builds the folder (the first one when folderId is null) from the publication's files and
     * shows its root units.
     */
    private void display(File folder, String folderId) throws IOException, PSCException {
        // project.json must be a JSON array whose first element is the project and holds a
        // non-empty "folders" list.
        String projectJson = read(new FileInputStream(new File(folder, "project.json")));
        ArrayList project = (ArrayList) JsonEncoder.fromJson(ArrayList.class, projectJson);
        ArrayList folders = project == null || project.isEmpty() ? null : (ArrayList) ((Map) project.get(0)).get("folders");
        if (folders == null || folders.isEmpty()) {
            throw new PSCException(PSCException.PSCExceptionType.NoFolders, null);
        }
        // For example, with [{"folders":[{"_id":"a"},{"_id":"b"}]}] and no folderId in the intent,
        // folder "a" is shown.
        if (folderId == null) {
            folderId = (String) ((Map) folders.get(0)).get("_id");
        }
        // This is a static field, so it points at the folder most recently displayed by any
        // screen.
        PathUtils.folder = folder;
        manager = new PSCV8Manager(folderId, projectJson, new ProjectOptions());
        manager.activity = this;
        appHost = new AppHost((Map) project.get(0), manager);
        appHost.appId = getIntent().getStringExtra("publicationId");
        // System UI flags and a fixed orientation come from the manager: portrait when isPortrait
        // is set, landscape otherwise.
        getWindow().getDecorView().setSystemUiVisibility(manager.sysUiVisibility);
        setRequestedOrientation(manager.isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // One-slot array so that the anonymous callbacks can record a failure; a later failure
        // overwrites an earlier one, and the check below sees only the failures reported before
        // evaluateScript returns.
        final Exception[] failure = new Exception[1];
        UnitManager.ScriptCallback failed = new UnitManager.ScriptCallback() {
            @Override
            public void onFailure(Exception e) {
                failure[0] = e;
            }
        };
        // All three scripts run even when an earlier one has failed; the failure is checked only
        // afterwards.
        manager.evaluateScript(read(getAssets().open(RUNTIME_ASSET)), failed);
        manager.evaluateScript("window.core.setProject(" + projectJson + ")", failed);
        // createWorld hands back the ids of the units it made, which are converted to a Java list
        // for showRoots.
        manager.evaluateScript("window.core.createWorld('" + folderId + "')", new UnitManager.ScriptCallback() {
            @Override
            public void onSuccess(V8Object created) {
                showRoots((ArrayList) V8Values.toJava(created));
            }

            @Override
            public void onFailure(Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw new PSCException(PSCException.PSCExceptionType.UnableToCreateProjectData, failure[0]);
        }
        viewer().onFolderDisplayed(this);
    }

    /**
     * Shows the folder's root unit and loads it, with the units that are not views and the view
     * units without a parent (a timer): those are loaded but not shown.
     */
    private void showRoots(ArrayList createdIds) {
        // For example, ids [r, t, v], where r is a detached view of type root, t is a unit that
        // isn't a view and v is a view with a parent, give: r added and scheduled, t scheduled, v
        // left alone. Ids without a unit are skipped.
        for (Object id : createdIds) {
            ProxyElement unit = manager.getUnit((String) id);
            // Only a view without a parent is added, since addView throws for a view that already
            // has one.
            if (unit instanceof SceneNode && ((View) unit).getParent() == null && "root".equals(unit.getData().get("type"))) {
                container.addView((View) unit);
                unit.schedule(Priority.IMMEDIATE);
            } else if (unit != null && (!(unit instanceof SceneNode) || unit.getData().get("parent") == null)) {
                unit.schedule(Priority.IMMEDIATE);
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until read stops returning bytes and decodes only at the end, so multi-byte
            // UTF-8 characters split across buffers stay intact.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private ArrayList<ProxyElement> units() {
        // The units are copied, so a unit callback that adds or removes units can't disturb the
        // loops; the list is empty before the manager exists.
        return manager == null ? new ArrayList<ProxyElement>() : new ArrayList<>(manager.units.values());
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ProxyElement unit : units()) {
            unit.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Units pause before the activity does, the reverse of onResume, where they resume after
        // it.
        for (ProxyElement unit : units()) {
            unit.onPause();
        }
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        for (ProxyElement unit : units()) {
            if (unit instanceof SceneNode) {
                if (hasFocus) {
                    ((SceneNode) unit).onFocusGained();
                } else {
                    ((SceneNode) unit).onFocusLost();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ProxyElement unit : units()) {
            unit.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Answers the web pages that asked for the permission under this request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // remove takes the batch off the map, so it is answered only once, and codes this screen
        // never queued return early. Only the first result counts, and an empty result, as from a
        // cancelled request, counts as denied.
        ArrayList<HashMap<String, Object>> requests = pendingPermissionRequests.remove(requestCode);
        if (requests == null) {
            return;
        }
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // Each callback gets retain=false, so the origin's permission is not remembered.
        for (HashMap<String, Object> request : requests) {
            ((GeolocationPermissions.Callback) request.get("callback")).invoke((String) request.get("origin"), granted, false);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the viewer decides whether the screen closes.
        viewer().onFolderBackPressed(this);
    }

    @Override
    protected void onDestroy() {
        if (manager != null) {
            // Releases the script engine; onFolderClosed follows only when the activity is
            // finishing, not when it is destroyed for a configuration change.
            manager.release();
        }
        if (isFinishing()) {
            viewer().onFolderClosed(this);
        }
        super.onDestroy();
    }
}
