/*
 * Holds one round of candidates for the word being typed: the list shown, the unfiltered list, the
 * typed word with whether it is valid, and flags and numbers that travel with them.
 * SuggestedWordInfo carries each candidate: its word, the text committed on pick, score, kind and
 * source dictionary, and for Manglish predictions the prediction itself. The source Dictionary for
 * a prediction type comes from a shared, lazily filled map, so each type has one Dictionary
 * object.
 */
package com.android.inputmethod.latin;

import com.android.inputmethod.latin.manglish.models.Prediction;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * The candidates shown for the word being typed, with the typed word itself.
 */
public class SuggestedWords {
    public final ArrayList<SuggestedWordInfo> mSuggestedWordInfoList;
    public final ArrayList<SuggestedWordInfo> mRawSuggestions;
    public final SuggestedWordInfo mTypedWordInfo;
    public final boolean mTypedWordValid;
    public final boolean mWillAutoCorrect;
    public final boolean mIsObsoleteSuggestions;
    public final int mInputStyle;
    public final int mSequenceNumber;

    /**
     * Stores the given lists themselves, so this object and the caller share them.
     */
    public SuggestedWords(ArrayList<SuggestedWordInfo> suggestedWordInfoList,
            ArrayList<SuggestedWordInfo> rawSuggestions, SuggestedWordInfo typedWordInfo,
            boolean typedWordValid, boolean willAutoCorrect, boolean isObsoleteSuggestions,
            int inputStyle, int sequenceNumber) {
        mSuggestedWordInfoList = suggestedWordInfoList;
        mRawSuggestions = rawSuggestions;
        mTypedWordInfo = typedWordInfo;
        mTypedWordValid = typedWordValid;
        mWillAutoCorrect = willAutoCorrect;
        mIsObsoleteSuggestions = isObsoleteSuggestions;
        mInputStyle = inputStyle;
        mSequenceNumber = sequenceNumber;
    }

    public static class SuggestedWordInfo {
        /** The kind of a clipboard text offered on the strip. */
        public static final int KIND_CLIPBOARD_SHORTCUT = 1;

        /**
         * Filled lazily, one entry per prediction type; it is read and written only inside the
         * synchronized getAospDictionaryFromManglishType.
         */
        private static final EnumMap<Prediction.PredictionType, Dictionary> DICTIONARIES =
                new EnumMap<>(Prediction.PredictionType.class);

        public final String mWord;
        public final String mPrevWordsContext;
        public final int mScore;
        public final int mKind;
        public final Dictionary mSourceDict;
        public final int mIndexOfTouchPointOfSecondWord;
        public final int mAutoCommitFirstWordConfidence;
        public final Prediction mManglishPrediction;
        /** The text committed when this suggestion is picked. */
        public final String mText;
        /** Where the strip showed it when it was picked. */
        public int indexOfSuggestion = -1;

        /**
         * Every value is stored as given; indexOfSuggestion stays -1 until something outside this
         * class sets it, since nothing here assigns it.
         */
        public SuggestedWordInfo(String word, String prevWordsContext, int score, int kind,
                Dictionary sourceDict, int indexOfTouchPointOfSecondWord,
                int autoCommitFirstWordConfidence, Prediction manglishPrediction, String text) {
            mWord = word;
            mPrevWordsContext = prevWordsContext;
            mScore = score;
            mKind = kind;
            mSourceDict = sourceDict;
            mIndexOfTouchPointOfSecondWord = indexOfTouchPointOfSecondWord;
            mAutoCommitFirstWordConfidence = autoCommitFirstWordConfidence;
            mManglishPrediction = manglishPrediction;
            mText = text;
        }

        /**
         * True only when mKind equals 1; every other kind value is not a clipboard text.
         */
        public boolean isClipboardShortcut() {
            return mKind == KIND_CLIPBOARD_SHORTCUT;
        }

        /** One dictionary per kind of prediction; the user's history is "history". */
        public static synchronized Dictionary getAospDictionaryFromManglishType(Prediction.PredictionType type) {
            // A type seen before gets back the same Dictionary object, so sources of different
            // suggestions of one type are equal by reference.
            Dictionary dictionary = DICTIONARIES.get(type);
            if (dictionary == null) {
                // USER_HISTORY becomes "history"; any other type uses its constant name in lower
                // case.
                dictionary = new Dictionary(type == Prediction.PredictionType.USER_HISTORY
                        ? "history" : type.name().toLowerCase());
                DICTIONARIES.put(type, dictionary);
            }
            return dictionary;
        }
    }
}
