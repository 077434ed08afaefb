// Stand-in for the framework's permission callback (com.workstation): the answer to onPermissionChecker.
package com.workstation.permission;

public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
