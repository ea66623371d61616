// Part of the stand-in for the nabinbhandari Android-Permissions library, which no registry here
// serves: the transparent activity that Permissions.check starts to ask the user, which hands
// the answer to the PermissionHandler and finishes. The app's manifest declares it.
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

public class PermissionsActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_RATIONALE = "rationale";
    static final String EXTRA_OPTIONS = "options";
    private static final int REQUEST_CODE = 6739;

    // The handler of the check in progress; a handler cannot travel in an intent.
    static PermissionHandler pendingHandler;

    private ArrayList<String> permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        if (pendingHandler == null || permissions == null || permissions.isEmpty()) {
            finish();
            return;
        }
        // After a configuration change the request already made is still answered.
        if (savedInstanceState != null) {
            return;
        }
        String rationale = getIntent().getStringExtra(EXTRA_RATIONALE);
        if (rationale != null && shouldShowRationale()) {
            @SuppressWarnings("deprecation")
            Permissions.Options options =
                    (Permissions.Options) getIntent().getSerializableExtra(EXTRA_OPTIONS);
            new AlertDialog.Builder(this)
                    .setTitle(options == null ? null : options.rationaleDialogTitle)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> request())
                    .setNegativeButton(android.R.string.cancel,
                            (dialog, which) -> deliver(new ArrayList<>(permissions)))
                    .setOnCancelListener(dialog -> deliver(new ArrayList<>(permissions)))
                    .show();
        } else {
            request();
        }
    }

    private boolean shouldShowRationale() {
        for (String permission : permissions) {
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    private void request() {
        requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] asked, int[] results) {
        super.onRequestPermissionsResult(requestCode, asked, results);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        ArrayList<String> denied = new ArrayList<>();
        if (asked.length == 0) {
            // The request was interrupted: nothing was granted.
            denied.addAll(permissions);
        }
        for (int i = 0; i < asked.length; i++) {
            if (results[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(asked[i]);
            }
        }
        deliver(denied);
    }

    private void deliver(ArrayList<String> denied) {
        PermissionHandler handler = pendingHandler;
        pendingHandler = null;
        finish();
        if (handler == null) {
            return;
        }
        if (denied.isEmpty()) {
            handler.onGranted();
        } else {
            // Every refusal reaches onDenied in this stub, while the library also calls
            // onJustBlocked for permissions the user has just refused with never ask again.
            handler.onDenied(this, denied);
        }
    }
}
