package com.android.inputmethod.latin.common;

/**
 * Text checks of the typed word.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * Whether the text after the last space looks like a web address: it starts with "www.", holds
     * "://", or has a dot between letters (as in "example.com").
     */
    public static boolean lastPartLooksLikeURL(CharSequence text) {
        String s = text.toString();
        // lastIndexOf gives -1 when there is no space, so the whole text is checked.
        String last = s.substring(s.lastIndexOf(' ') + 1).toLowerCase();
        if (last.startsWith("www.") || last.contains("://")) return true;
        int dot = last.indexOf('.');
        // The first dot needs a letter on each side: "example.com" matches, while "3.5", ".com"
        // and "end." do not.
        return dot > 0 && dot < last.length() - 1
                && Character.isLetter(last.charAt(dot - 1)) && Character.isLetter(last.charAt(dot + 1));
    }
}
