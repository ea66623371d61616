/*
 * Receives finished suggestion lists and loading-state changes from ManglishSuggester.
 */
package com.android.inputmethod

import com.android.inputmethod.latin.SuggestedWords

interface SuggestionListener {
    fun showSuggestions(suggestedWords: SuggestedWords, isOnline: Boolean)

    fun setLoading(loading: Boolean)
}
