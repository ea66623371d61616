/*
 * View contract a presenter calls to show word suggestions, extending the shared base interface.
 * One method takes suggestion info objects, and the other adds Malayalam word strings alongside
 * that list.
 */
package com.android.inputmethod.latin;

import com.android.inputmethod.latin.base.BaseInterface;

import java.util.ArrayList;
import java.util.List;

public interface LatinIMEInterface extends BaseInterface {

    /**
     * Takes the suggestion list, the suggestion callback, the typed word's info, the
     * auto-correction session flag, the code length and the character code.
     */
    void showSuggestedWords
            (ArrayList<SuggestedWords.SuggestedWordInfo> suggestedWordInfoList,
             SuggestMalayalam.OnGetSuggestedMalayalamWordsCallback suggestionCallback,
             SuggestedWords.SuggestedWordInfo typedWordInfo, boolean bSaveSessionOnAutoCorrection,
             int codesLength, int charCode);

    /**
     * Same extra arguments as above, plus the Malayalam word strings.
     */
    void showLocalSuggestions(List<String> malayalamSuggestedWords,
                              SuggestMalayalam.OnGetSuggestedMalayalamWordsCallback suggestionsCallback,
                              ArrayList<SuggestedWords.SuggestedWordInfo> suggestionsList,
                              SuggestedWords.SuggestedWordInfo typedWordinfo, boolean bSaveSessionOnAutoCorrection,
                              int codesLength, int charCode);

}
