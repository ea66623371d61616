/*
 * Static helpers for GIF sharing and for sizing: a byte copy between files, a dp-to-pixel
 * conversion, a total-memory reading and the creation of an empty temp file under the app's files
 * folder. prepareTempFile and copyFile are used in that order, the first giving a fresh target
 * that the second fills.
 */
package com.example.android.softkeyboard.zenrizo;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * Streams are closed on both paths; on IOException the error is recorded, the destination may
     * be partial and false is returned.
     */
    public static boolean copyFile(File source, File destination) {
        try (InputStream fileInputStream = new FileInputStream(source);
             OutputStream fileOutputStream = new FileOutputStream(destination)) {
            byte[] buffer = new byte[1024];
            while (true) {
                int read = fileInputStream.read(buffer);
                // Any count that is not positive ends the copy as a success; FileInputStream.read
                // gives -1 at end of file.
                if (read > 0) {
                    fileOutputStream.write(buffer, 0, read);
                } else {
                    return true;
                }
            }
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Scales by the horizontal density over the 160-dpi baseline and rounds. For example, at
        // an xdpi of 320, 8 dp gives 8 × 2.0 = 16 px.
        return Math.round(((float) dp) * (context.getResources().getDisplayMetrics().xdpi / 160.0f));
    }

    public static long getTotalMemoryMb(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        // totalMem is read only on API 16 and later; older devices report 0. The byte count is
        // divided by 2^20 with integer division, so 3,221,225,472 bytes give 3072 MB.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? memoryInfo.totalMem / 1048576 : 0;
    }

    /**
     * Builds filesDir/tenor/tenor+name, creating the folder and deleting any old file with that
     * name so the copy starts empty.
     */
    public static File prepareTempFile(Context context, String name) {
        String folder = context.getFilesDir().getAbsolutePath() + File.separator + "tenor" + File.separator;
        // Creates any missing parent folders too; an existing folder is left as it is.
        new File(folder).mkdirs();
        // The folder name is repeated as a prefix of the file name, so a name of "a.gif" gives
        // .../tenor/tenora.gif.
        File file = new File(folder + "tenor" + name);
        Log.e("MS", "destFile-->" + file.getAbsolutePath());
        if (file.exists()) {
            file.delete();
        }
        return file;
    }
}
