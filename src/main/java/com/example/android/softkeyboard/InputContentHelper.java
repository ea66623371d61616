package com.example.android.softkeyboard;

import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

/**
 * Rich content (GIFs, stickers) for the editor, through androidx's compat helpers.
 */
public class InputContentHelper {

    /** The mime types the editor accepts as content. */
    public static String[] getContentMimeTypes(EditorInfo editorInfo) {
        // The compat call also reads mime types that editors on older platforms declare through
        // EditorInfo extras.
        return EditorInfoCompat.getContentMimeTypes(editorInfo);
    }

    /** Sends the content to the editor; false when the editor refuses it. */
    public static boolean commitContent(InputConnection inputConnection, EditorInfo editorInfo,
                                        InputContentInfoCompat content, int flags, Bundle opts) {
        // On older platforms the compat call sends the content through a private command, which
        // only compat-aware editors handle.
        return InputConnectionCompat.commitContent(inputConnection, editorInfo, content, flags, opts);
    }
}
