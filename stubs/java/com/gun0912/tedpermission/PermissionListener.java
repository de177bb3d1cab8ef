// Stand-in for TedPermission (gun0912/TedPermission), which no registry serves.
package com.gun0912.tedpermission;

import java.util.List;

/** Told whether the asked runtime permissions were granted, or which were denied. */
public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
