/*
 * Holds one suggestion: its source type, two input-word strings (wordEn and wordEnFull), the
 * prediction string and a mutable index, with Gson names for the JSON form. Equality and hashing
 * cover all five of these.
 */
package com.android.inputmethod.latin.manglish.models;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class Prediction {
    /**
     * Public and defaulting to -1; because it takes part in equals and hashCode, changing it after
     * a Prediction is put in a hash set or map changes where that entry belongs.
     */
    public int index = -1;
    @SerializedName("type")
    private PredictionType type;
    /**
     * Gson reads this field from either "wordEn" or "word_en" but always writes "wordEn";
     * wordEnFull below works the same way.
     */
    @SerializedName(alternate = "word_en", value = "wordEn")
    private String wordEn;
    @SerializedName(alternate = "word_en_full", value = "wordEnFull")
    private String wordEnFull;
    @SerializedName("prediction")
    private String prediction;

    public Prediction(PredictionType type, String word, String prediction) {
        // With this constructor wordEn and wordEnFull share the same string.
        this(type, word, word, prediction);
    }

    public Prediction(PredictionType type, String wordEn, String wordEnFull, String prediction) {
        this.type = type;
        this.wordEn = wordEn;
        this.wordEnFull = wordEnFull;
        this.prediction = prediction;
    }

    public enum PredictionType {
        LOCAL,
        ONLINE,
        OFFLINE,
        FST,
        ENGLISH_DICTIONARY,
        USER_HISTORY,
        USER_NATIVE_WORD
    }

    public String getWordEnFull() {
        return wordEnFull;
    }

    public String getPrediction() {
        return prediction;
    }

    public PredictionType getType() {
        return type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(wordEn, prediction, wordEnFull, type, index);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Prediction.class != o.getClass()) return false;
        Prediction that = (Prediction) o;
        return (
                index == that.index &&
                        wordEn.equals(that.wordEn) &&
                        prediction.equals(that.prediction) &&
                        wordEnFull.equals(that.wordEnFull) &&
                        type == that.type
        );
    }

}
