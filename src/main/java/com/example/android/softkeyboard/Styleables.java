package com.example.android.softkeyboard;

import java.util.Arrays;

/**
 * The attribute arrays that the keyboard's views read with obtainStyledAttributes, each read by
 * the indexes its readers use. The attributes are declared in res/values/attrs.xml in that order,
 * so their ids rise with the index, as obtainStyledAttributes needs; an index that no reader uses
 * repeats the attribute before it (0, no attribute, before the first).
 */
public final class Styleables {
    /**
     * Each pair's value fills from its index to the end, so pairs must come in rising index order
     * or a later pair overwrites an earlier one. Here 0–4 read 0, 5–10 read
     * keyboardBackgroundColor, and 11–25 read keyTextInactivatedColor.
     */
    public static final int[] Keyboard_Key = byIndex(27,
            5, R.attr.keyboardBackgroundColor, 11, R.attr.keyTextInactivatedColor, 26, R.attr.keyTextColor);
    public static final int[] Keyboard = byIndex(2,
            0, R.attr.keyboardBackground, 1, R.attr.keyboardForegroundColor);
    public static final int[] Key = byIndex(8, 7, R.attr.keyPreviewIconTint);
    public static final int[] MainKeyboardView = byIndex(56,
            52, R.attr.languageNativeUnselectedBackground, 53, R.attr.languageNativeSelectedBackground,
            54, R.attr.languageEnglishSelectedBackground, 55, R.attr.languageEnglishUnselectedBackground);
    /**
     * Gaps take the attribute before them: 1 repeats shortcutIcon, 7 keyboardIcon and 13
     * stickerOffIcon.
     */
    public static final int[] TopView = byIndex(16,
            0, R.attr.shortcutIcon, 2, R.attr.stickerAnimation, 3, R.attr.micActiveIcon,
            4, R.attr.micIdleIcon, 5, R.attr.badgeBackground, 6, R.attr.keyboardIcon,
            8, R.attr.quickPasteIcon, 9, R.attr.secondShortcutIcon, 10, R.attr.pasteIcon,
            11, R.attr.clipboardIcon, 12, R.attr.stickerOffIcon, 14, R.attr.stripBackgroundColor,
            15, R.attr.dividerColor);
    public static final int[] CandidateView = byIndex(9,
            0, R.attr.candidateHighlightColor, 1, R.attr.candidateTextColor,
            4, R.attr.candidateLoadingAnimation, 8, R.attr.candidateFont);

    public static final int[] ClipboardView = byIndex(12,
            0, R.attr.clipboardAddButtonBackground, 1, R.attr.clipboardAddButtonIcon,
            2, R.attr.clipboardBackIcon, 3, R.attr.clipboardEditIcon, 4, R.attr.clipboardPinIcon,
            5, R.attr.clipboardEmptyIcon, 6, R.attr.clipboardStatusColor, 7, R.attr.clipboardDeleteIcon,
            8, R.attr.clipboardSelectionColor, 9, R.attr.clipboardItemTextColor,
            10, R.attr.clipboardTextColor, 11, R.attr.clipboardSelectionTextColor);

    private Styleables() {
    }

    /**
     * Builds an array of the given length from index and attribute pairs. Any index before the
     * first pair stays 0.
     */
    private static int[] byIndex(int length, int... indexThenAttr) {
        int[] attrs = new int[length];
        for (int i = 0; i < indexThenAttr.length; i += 2) {
            // Fills through to the end rather than one slot, which is what makes an unused index
            // repeat the attribute before it.
            Arrays.fill(attrs, indexThenAttr[i], length, indexThenAttr[i + 1]);
        }
        return attrs;
    }
}
