// Stands in for Dexter's PermissionGrantedResponse: a granted permission.
package com.karumi.dexter.listener;

/** Names a granted permission. */
public final class PermissionGrantedResponse {
    public final String permissionName;

    public PermissionGrantedResponse(String permissionName) {
        this.permissionName = permissionName;
    }
}
