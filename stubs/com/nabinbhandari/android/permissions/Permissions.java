// Stand-in for Permissions of the nabinbhandari Android-Permissions library, which no registry
// here serves. check() answers at once when everything is already granted; otherwise it starts
// PermissionsActivity (a transparent activity the app's manifest must declare) to ask the user,
// and that activity reports the answer to the handler.
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.io.Serializable;
import java.util.ArrayList;

public class Permissions {
    private Permissions() {
    }

    /**
     * Checks the permissions; the rationale, when not null, is shown in a dialog titled with the
     * options' rationale title before asking again for a permission the user has denied before.
     */
    public static void check(Context context, String[] permissions, String rationale,
                             Options options, PermissionHandler handler) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Before Android 6 permissions are granted at install time.
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            handler.onGranted();
            return;
        }
        if (options == null) {
            options = new Options();
        }
        PermissionsActivity.pendingHandler = handler;
        Intent intent = new Intent(context, PermissionsActivity.class)
                .putStringArrayListExtra(PermissionsActivity.EXTRA_PERMISSIONS, missing)
                .putExtra(PermissionsActivity.EXTRA_RATIONALE, rationale)
                .putExtra(PermissionsActivity.EXTRA_OPTIONS, options);
        if (options.createNewTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static class Options implements Serializable {
        private static final long serialVersionUID = 1L;

        String rationaleDialogTitle = "Permissions Required";
        // Kept for the caller; this stand-in shows no "open settings" dialog for blocked
        // permissions, it reports them to onDenied.
        String settingsDialogTitle = "Permissions Required";
        boolean createNewTask = false;

        public Options setRationaleDialogTitle(String title) {
            rationaleDialogTitle = title;
            return this;
        }

        public Options setSettingsDialogTitle(String title) {
            settingsDialogTitle = title;
            return this;
        }

        /** Starts the asking activity in a new task. */
        public Options setCreateNewTask(boolean createNewTask) {
            this.createNewTask = createNewTask;
            return this;
        }
    }
}
