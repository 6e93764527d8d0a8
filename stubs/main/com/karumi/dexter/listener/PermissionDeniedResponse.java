// Stands in for Dexter's PermissionDeniedResponse: a denied permission.
package com.karumi.dexter.listener;

/** Names a denied permission. */
public final class PermissionDeniedResponse {
    public final String permissionName;

    public PermissionDeniedResponse(String permissionName) {
        this.permissionName = permissionName;
    }
}
