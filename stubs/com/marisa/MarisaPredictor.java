// Stand-in for the native Marisa-trie word predictor (com.marisa), a native library that cannot
// be had here. It is never ready and predicts nothing.
package com.marisa;

import android.util.Pair;
import com.android.inputmethod.latin.manglish.models.Prediction;

import java.util.ArrayList;

public class MarisaPredictor {
    public MarisaPredictor() {
    }

    public boolean isReady() {
        return false;
    }

    /** An empty list of predictions, and false for "came from the database". */
    public Pair<ArrayList<Prediction>, Boolean> getPrediction(String word, int max) {
        return new Pair<>(new ArrayList<>(), false);
    }
}
