package com.example.android.softkeyboard.Helpers;

public class EmojiUtils {

    public static boolean isEmojiChar(Character emojiChar) {
        // Counts any UTF-16 unit from 0xD000 up, surrogates included, and the combining keycap
        // 0x20E3 as emoji.
        return emojiChar >= 0xD000 || emojiChar == 0x20e3;
    }
}
