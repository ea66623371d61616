package com.android.inputmethod.latin.data.local;

/**
 * The letter substitution that the offline word database keeps its English keys in: each letter is
 * moved 13 places in the alphabet, so the same mapping turns keys both ways.
 */
public final class SubstitutionCipher {
    private static final SubstitutionCipher INSTANCE = new SubstitutionCipher();

    public static SubstitutionCipher getInstance() {
        return INSTANCE;
    }

    /**
     * Letters a-z and A-Z move 13 places with wrap-around, e.g. 'a' gives 'n', 'n' gives 'a', 'Z'
     * gives 'M'; every other character is kept.
     */
    private static String shift(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= 'a' && c <= 'z') c = (char) ('a' + (c - 'a' + 13) % 26);
            else if (c >= 'A' && c <= 'Z') c = (char) ('A' + (c - 'A' + 13) % 26);
            out.append(c);
        }
        return out.toString();
    }

    /**
     * The same mapping as decrypt: applying it twice gives back the original text.
     */
    public String encrypt(String text) {
        return shift(text);
    }

    public String decrypt(String text) {
        return shift(text);
    }
}
