// Stand-in for EmojiCompat of androidx.emoji (androidx.emoji:emoji), which no registry here
// serves for this build (only emoji2, which needs newer androidx). It has no emoji font of its
// own: it is always loaded, finds emoji sequences by their code points, and relies on the
// platform font to draw them.
package androidx.emoji.text;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;

public class EmojiCompat {
    public static final int LOAD_STATE_SUCCEEDED = 1;

    private static final int ZWJ = 0x200D;
    private static final int VS16 = 0xFE0F;
    private static final int VS15 = 0xFE0E;
    private static final int KEYCAP = 0x20E3;

    private static EmojiCompat instance;

    private final Paint paint = new Paint();

    private EmojiCompat() {
    }

    /**
     * Makes the instance on first use; the library throws IllegalStateException here until
     * EmojiCompat.init has been called.
     */
    public static synchronized EmojiCompat get() {
        if (instance == null) {
            instance = new EmojiCompat();
        }
        return instance;
    }

    public int getLoadState() {
        // Always succeeded here; the library reports loading until its metadata has loaded.
        return LOAD_STATE_SUCCEEDED;
    }

    /**
     * Returns the text with an EmojiSpan over each emoji sequence. A Spannable is marked in place;
     * other text is copied into a SpannableString.
     */
    public CharSequence process(CharSequence text) {
        if (text == null) {
            return null;
        }
        Spannable spannable = text instanceof Spannable
                ? (Spannable) text : new SpannableString(text);
        int i = 0;
        while (i < spannable.length()) {
            int end = emojiEnd(spannable, i);
            if (end > i) {
                if (spannable.getSpans(i, end, EmojiSpan.class).length == 0) {
                    spannable.setSpan(new EmojiSpan(), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                i = end;
            } else {
                i += Character.charCount(Character.codePointAt(spannable, i));
            }
        }
        return spannable;
    }

    /** True when the text is exactly one emoji sequence and the platform font can draw it. */
    public boolean hasEmojiGlyph(CharSequence sequence) {
        if (sequence == null || sequence.length() == 0
                || emojiEnd(sequence, 0) != sequence.length()) {
            return false;
        }
        synchronized (paint) {
            return paint.hasGlyph(sequence.toString());
        }
    }

    /** The end of the emoji sequence starting at start, or start when none starts there. */
    static int emojiEnd(CharSequence text, int start) {
        int length = text.length();
        int cp = Character.codePointAt(text, start);
        int i = start + Character.charCount(cp);
        if (isRegionalIndicator(cp)) {
            // Two regional indicators make a flag.
            if (i < length && isRegionalIndicator(Character.codePointAt(text, i))) {
                i += 2;
            }
            return i;
        }
        if (i < length && text.charAt(i) == VS15) {
            // Asked to be drawn as text.
            return start;
        }
        boolean emojiStyle = i < length && text.charAt(i) == VS16;
        if (emojiStyle) {
            i++;
        }
        if (cp == '#' || cp == '*' || (cp >= '0' && cp <= '9')) {
            // Keycaps: digit, '#' or '*', an optional VS16, then U+20E3.
            return i < length && text.charAt(i) == KEYCAP ? i + 1 : start;
        }
        if (!isEmojiBase(cp) && !emojiStyle) {
            return start;
        }
        while (i < length) {
            int next = Character.codePointAt(text, i);
            if (next == VS16 || next == KEYCAP || isSkinTone(next) || isTag(next)) {
                i += Character.charCount(next);
            } else if (next == ZWJ && i + 1 < length
                    && isEmojiBase(Character.codePointAt(text, i + 1))) {
                i += 1 + Character.charCount(Character.codePointAt(text, i + 1));
            } else {
                break;
            }
        }
        return i;
    }

    private static boolean isEmojiBase(int cp) {
        if (cp >= 0x1F000 && cp <= 0x1FAFF) {
            return true;
        }
        // Arrows, technical and miscellaneous symbols, dingbats and the like, leaving out box
        // drawing, block elements and braille.
        if (cp >= 0x2190 && cp <= 0x2BFF && !(cp >= 0x2500 && cp <= 0x259F)
                && !(cp >= 0x2800 && cp <= 0x28FF)) {
            return Character.getType(cp) == Character.OTHER_SYMBOL;
        }
        return cp == 0x3030 || cp == 0x303D || cp == 0x3297 || cp == 0x3299;
    }

    private static boolean isRegionalIndicator(int cp) {
        return cp >= 0x1F1E6 && cp <= 0x1F1FF;
    }

    private static boolean isSkinTone(int cp) {
        return cp >= 0x1F3FB && cp <= 0x1F3FF;
    }

    private static boolean isTag(int cp) {
        return cp >= 0xE0020 && cp <= 0xE007F;
    }
}
