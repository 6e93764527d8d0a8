// Stands in for Dexter's PermissionRequest: a permission that needs a rationale.
package com.karumi.dexter.listener;

/** Names a permission that needs a rationale. */
public final class PermissionRequest {
    public final String permissionName;

    public PermissionRequest(String permissionName) {
        this.permissionName = permissionName;
    }
}
