package com.android.inputmethod.compat;

import android.view.inputmethod.CursorAnchorInfo;

/**
 * Holds the editor's cursor position info, where the platform gives one.
 */
public final class CursorAnchorInfoCompat {
    /**
     * Never null: of() wraps only non-null info.
     */
    private final CursorAnchorInfo info;

    private CursorAnchorInfoCompat(CursorAnchorInfo info) {
        this.info = info;
    }

    /** Null for no info. */
    public static CursorAnchorInfoCompat of(CursorAnchorInfo info) {
        // Callers must null-check the result; there is no empty wrapper.
        return info == null ? null : new CursorAnchorInfoCompat(info);
    }
}
