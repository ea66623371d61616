/*
 * Decides when to show a sticker prompt or a voice prompt in the keyboard's prompt area, then
 * shows it or hides it. setRootView binds the views and must come first, because with no root view
 * the show methods return false. maybeShowPrompt checks remote-config flags, per-prompt due rules
 * built on persisted Settings timestamps and counts, and an in-memory counter that triggers an
 * attempt every 15 increments. A last-shown value of 0 means never shown and -1 means dismissed
 * for good; any other value is the epoch milliseconds of the last show. Each show stamps the time
 * and bumps the count, and the dismiss methods hide the prompts and may write -1.
 */
package com.example.android.softkeyboard

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.android.inputmethod.latin.settings.Settings
import com.example.android.softkeyboard.Helpers.FirebaseEventLogger
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import java.util.concurrent.TimeUnit

/**
 * Manages the display of the sticker and voice prompts.
 */
class PromptManager(private val mSoftKeyboard: SoftKeyboard) {
    private var rootView: View? = null
    private var promptView: View? = null
    private var titleView: TextView? = null
    private var messageView: TextView? = null
    private var stickerImageView: ImageView? = null
    private var voiceImageView: ImageView? = null
    /**
     * Counts increments only while some prompt is due; it is not persisted, so it restarts from 0
     * with each instance.
     */
    private var promptCounter: Int = 0

    /**
     * Checks whether a sticker prompt should be shown.
     *
     * @return true if a sticker prompt is due; false otherwise.
     */
    private val isStickerPromptDue: Boolean
        get() {
            val settings = Settings.getInstance()
            val lastShownAt = settings.stickerPromptLastShown
            // A value of -1 blocks this prompt permanently.
            val dismissed = settings.stickerPromptLastShown == -1L
            val notNow = if (lastShownAt != 0L && lastShownAt != -1L) {
                val now = System.currentTimeMillis()
                // toDays truncates, so a prompt shown 71 hours ago gives 2, which is below 3, and
                // it is still not due.
                TimeUnit.MILLISECONDS.toDays(now - settings.stickerPromptLastShown) < STICKER_PROMPT_FREQUENCY_IN_DAYS
            } else {
                false
            }
            // After the third show, the prompt never becomes due again, whatever the timing.
            val shownTooOften = settings.stickerPromptShownCount >= MAX_STICKER_PROMPT_COUNT
            return !notNow && !shownTooOften && !dismissed
        }

    /**
     * Checks whether a voice prompt should be shown.
     *
     * @return true if a voice prompt is due; false otherwise.
     */
    private val isVoicePromptDue: Boolean
        get() {
            val settings = Settings.getInstance()
            val lastShownAt = settings.voicePromptLastShown
            val dismissed = settings.voicePromptLastShown == -1L
            // Same rules as the sticker check, applied to the voice settings and constants.
            val notNow = if (lastShownAt != 0L && lastShownAt != -1L) {
                val now = System.currentTimeMillis()
                TimeUnit.MILLISECONDS.toDays(now - settings.voicePromptLastShown) < VOICE_PROMPT_FREQUENCY_IN_DAYS
            } else {
                false
            }
            val shownTooOften = settings.voicePromptShownCount >= MAX_VOICE_PROMPT_COUNT
            return !notNow && !shownTooOften && !dismissed
        }

    /**
     * Attempts to show the sticker prompt.
     *
     * @return true if the prompt is shown successfully; false otherwise.
     */
    private fun showStickerPrompt(): Boolean {
        // With a non-null root, the child views are assumed to have been found; a missing one
        // would make the !! calls throw.
        if (rootView == null) return false

        promptView!!.visibility = View.VISIBLE
        stickerImageView!!.visibility = View.VISIBLE
        titleView!!.setText(mSoftKeyboard.getString(R.string.want_hd_stickers))
        messageView!!.setText(mSoftKeyboard.getString(R.string.sticker_prompt_message))

        mSoftKeyboard.clearTopView()

        val settings = Settings.getInstance()
        // These writes feed isStickerPromptDue, so the next show waits three days and stops after
        // three shows.
        settings.setStickerPromptLastShown(System.currentTimeMillis())
        settings.setStickerPromptShownCount(settings.getStickerPromptShownCount() + 1)

        FirebaseEventLogger.logEvent(mSoftKeyboard, "sticker_prompt_shown")
        return true
    }

