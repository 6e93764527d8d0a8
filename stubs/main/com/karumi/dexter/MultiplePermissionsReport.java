// Stands in for Dexter's MultiplePermissionsReport: the outcome of one multi-permission check.
package com.karumi.dexter;

import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;

import java.util.ArrayList;
import java.util.List;

/** The granted and denied permissions of one check. */
public final class MultiplePermissionsReport {
    final List<PermissionGrantedResponse> granted = new ArrayList<>();
    final List<PermissionDeniedResponse> denied = new ArrayList<>();

    public boolean areAllPermissionsGranted() {
        return denied.isEmpty();
    }
}
