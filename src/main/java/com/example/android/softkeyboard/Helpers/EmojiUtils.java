package com.example.android.softkeyboard.Helpers;

public class EmojiUtils {

    public static boolean isEmojiChar(Character emojiChar) {
        // Counts the surrogates (0xD800 to 0xDFFF), which emoji beyond the first plane are made of,
        // and the combining keycap 0x20E3 as emoji.
        return (emojiChar >= 0xD800 && emojiChar <= 0xDFFF) || emojiChar == 0x20e3;
    }
}
