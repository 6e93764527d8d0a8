// Stands in for Dexter's PermissionToken: lets a rationale go on to the answer.
package com.karumi.dexter;

/** Handed to a rationale callback; either call goes on to report the granted state. */
public final class PermissionToken {
    private final Runnable report;

    PermissionToken(Runnable report) {
        this.report = report;
    }

    public void continuePermissionRequest() {
        report.run();
    }

    public void cancelPermissionRequest() {
        report.run();
    }
}
