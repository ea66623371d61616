// Stand-in for the online transliteration service (Google Input Tools, inputtools.google.com/request)
// that ManglishSuggester posts each typed word to; that service cannot be reached here. It serves
// POST /request on 127.0.0.1 with the same reply shape, and computes the candidates with Android's
// ICU "Latin-Malayalam" transliterator from the word and a few Manglish spelling variants of it.
package com.example.android.softkeyboard.stubserver;

import android.icu.text.Transliterator;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TransliterationServer extends FormServer {
    private static final String SHORT_VOWELS = "aeiou";
    private static final String LONG_VOWELS = "āēīōū";
    /** Doubled vowels as Manglish typists write them, and the long vowels ICU's Latin side expects. */
    private static final String[][] DOUBLED_VOWELS = {{"aa", "ā"}, {"ee", "ī"}, {"ii", "ī"}, {"oo", "ū"}, {"uu", "ū"}};

    private final Transliterator transliterator = Transliterator.getInstance("Latin-Malayalam");
    private final List<String> texts = new ArrayList<>();
    private final List<String> itcs = new ArrayList<>();

    public TransliterationServer(int port) {
        super(port);
    }

    @Override
    List<String> paths() {
        return List.of("/request");
    }

    /** The "text" of every request served, oldest first. */
    public synchronized List<String> requestedTexts() {
        return new ArrayList<>(texts);
    }

    /** The "itc" (input tool code) of every request served, oldest first. */
    public synchronized List<String> requestedItcs() {
        return new ArrayList<>(itcs);
    }

    @Override
    String answer(String path, Map<String, String> params) {
        String text = params.getOrDefault("text", "");
        synchronized (this) {
            texts.add(text);
            itcs.add(params.getOrDefault("itc", ""));
        }
        int num;
        try {
            num = Math.max(0, Integer.parseInt(params.getOrDefault("num", "12").trim()));
        } catch (NumberFormatException e) {
            num = 12;
        }
        List<String> candidates = text.isEmpty() ? Collections.emptyList() : candidates(text, num);
        Map<String, Object> extra = new HashMap<>();
        if (!candidates.isEmpty()) {
            extra.put("candidate_type", new JSONArray(Collections.nCopies(candidates.size(), 0)));
        }
        JSONArray entry = new JSONArray().put(text).put(new JSONArray(candidates)).put(new JSONArray()).put(new JSONObject(extra));
        return new JSONArray().put("SUCCESS").put(new JSONArray().put(entry)).toString();
    }

    /**
     * The word as typed, then the word with one short vowel lengthened at a time; each is
     * transliterated, and one ending in "മ്" (final "am") is also given with the anusvara "ം".
     */
    List<String> candidates(String text, int num) {
        String word = text.toLowerCase(Locale.ROOT);
        List<String> spellings = new ArrayList<>(List.of(word));
        for (int i = 0; i < word.length(); i++) {
            int vowel = SHORT_VOWELS.indexOf(word.charAt(i));
            boolean single = (i == 0 || SHORT_VOWELS.indexOf(word.charAt(i - 1)) < 0)
                    && (i == word.length() - 1 || SHORT_VOWELS.indexOf(word.charAt(i + 1)) < 0);
            if (vowel >= 0 && single) {
                spellings.add(word.substring(0, i) + LONG_VOWELS.charAt(vowel) + word.substring(i + 1));
            }
        }
        Set<String> result = new LinkedHashSet<>();
        for (String spelling : spellings) {
            for (String[] doubled : DOUBLED_VOWELS) {
                spelling = spelling.replace(doubled[0], doubled[1]);
            }
            String malayalam;
            synchronized (transliterator) {
                malayalam = transliterator.transliterate(spelling);
            }
            result.add(malayalam);
            if (malayalam.endsWith("മ്")) {
                result.add(malayalam.substring(0, malayalam.length() - 2) + "ം");
            }
        }
        return new ArrayList<>(result).subList(0, Math.min(num, result.size()));
    }
}
