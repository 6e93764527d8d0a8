// Stands in for Dexter (com.karumi.dexter), the runtime-permission helper: every request is
// answered from the permissions the platform has granted to the app, without a prompt.
package com.karumi.dexter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Builds and runs one permission check for an activity. */
public final class Dexter {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    private PermissionListener singleListener;
    private MultiplePermissionsListener multipleListener;
    private boolean sameThread;

    private Dexter(Activity activity) {
        this.activity = activity;
    }

    public static Dexter withActivity(Activity activity) {
        return new Dexter(activity);
    }

    public Dexter withPermission(String permission) {
        permissions.add(permission);
        return this;
    }

    public Dexter withPermissions(Collection<String> permissions) {
        this.permissions.addAll(permissions);
        return this;
    }

    public Dexter withListener(PermissionListener listener) {
        singleListener = listener;
        return this;
    }

    public Dexter withListener(MultiplePermissionsListener listener) {
        multipleListener = listener;
        return this;
    }

    /** Reports on the calling thread instead of the main thread. */
    public Dexter onSameThread() {
        sameThread = true;
        return this;
    }

    /** Checks the permissions and reports to the listener. */
    public void check() {
        if (sameThread || Looper.myLooper() == Looper.getMainLooper()) {
            run();
        } else {
            new Handler(Looper.getMainLooper()).post(this::run);
        }
    }

    private void run() {
        List<PermissionRequest> rationale = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission) && activity != null && activity.shouldShowRequestPermissionRationale(permission)) {
                rationale.add(new PermissionRequest(permission));
            }
        }
        if (rationale.isEmpty()) {
            report();
            return;
        }
        PermissionToken token = new PermissionToken(this::report);
        if (singleListener != null) {
            singleListener.onPermissionRationaleShouldBeShown(rationale.get(0), token);
        } else if (multipleListener != null) {
            multipleListener.onPermissionRationaleShouldBeShown(rationale, token);
        }
    }

    /**
     * Nothing is ever asked of the user. A permission not yet granted is reported denied at once,
     * where Dexter would show the system permission prompt and wait for the answer.
     */
    private void report() {
        MultiplePermissionsReport report = new MultiplePermissionsReport();
        for (String permission : permissions) {
            if (isGranted(permission)) {
                report.granted.add(new PermissionGrantedResponse(permission));
            } else {
                report.denied.add(new PermissionDeniedResponse(permission));
            }
        }
        if (singleListener != null) {
            if (report.denied.isEmpty()) {
                singleListener.onPermissionGranted(report.granted.get(0));
            } else {
                singleListener.onPermissionDenied(report.denied.get(0));
            }
        }
        if (multipleListener != null) {
            multipleListener.onPermissionsChecked(report);
        }
    }

    private boolean isGranted(String permission) {
        return activity != null && activity.checkPermission(permission, Process.myPid(), Process.myUid()) == 0;
    }
}
