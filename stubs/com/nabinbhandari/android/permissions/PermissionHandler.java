// Stand-in for PermissionHandler of the nabinbhandari Android-Permissions library, which no
// registry here serves. Permissions.check reports the outcome of a permission check to it.
package com.nabinbhandari.android.permissions;

import android.content.Context;

import java.util.ArrayList;

public abstract class PermissionHandler {
    /** Called when every permission asked for is granted. */
    public abstract void onGranted();

    /** Called with the permissions the user did not grant. Does nothing unless overridden. */
    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
    }
}