    /**
     * Attempts to show the voice prompt.
     *
     * @return true if the prompt is shown successfully; false otherwise.
     */
    private fun showVoicePrompt(): Boolean {
        if (rootView == null) return false

        promptView!!.visibility = View.VISIBLE
        voiceImageView!!.visibility = View.VISIBLE

        titleView!!.setText(mSoftKeyboard.getString(R.string.enable_voice_typing))
        messageView!!.setText(mSoftKeyboard.getString(R.string.voice_prompt_message,
                mSoftKeyboard.getString(R.string.fast_transliteration_languages)))

        mSoftKeyboard.showTopViewSuggestions()

        val settings = Settings.getInstance()
        settings.setVoicePromptLastShown(System.currentTimeMillis())
        settings.setVoicePromptShownCount(settings.getVoicePromptShownCount() + 1)

        FirebaseEventLogger.logEvent(mSoftKeyboard, "voice_prompt_shown")
        return true
    }

    /**
     * Hides all the prompts currently being shown.
     */
    fun hidePrompts() {
        // resetTopView runs even when no root view is bound; only the visibility changes need the
        // views.
        mSoftKeyboard.resetTopView()
        if (rootView == null) return
        promptView!!.visibility = View.GONE
        stickerImageView!!.visibility = View.GONE
        voiceImageView!!.visibility = View.GONE
    }

    fun dismissStickerPrompt(isSendPressed: Boolean) {
        // isShown is true only while the view and all its ancestors are visible in an attached
        // window, so this acts only when the sticker prompt is actually on screen.
        if (stickerImageView != null && stickerImageView!!.isShown) {
            hidePrompts()
            if (isSendPressed) {
                val settings = Settings.getInstance()
                // Only a send press retires the sticker prompt; otherwise it is just hidden and
                // can return after the interval.
                settings.setStickerPromptLastShown(-1)
            }
        }
    }

    fun dismissVoicePrompt() {
        if (voiceImageView != null && voiceImageView!!.isShown) {
            hidePrompts()
            val settings = Settings.getInstance()
            // Unlike the sticker prompt, any dismissal retires the voice prompt permanently.
            settings.setVoicePromptLastShown(-1)
        }
    }

    /**
     * Attempts to show a prompt (sticker or voice) and records the time of its appearance.
     *
     * @param incrementCounter tells whether to increment the counter used for determining when to
     * show the prompt.
     * @return true if a prompt was shown; false otherwise.
     */
    fun maybeShowPrompt(incrementCounter: Boolean): Boolean {
        // When both flags are off, it returns before touching the counter.
        if (!FirebaseRemoteConfig.getInstance()
                        .getBoolean("enable_voice_prompt")
                && !FirebaseRemoteConfig.getInstance()
                        .getBoolean("enable_sticker_prompt")) {
            return false
        }
        if (!isVoicePromptDue && !isStickerPromptDue) {
            return false
        }
        if (incrementCounter) {
            promptCounter++
        }
        // On the 15th increment the counter resets to 0 even if neither prompt can be shown. The
        // sticker prompt takes priority and needs a visible top view, while the voice prompt needs
        // a pending one.
        if (promptCounter >= PROMPT_FREQUENCY_IN_TYPED_CHARS) {
            promptCounter = 0

            if (FirebaseRemoteConfig.getInstance()
                            .getBoolean("enable_sticker_prompt")
                    && isStickerPromptDue
                    && mSoftKeyboard.isTopViewVisible) {
                return showStickerPrompt()
            }
            if (FirebaseRemoteConfig.getInstance()
                            .getBoolean("enable_voice_prompt")
                    && isVoicePromptDue
                    && mSoftKeyboard.isTopViewPending()) {
                return showVoicePrompt()
            }
        }
        return false
    }

    /**
     * Passing null clears every view field through the safe calls, which disables showing.
     */
    fun setRootView(rootView: View?) {
        this.rootView = rootView

        this.promptView = rootView?.findViewById(R.id.prompt_view)
        this.titleView = rootView?.findViewById(R.id.title)
        this.messageView = rootView?.findViewById(R.id.message)
        this.stickerImageView = rootView?.findViewById(R.id.sticker_prompt_image)
        this.voiceImageView = rootView?.findViewById(R.id.voice_prompt_image)
    }

    companion object {
        /**
         * The sticker and voice prompts each allow three shows, at least three days apart.
         */
        private val MAX_STICKER_PROMPT_COUNT = 3
        private val STICKER_PROMPT_FREQUENCY_IN_DAYS: Long = 3
        private val MAX_VOICE_PROMPT_COUNT = 3
        private val VOICE_PROMPT_FREQUENCY_IN_DAYS: Long = 3
        private val PROMPT_FREQUENCY_IN_TYPED_CHARS = 15
    }
}
