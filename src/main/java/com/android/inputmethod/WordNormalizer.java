package com.android.inputmethod;

import java.text.Normalizer;
import java.util.Locale;

/**
 * The form a typed word is looked up in: lower case, accents and anything not a letter removed.
 */
public final class WordNormalizer {
    private WordNormalizer() {
    }

    public static String normalize(String word) {
        // NFD splits an accented letter into its base and a combining mark. The mark is not \p{L},
        // so it is dropped: "Café!" becomes "cafe". A null word throws.
        return Normalizer.normalize(word, Normalizer.Form.NFD)
                .replaceAll("[^\\p{L}]", "").toLowerCase(Locale.ROOT);
    }
}
