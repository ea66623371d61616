/*
 * Lets the user pair an English word with a native-language word that the keyboard will show for
 * it. onCreate fills the English field from the launching intent and attaches input filters.
 * validateAndSave then checks both fields and the store before a confirmation dialog saves the
 * pair, logs an event and posts a report over Volley. After a save, the screen closes if it was
 * opened from the keyboard and otherwise stays open for more entries. A tutorial video is prepared
 * paused on its first frame, and touching it starts or pauses playback.
 */
package com.example.android.softkeyboard.usernativewords

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.android.inputmethod.latin.settings.Settings
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.example.android.softkeyboard.Helpers.FeatureFlags
import com.example.android.softkeyboard.Helpers.FirebaseEventLogger
import com.example.android.softkeyboard.R
import com.example.android.softkeyboard.VolleyQueueManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class UserNativeWordEntryActivity : AppCompatActivity() {

    private val suggestionState = FeatureFlags()
    /**
     * Set once in onCreate; it decides both whether a save closes the screen and the
     * from_suggestion value sent in the report.
     */
    private var isFromKeyboard = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_native_words_entry)

        // A missing extras bundle or key leaves the field empty rather than null.
        val enWord = intent?.extras?.getString("en_word") ?: ""
        isFromKeyboard = intent?.extras?.getBoolean("is_from_keyboard") ?: false

        findViewById<EditText>(R.id.etEnglishWord).setText(enWord)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<Button>(R.id.btnSaveWord).setOnClickListener { validateAndSave() }
        findViewById<EditText>(R.id.etNativeWord).filters = arrayOf(WhitespaceInputFilter)
        findViewById<EditText>(R.id.etEnglishWord).filters = arrayOf(AlphabeticInputFilter)

        setupVideoTutorial()
    }

    override fun onResume() {
        super.onResume()
        bindSavedWordsLink()
        // Rewinds to 1 ms each time the screen returns, so the tutorial shows its opening frame
        // again.
        findViewById<VideoView>(R.id.videoView).seekTo(1)
    }

    // ---- Validation ---------------------------------------------------------

    private fun validateAndSave() {
        // Clears errors from a previous attempt so that only the field failing this time shows
        // one.
        findViewById<EditText>(R.id.etNativeWord).error = null
        findViewById<EditText>(R.id.etEnglishWord).error = null

        // Checks run native word first, then English word, then duplicate; the first failure marks
        // its field, focuses it and stops. Trimming means an entry of only spaces counts as empty.
        val nativeWord = findViewById<EditText>(R.id.etNativeWord).text.toString().trim()
        if (nativeWord.isEmpty()) {
            findViewById<EditText>(R.id.etNativeWord).error = "Can't be empty"
            findViewById<EditText>(R.id.etNativeWord).requestFocus()
            return
        }

        val englishWord = findViewById<EditText>(R.id.etEnglishWord).text.toString().trim()
        if (englishWord.isEmpty()) {
            findViewById<EditText>(R.id.etEnglishWord).error = "Can't be empty"
            findViewById<EditText>(R.id.etEnglishWord).requestFocus()
            return
        }

        // Each English word can map to only one native word: a non-null lookup means it is taken,
        // e.g. saving cat a second time is refused.
        if (UserNativeWordStore.getInstance(this).getWordByEnglish(englishWord) != null) {
            findViewById<EditText>(R.id.etEnglishWord).error = "English word already in use"
            findViewById<EditText>(R.id.etEnglishWord).requestFocus()
            return
        }

        showSaveConfirmation(englishWord, nativeWord)
    }

    // ---- Save + side effects ------------------------------------------------

    private fun showSaveConfirmation(englishWord: String, nativeWord: String) {
        AlertDialog.Builder(this).apply {
            setTitle("Save word?")
            setMessage(
                "When you enter “$englishWord”, the keyboard will show you “$nativeWord”." +
                        "\n\nDo you want to save this?"
            )
            // Runs only on confirmation: stores the pair, then clears both fields so the same pair
            // is not submitted again, and sends the report before deciding whether to close.
            setPositiveButton("Save") { _, _ ->
                UserNativeWordStore.getInstance(this@UserNativeWordEntryActivity)
                    .addWord(englishWord, nativeWord)

                FirebaseEventLogger.logEvent(
                    this@UserNativeWordEntryActivity, "user_native_word_added")
                Toast.makeText(this@UserNativeWordEntryActivity, "Word added", Toast.LENGTH_SHORT).show()

                findViewById<EditText>(R.id.etNativeWord).setText(null)
                findViewById<EditText>(R.id.etEnglishWord).setText(null)

                sendMissingWordReport(englishWord, nativeWord)

                // When opened from the keyboard the screen closes; otherwise it stays open and the
                // saved-words link is bound again.
                if (isFromKeyboard) { finish() }
                else bindSavedWordsLink()
            }
            setNegativeButton("Cancel", DismissDialogListener)
        }.show()
    }

    private fun sendMissingWordReport(wordEn: String, wordLang: String) {
        // The endpoint comes from remote config, so it is whatever value was last fetched and
        // activated.
        val url = FirebaseRemoteConfig.getInstance().getString("missing_words_url")

        // Fire-and-forget POST: both listeners do nothing, so success and failure are ignored.
        val volleyRequest = object : StringRequest(Request.Method.POST, url,
            EmptyResponseListener, EmptyErrorListener) {
            // Volley calls this while building the form body, so the values are read at that
            // point.
            override fun getParams(): MutableMap<String, String> {
                return HashMap<String, String>().apply {
                    // Flags are sent as strings: is_fst is 1 when the feature is disabled, and
                    // from_suggestion is 1 when the screen was opened from the keyboard.
                    put("is_fst", if (suggestionState.isFeatureDisabled()) "1" else "0")
                    put("from_suggestion", if (!isFromKeyboard) "0" else "1")
                    put("word_en", wordEn)
                    put("word_lang", wordLang)
                    put("uuid", Settings.getInstance().uniqueId)
                    put("app_version_code", 670.toString())
                    put("app_version_name", "6.7.0")
                }
            }
        }
        VolleyQueueManager.getInstance(this).addToRequestQueue(volleyRequest)
    }

    // ---- Navigation ---------------------------------------------------------

    private fun bindSavedWordsLink() {
        findViewById<TextView>(R.id.tvViewSavedWords).setOnClickListener {
            // The store is checked on every click, so the link reflects words added or deleted
            // since it was bound.
            if (UserNativeWordStore.getInstance(this).isEmpty()) {
                Toast.makeText(this, getString(R.string.no_saved_words), Toast.LENGTH_SHORT).show()
            } else {
                startActivity(Intent(this, UserNativeWordListActivity::class.java))
            }
        }
    }

    // ---- Video tutorial -----------------------------------------------------

    private fun setupVideoTutorial() {
        val playVideo: () -> Unit = {
            findViewById<VideoView>(R.id.videoView).start()
            findViewById<ImageView>(R.id.ivPlay).visibility = View.GONE
        }

        val pauseVideo: () -> Unit = {
            findViewById<VideoView>(R.id.videoView).pause()
            findViewById<ImageView>(R.id.ivPlay).visibility = View.VISIBLE
        }

        // Points the VideoView at a raw resource bundled in this app's package.
        val videoUri = Uri.parse("android.resource://$packageName/${R.raw.break_typing}")
        findViewById<VideoView>(R.id.videoView).setVideoURI(videoUri)
        // Once prepared, waits for the first rendered frame, then removes the placeholder
        // background, pauses, rewinds to 1 ms and unregisters itself so that later render starts
        // do not pause playback again.
        findViewById<VideoView>(R.id.videoView).setOnPreparedListener { mediaPlayer ->
            mediaPlayer.setOnInfoListener { _, what, _ ->
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    findViewById<VideoView>(R.id.videoView).background = null
                    pauseVideo()
                    findViewById<VideoView>(R.id.videoView).seekTo(1)
                    mediaPlayer.setOnInfoListener(null)
                    true
                } else false
            }
        }

        // Starting right away makes a frame render; the info listener above then pauses the video,
        // leaving a still preview with the play icon.
        findViewById<VideoView>(R.id.videoView).start()
        // At the end the play icon comes back and the video rewinds, ready to play again on the
        // next tap.
        findViewById<VideoView>(R.id.videoView).setOnCompletionListener {
            findViewById<ImageView>(R.id.ivPlay).visibility = View.VISIBLE
            findViewById<VideoView>(R.id.videoView).seekTo(1)
        }

        // Only ACTION_DOWN toggles between play and pause; returning true consumes every touch
        // event on the view.
        findViewById<VideoView>(R.id.videoView).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (findViewById<VideoView>(R.id.videoView).isPlaying) pauseVideo()
                else playVideo()
            }
            true
        }
    }
}
