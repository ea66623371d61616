/*
 * Hands a GIF file to the focused editor through the content-commit API. canCommit first checks
 * that the editor, connection, package and MIME type allow it. commitGif then copies the file into
 * a fresh temp file, exposes it through a FileProvider URI, grants read access in the way the API
 * level needs and commits it. The temp file is only marked for deletion at process exit, so it
 * stays readable after the commit returns.
 */
package com.example.android.softkeyboard.zenrizo;

import android.app.AppOpsManager;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;

import androidx.core.content.FileProvider;

import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.example.android.softkeyboard.InputContentHelper;
import com.example.android.softkeyboard.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

public class GifCommitter {
    /**
     * Copies the GIF into a fresh temp file and offers it to the editor as content; a failed copy
     * offers nothing. linkUri is null when there is none.
     */
    public static boolean commitGif(Context context, InputConnection inputConnection, EditorInfo editorInfo, String mimeType, File file, String fileName, String linkUri) {
        File tempFile = FileUtils.prepareTempFile(context, fileName);
        if (!FileUtils.copyFile(file, tempFile)) return false;
        // The authority comes from a string resource and must match a FileProvider whose paths
        // cover the temp folder; otherwise getUriForFile throws IllegalArgumentException.
        Uri contentUri = FileProvider.getUriForFile(context, context.getResources().getString(R.string.provider_authority), tempFile);
        int flags = InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
        // Below API 25 the read grant goes straight to the editor's package and the commit flag is
        // cleared. From API 25 the commit flag itself carries the grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            try {
                context.grantUriPermission(editorInfo.packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.d("MS", "grantUriPermission failed packageName=" + editorInfo.packageName + " contentUri="
                        + contentUri, e);
            }
            flags = 0;
        }
        // The clip description lists only the given MIME type, and a null linkUri becomes a null
        // link URI.
        boolean committed = InputContentHelper.commitContent(inputConnection, editorInfo, new InputContentInfoCompat(contentUri, new ClipDescription("Manglish Keyboard", new String[]{mimeType}), linkUri == null ? null : Uri.parse(linkUri)), flags, null);
        // deleteOnExit only marks the file, so it stays on disk until the process ends. A
        // same-named leftover is removed by prepareTempFile on the next use.
        tempFile.deleteOnExit();
        Log.e("MS", "delFile-->" + tempFile.getAbsolutePath());
        return committed;
    }

    /**
     * True only with an editor, a connection, an allowed package and a content MIME type that
     * matches mimeType.
     */
    public static boolean canCommit(Context context, EditorInfo editorInfo, String mimeType, InputConnection inputConnection, InputBinding inputBinding) {
        if (editorInfo == null) {
            return false;
        }
        if (inputConnection == null) {
            return false;
        }
        if (!isPackageAllowed(context, editorInfo, inputBinding)) {
            return false;
        }
        for (String editorMimeType : InputContentHelper.getContentMimeTypes(editorInfo)) {
            if (ClipDescription.compareMimeTypes(mimeType, editorMimeType)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isPackageAllowed(Context context, EditorInfo editorInfo, InputBinding inputBinding) {
        if (editorInfo == null) {
            return false;
        }
        String packageName = editorInfo.packageName;
        if (packageName == null) {
            return false;
        }
        // From API 23 a non-null package name is enough. Older versions must confirm that the
        // package belongs to the binding's uid.
        if (Build.VERSION.SDK_INT >= 23) {
            return true;
        }
        if (inputBinding == null) {
            Log.d("MS", "inputBinding should not be null here. You are likely to be hitting b.android.com/225029");
            return false;
        }
        int uid = inputBinding.getUid();
        // API 19 to 22 ask AppOpsManager, whose checkPackage throws SecurityException when the uid
        // does not own the package; any exception here means not allowed.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                ((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).checkPackage(uid, packageName);
                return true;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return false;
            }
        } else {
            // Before API 19 the package must appear in the list the package manager returns for
            // the uid.
            for (String candidate : context.getPackageManager().getPackagesForUid(uid)) {
                if (packageName.equals(candidate)) {
                    return true;
                }
            }
            return false;
        }
    }
}
