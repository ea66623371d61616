/*
 * Builds the suggestion strip for a typed romanized word and hands it to a SuggestionListener.
 * getSuggestions first resets earlier work. Empty words and words with digits get an empty list at
 * once, and URL-like words or words with non-word characters get only the typed word. Other words
 * are predicted either on the calling thread or through a fresh AsyncTask. Both paths fill
 * suggestionList with a leading entry, the typed word and up to three offline entries, then merge
 * onlineWords from the FST predictor and publish again; in the background path, a Volley POST
 * supplies onlineWords when the FST step gave none. onlineWords and prependedTyped are cleared
 * only by reset, so each new word must go through getSuggestions.
 */
package com.android.inputmethod

import android.os.AsyncTask
import com.android.inputmethod.latin.Dictionary
import com.android.inputmethod.latin.DictionaryFacilitator
import com.android.inputmethod.latin.SuggestMalayalam
import com.android.inputmethod.latin.SuggestedWords
import com.android.inputmethod.latin.common.StringUtils
import com.android.inputmethod.latin.data.local.DBHelper
import com.android.inputmethod.latin.manglish.models.Prediction
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.example.android.softkeyboard.Helpers.FeatureFlags
import com.garvilor.PredictionHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.marisa.MarisaPredictor
import org.json.JSONException
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class ManglishSuggester(
    private var listener: SuggestionListener,
    private val languageCode: String,
    private val requestQueue: RequestQueue,
    private val marisaPredictor: MarisaPredictor,
    private val dbHelper: DBHelper?,
    private val dictionaryFacilitator: DictionaryFacilitator,
    private val predictionHelper: PredictionHelper,
    private val featureFlags: FeatureFlags
) {
    /**
     * Copied from featureFlags by loadSettings, so loadSettings must run again for flag changes to
     * take effect.
     */
    private var smartEnabled: Boolean = false
    private var transliterationEnabled: Boolean = false
    private var allowAutoCorrect: Boolean = false

    /**
     * Entry the user last picked; when set it leads the list and blocks both the typed-word
     * prepend and the first-online-word insert.
     */
    private var selectedSuggestion: SuggestedWords.SuggestedWordInfo? = null
    /**
     * Smart predictions for the current word; the first leads the list when nothing was picked,
     * and the rest fill it to 3 and later to 13 entries.
     */
    private var offlinePredictions = ArrayList<Prediction>()
    private var suggestionList = ArrayList<SuggestedWords.SuggestedWordInfo>()
    /**
     * Trimmed FST words or raw online words, appended step by step and cleared only by reset.
     */
    private val onlineWords = ArrayList<String>()

    /**
     * Set when the typed word was put in front, which stops publishCombinedSuggestions from
     * inserting the first online word ahead of it.
     */
    private var prependedTyped = false

    /**
     * An unexecuted task from the start, so reset can always call cancel; an AsyncTask runs only
     * once, so getSuggestions makes a new one for each word.
     */
    private var predictionTask = PredictionTask()
    /**
     * POST endpoint for online suggestions; setRequestUrl replaces it for later requests.
     */
    private var requestUrl = "https://inputtools.google.com/request"

    init {
        loadSettings()
    }

    /**
     * Uses prediction.prediction as the shown word, gives every entry the score Int.MAX_VALUE and
     * maps the prediction type to a dictionary through getAospDictionaryFromManglishType.
     */
    private fun toSuggestedWordInfo(prediction: Prediction): SuggestedWords.SuggestedWordInfo {
        return SuggestedWords.SuggestedWordInfo(
            prediction.prediction,
            "",
            Int.MAX_VALUE,
            0,
            SuggestedWords.SuggestedWordInfo.getAospDictionaryFromManglishType(prediction.type),
            1,
            -1,
            prediction,
            prediction.prediction
        )
    }

    /**
     * Pairs the given entries with a user-typed entry for typedWord; the list is passed as given,
     * so callers decide its order.
     */
    private fun buildSuggestedWords(
        typedWord: String,
        suggestedWordInfoList: ArrayList<SuggestedWords.SuggestedWordInfo>
    ): SuggestedWords {
        // Entry describing the word exactly as the user typed it
        val typedWordInfo = SuggestedWords.SuggestedWordInfo(
            typedWord,
            "",
            Int.MAX_VALUE,
            0,
            Dictionary.DICTIONARY_USER_TYPED,
            -1,
            -1,
            createLocalPrediction(typedWord),
            typedWord
        )

        return SuggestedWords(
            suggestedWordInfoList,
            ArrayList(),
            typedWordInfo,
            true,
            true,
            false,
            1,
            -1
        )
    }

    /**
     * A LOCAL prediction whose two remaining fields both hold the word, used wherever the typed
     * word joins the list.
     */
    private fun createLocalPrediction(word: String): Prediction =
        Prediction(Prediction.PredictionType.LOCAL, word, word)

    private fun stopLoading() {
        listener.setLoading(false)
    }

    private fun isUrlLike(word: String): Boolean =
        word.contains("@") || word.lowercase(Locale.getDefault()).startsWith("http") || StringUtils.lastPartLooksLikeURL(word)

    /**
     * A word counts as valid if either its normalized form or its lower-case form is a spelling
     * word for the dictionary facilitator.
     */
    private fun isValidWord(word: String): Boolean =
        dictionaryFacilitator.isValidSpellingWord(WordNormalizer.normalize(word))
                || dictionaryFacilitator.isValidSpellingWord(word.lowercase(Locale.getDefault()))

    private fun startLoading() {
        listener.setLoading(true)
    }

    /**
     * Stops loading and shows a copy of suggestionList, so later additions to suggestionList do
     * not change the list already handed over.
     */
    private fun publishSuggestions(typedWord: String, isOnline: Boolean) {
        stopLoading()
        listener.showSuggestions(
            buildSuggestedWords(typedWord, ArrayList(suggestionList)),
            isOnline
        )
    }

    /**
     * Runs the whole prediction on the calling thread with no separate offline publish: it builds
     * the leading entries, adds FST words and publishes once through publishCombinedSuggestions.
     */
    private fun predictSynchronously(vararg params: String) {
        val typedWord = params[0]
        var smartPreds = ArrayList<Prediction>()
        var fromDatabase = false
        if (isPredictionAvailable()) {
            val pair = marisaPredictor.getPrediction(typedWord, 4)
            smartPreds = pair.first
            fromDatabase = pair.second
        }
        // Asks for 12 words, the same count the online request uses.
        val localResult = predictionHelper.predict(typedWord, 12)

        offlinePredictions = smartPreds
        suggestionList = ArrayList()

        // Leading slot: the picked entry if any, else the best offline prediction, else nothing.
        if (selectedSuggestion != null) {
            suggestionList.add(selectedSuggestion!!)
        } else if (offlinePredictions.isNotEmpty()) {
            suggestionList.add(toSuggestedWordInfo(offlinePredictions[0]))
        }

        val top = if (suggestionList.isNotEmpty()) suggestionList[0].mManglishPrediction.prediction else null
        // If the leading entry is just the typed word in another case, it is swapped for the typed
        // word itself, e.g. top Amma for typed amma becomes amma; otherwise the typed word is
        // added.
        if (top != null && top.lowercase(Locale.getDefault()) == typedWord.lowercase(Locale.getDefault())) {
            suggestionList[0] = toSuggestedWordInfo(createLocalPrediction(typedWord))
        } else {
            // The typed word goes first only when nothing was picked, smart prediction and
            // auto-correction are on, the predictions did not come from the database and the word
            // is valid.
            val typedInserted = isPredictionAvailable()
                    && selectedSuggestion == null
                    && allowAutoCorrect
                    && !fromDatabase
                    && isValidWord(typedWord)
            if (typedInserted) {
                suggestionList.add(0, toSuggestedWordInfo(createLocalPrediction(typedWord)))
                prependedTyped = true
            } else {
                suggestionList.add(toSuggestedWordInfo(createLocalPrediction(typedWord)))
            }
        }

        // Adds further offline predictions until the list has 3 entries, skipping words already
        // present.
        for (prediction in offlinePredictions) {
            val word = prediction.prediction
            if (!isAlreadySuggested(word) && suggestionList.size < 3) {
                suggestionList.add(toSuggestedWordInfo(prediction))
            }
        }

        // The FST predictor may answer null, as the background path allows for.
        for (word in localResult ?: emptyArray()) {
            // Blank FST answers are dropped and the rest are trimmed, so a lone space never
            // becomes an entry.
            if (word.trim().isNotEmpty()) {
                onlineWords.add(word.trim())
            }
        }

        publishCombinedSuggestions(typedWord, Prediction.PredictionType.FST)
    }

    /**
     * Merges onlineWords into the list and publishes it as online; localType tags the merged
     * entries as FST or ONLINE, and this runs after FST words or after the online request, whether
     * it succeeded or failed.
     */
    private fun publishCombinedSuggestions(typedWord: String, localType: Prediction.PredictionType) {
        // When the list is only the typed word, e.g. [amma] with onlineWords [w1, w2], and nothing
        // was prepended or picked, an entry for w1 goes in front so a converted word leads.
        if (!prependedTyped && suggestionList.size == 1) {
            val only = suggestionList[0].mManglishPrediction.prediction
            if (only.equals(typedWord, ignoreCase = true) && onlineWords.size > 0 && selectedSuggestion == null) {
                suggestionList.add(0, toSuggestedWordInfo(Prediction(localType, typedWord, onlineWords[0])))
            }
        }

        // Every online word not yet shown is appended with no size cap, then offline predictions
        // fill the list up to 13 entries.
        for (word in onlineWords) {
            if (!isAlreadySuggested(word)) {
                suggestionList.add(toSuggestedWordInfo(Prediction(localType, typedWord, word)))
            }
        }

        for (prediction in offlinePredictions) {
            val word = prediction.prediction
            if (!isAlreadySuggested(word) && suggestionList.size < 13) {
                suggestionList.add(toSuggestedWordInfo(prediction))
            }
        }

        publishSuggestions(typedWord, true)
    }

    /**
     * A digit anywhere, e.g. abc1, sends the word to the empty-list path in getSuggestions.
     */
    private fun containsDigit(word: String): Boolean =
        Regex(".*\\d.*").matches(word)

    /**
     * In java.util.regex, \W matches any character outside ASCII letters, digits and underscore,
     * so spaces, apostrophes, hyphens and non-Latin letters all match, e.g. don't.
     */
    private fun containsNonWord(word: String): Boolean =
        Regex(".*\\W.*").matches(word)

    /**
     * Asks the online endpoint for up to 12 candidates; every outcome ends in
     * publishCombinedSuggestions, so loading is stopped on success, bad JSON and network errors
     * alike.
     */
    private fun fetchOnlineSuggestions(typedWord: String) {
        // Shows loading only when nothing is listed yet; when called from onPostExecute, the list
        // already holds the typed word.
        if (suggestionList.isEmpty()) {
            startLoading()
        }

        val request = object : StringRequest(
            Request.Method.POST,
            requestUrl,
            fun(response: String) {
                try {
                    // The candidates sit at index [1][0][1] of the parsed response; any other
                    // shape throws JSONException, and the list is published with whatever
                    // onlineWords already holds.
                    val innerArray = SuggestMalayalam.objectToJSONArray(response)
                        .getJSONArray(1)
                        .getJSONArray(0)
                        .getJSONArray(1)

                    for (i in 0 until innerArray.length()) {
                        onlineWords.add(innerArray.getString(i))
                    }
                    publishCombinedSuggestions(typedWord, Prediction.PredictionType.ONLINE)
                } catch (e: JSONException) {
                    publishCombinedSuggestions(typedWord, Prediction.PredictionType.ONLINE)
                }
            },
            fun(error: VolleyError) {
                publishCombinedSuggestions(typedWord, Prediction.PredictionType.ONLINE)
            }
        ) {
            // Sent as form fields: the typed text, languageCode as itc and the count 12.
            override fun getParams(): MutableMap<String, String> = HashMap<String, String>().apply {
                put("text", typedWord)
                put("itc", languageCode)
                put("num", 12.toString())
            }
        }

        // The tag lets reset cancel a pending request; Volley does not deliver responses for a
        // cancelled request.
        request.setTag("REQUEST_TAG")
        requestQueue.add(request)
    }

    /**
     * Compares the exact prediction text, so case variants such as Amma and amma can both stay.
     */
    fun isAlreadySuggested(word: String): Boolean =
        suggestionList.any { it.mManglishPrediction.prediction == word }

    fun loadSettings() {
        smartEnabled = featureFlags.isMarisaEnabled
        transliterationEnabled = featureFlags.isBlockingT13nEnabled
        // The remote flag is read, but auto-correction stays disabled.
        featureFlags.isAllowAutocorrection
        allowAutoCorrect = false
    }

    fun setRequestUrl(url: String) {
        requestUrl = url
    }

    /**
     * Cancels queued requests and the running task so their results cannot arrive for an old word,
     * then clears the shared state; selectedSuggestion is left as it was set.
     */
    fun reset() {
        requestQueue.cancelAll("REQUEST_TAG")
        predictionTask.cancel(true)
        suggestionList.clear()
        offlinePredictions.clear()
        onlineWords.clear()
        prependedTyped = false
    }

    /**
     * Entry point for each typed word; selectedSuggestion is stored first, then reset drops
     * earlier work before any new prediction starts.
     */
    fun getSuggestions(
        typedWord: String,
        lastSelectedSuggestion: SuggestedWords.SuggestedWordInfo?
    ) {
        selectedSuggestion = lastSelectedSuggestion
        reset()

        // Empty input or any digit gives an empty list, published as offline.
        if (typedWord.isEmpty() || containsDigit(typedWord)) {
            stopLoading()
            listener.showSuggestions(
                buildSuggestedWords(typedWord, ArrayList()),
                false
            )
            return
        }

        // URL-like text or any non-word character gets only the typed word, with no prediction and
        // no request.
        if (isUrlLike(typedWord) || containsNonWord(typedWord)) {
            val list = ArrayList<SuggestedWords.SuggestedWordInfo>().apply {
                add(toSuggestedWordInfo(createLocalPrediction(typedWord)))
            }
            stopLoading()
            listener.showSuggestions(
                buildSuggestedWords(typedWord, list),
                false
            )
            return
        }

        startLoading()

        // Words up to 30 characters are predicted synchronously only when both flags are on and
        // both predictors are ready; otherwise a new AsyncTask predicts in the background.
        if (typedWord.length <= 30
            && smartEnabled
            && transliterationEnabled
            && marisaPredictor.isReady()
            && predictionHelper.canPredict()
        ) {
            predictSynchronously(typedWord)
        } else {
            predictionTask = PredictionTask()
            predictionTask.execute(typedWord)
        }
    }

    // Smart (dictionary based) predictions are switched off.
    private fun isPredictionAvailable() = false

    /**
     * Carries background results to onPostExecute; hasFst is true whenever the FST predictor was
     * asked, even if fstWords came back null.
     */
    class PredictionResult(
        val smartPredictions: ArrayList<Prediction>,
        val fstWords: Array<String>?,
        val hasFst: Boolean,
        val fromDatabase: Boolean
    )

    /**
     * predictWord runs in doInBackground; onPostExecute then fills the shared lists, publishes an
     * offline list and either adds FST words or falls back to the online request.
     */
    private inner class PredictionTask : AsyncTask<String, Int, PredictionResult>() {
        private var currentWord: String? = null

        private fun predictWord(term: String): PredictionResult {
            var hasFst = false
            var fstWords: Array<String>? = null
            var smartPreds = ArrayList<Prediction>()
            var fromDatabase = false

            // The isCancelled checks skip remaining work after reset; Marisa is preferred over the
            // database, and each gives predictions plus whether they came from the database.
            if (!isCancelled && isPredictionAvailable()) {
                if (smartEnabled && marisaPredictor.isReady()) {
                    val pair = marisaPredictor.getPrediction(term, 2)
                    smartPreds = pair.first
                    fromDatabase = pair.second
                } else if (dbHelper != null && dbHelper.isInitialized()) {
                    val pair = dbHelper.getTransliteration(term)
                    smartPreds = pair.first
                    fromDatabase = pair.second
                }
            }

            // A null FST answer is logged as a non-fatal Crashlytics exception and leads
            // onPostExecute to the online request.
            if (!isCancelled && predictionHelper.canPredict()) {
                hasFst = true
                fstWords = predictionHelper.predict(term, 12)
                if (fstWords == null) {
                    FirebaseCrashlytics.getInstance().recordException(Throwable("Null fst prediction"))
                }
            }

            return PredictionResult(smartPreds, fstWords, hasFst, fromDatabase)
        }

        override fun doInBackground(vararg params: String): PredictionResult {
            val typedWord = params[0]
            // Kept for onPostExecute, which receives only the result.
            currentWord = typedWord
            return predictWord(typedWord)
        }

        override fun onPostExecute(result: PredictionResult) {
            offlinePredictions = result.smartPredictions
            // skipFirstPublish avoids showing a list that holds only the typed word when nothing
            // else is ready yet; the FST or online step publishes instead.
            var skipFirstPublish = false
            suggestionList = ArrayList()

            if (selectedSuggestion != null) {
                suggestionList.add(selectedSuggestion!!)
            } else if (offlinePredictions.isEmpty()) {
                skipFirstPublish = true
            } else {
                suggestionList.add(toSuggestedWordInfo(offlinePredictions[0]))
            }

            val top = if (suggestionList.isNotEmpty()) suggestionList[0].mManglishPrediction.prediction else null
            // The same case-insensitive swap of the top entry for the typed word as in
            // predictSynchronously.
            if (top != null && top.equals(currentWord!!, ignoreCase = true)) {
                suggestionList[0] = toSuggestedWordInfo(createLocalPrediction(currentWord!!))
            } else {
                val typedInserted = isPredictionAvailable()
                        && selectedSuggestion == null
                        && allowAutoCorrect
                        && !result.fromDatabase
                        && isValidWord(currentWord!!)
                if (typedInserted) {
                    suggestionList.add(0, toSuggestedWordInfo(createLocalPrediction(currentWord!!)))
                    prependedTyped = true
                    skipFirstPublish = false
                } else {
                    suggestionList.add(toSuggestedWordInfo(createLocalPrediction(currentWord!!)))
                }
            }

            for (prediction in offlinePredictions) {
                val word = prediction.prediction
                if (!isAlreadySuggested(word) && suggestionList.size < 3) {
                    suggestionList.add(toSuggestedWordInfo(prediction))
                }
            }

            // This first publish is marked offline; the merge that follows publishes again as
            // online.
            if (!skipFirstPublish) {
                publishSuggestions(currentWord!!, false)
            }

            // Only a non-null FST list avoids the network; hasFst with null words still triggers
            // the online request.
            if (result.hasFst && result.fstWords != null) {
                for (word in result.fstWords) {
                    if (word.trim().isNotEmpty()) {
                        onlineWords.add(word.trim())
                    }
                }
                publishCombinedSuggestions(currentWord!!, Prediction.PredictionType.FST)
            } else {
                fetchOnlineSuggestions(currentWord!!)
            }
        }
    }
}
