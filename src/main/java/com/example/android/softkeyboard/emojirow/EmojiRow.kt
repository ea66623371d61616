/*
 * Shows a horizontal strip of emojis plus a more button. On construction it inflates its layout,
 * reads its background color and filters the bundled top_emojis list down to those the device can
 * render. setUp must run before resetSelection or refreshEmojis, because both use the lateinit
 * adapter and would throw before it is assigned. Each load starts from FrecencyTracker's top keys
 * and tops the list up from the filtered emojis to 30. It pairs each emoji with its skin-tone
 * variants and saved variant index for TitleListAdapter.
 */
package com.example.android.softkeyboard.emojirow

import android.content.Context
import android.util.AttributeSet
import android.util.Pair

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.inputmethod.latin.settings.Settings
import com.example.android.softkeyboard.Helpers.FirebaseEventLogger
import com.example.android.softkeyboard.R
import com.example.android.softkeyboard.Styleables
import com.example.android.softkeyboard.ViewIds
import com.example.android.softkeyboard.adapters.TitleListAdapter
import com.example.android.softkeyboard.zenrizo.CodePointCodec
import com.example.android.softkeyboard.zenrizo.GlyphSupportChecker
import com.example.android.softkeyboard.zenrizo.SkinToneManager
import com.example.android.softkeyboard.stickers.FrecencyTracker

class EmojiRow(val cxt: Context, attrs: AttributeSet) :
    ConstraintLayout(cxt, attrs) {

    private lateinit var emojiRowAdapter: TitleListAdapter

    private val topEmojis: List<String>
    private val backgroundColor: Int

    init {
        inflate(context, R.layout.emoji_row, this)

        // This reads the color at index 5 of Styleables.Keyboard_Key, resolved through
        // keyboardStyle with R.style.Keyboard as fallback and 0 if unset. The TypedArray is
        // recycled right after reading.
        backgroundColor =
            context.obtainStyledAttributes(
                attrs,
                Styleables.Keyboard_Key,
                R.attr.keyboardStyle,
                R.style.Keyboard
            )
                .run { getColor(5, 0).also { recycle() } }
        setBackgroundColor(backgroundColor)
        val emojis = resources.getStringArray(R.array.top_emojis)
        // The filtering runs once here, and every later load reuses the result.
        topEmojis = filterSupportedEmojis(emojis.toList())

        findViewById<RecyclerView>(ViewIds.rvEmojiRow).apply {
            layoutManager = LinearLayoutManager(cxt.applicationContext, RecyclerView.HORIZONTAL, false)
        }
    }

    /**
     * Order is kept, and each emoji stays in its stored encoded form; only the decoded text is
     * used for the support check.
     */
    private fun filterSupportedEmojis(emojis: List<String>): List<String> {
        val emojiRowFinal = ArrayList<String>()
        val checker = GlyphSupportChecker()
        for (i in emojis.indices) {
            if (checker.supportsText(CodePointCodec.decode(emojis[i]))) {
                emojiRowFinal.add(emojis[i])
            }
        }
        return emojiRowFinal
    }

    private fun loadEmojiRowItems(): List<Pair<String, ArrayList<String>>> {

        val emojisForEmojiRow = FrecencyTracker.getInstance(cxt).getTopKeys()

        // For example, if the tracker gives 25 emojis, top emojis not already present are appended
        // until the size reaches 30. A tracker list of 30 or more gets nothing added and is not
        // trimmed.
        for (i in topEmojis.indices) {
            if (emojisForEmojiRow.size >= 30) {
                break
            }
            if (!emojisForEmojiRow.contains(topEmojis[i])) {
                emojisForEmojiRow.add(topEmojis[i])
            }
        }

        // The display form is split on "|" into its variants. The pair holds the saved skin-tone
        // index first and the variant list second.
        val finalEmojis = emojisForEmojiRow.map { emoji ->
            emoji.run {
                val withSkinTone = SkinToneManager.getDisplayEmoji(this).split("|")
                val variants = ArrayList(withSkinTone)
                val initialVariantPosition = SkinToneManager.getSavedSkinTone(this)
                Pair(initialVariantPosition, variants)
            }
        }
        return finalEmojis
    }

    /**
     * The local topEmojis shadows the property: it holds the combined, skin-tone-mapped items, not
     * the filtered defaults.
     */
    fun setUp(emojiRowClickListener: TitleListAdapter.OnItemClickListener, moreEmojiClickAction: () -> Unit) {
        val topEmojis = loadEmojiRowItems()
        emojiRowAdapter = TitleListAdapter(topEmojis, emojiRowClickListener, backgroundColor)

        findViewById<RecyclerView>(ViewIds.rvEmojiRow).adapter = emojiRowAdapter
        // The button logs an event and gives audio or haptic feedback before running the caller's
        // action.
        findViewById<AppCompatImageView>(ViewIds.emojiRowMoreButton).setOnClickListener {
            FirebaseEventLogger.logEvent(cxt, "emoji_row_more_clicked")
            Settings.getInstance().generateAudioHapticFeedback(0, it)
            moreEmojiClickAction()
        }
    }

    fun resetSelection() {
        emojiRowAdapter.dismissDialog()
    }

    /**
     * The list is reloaded so recent frecency changes show up, and the strip scrolls back to its
     * start.
     */
    fun refreshEmojis() {
        val topEmojis = loadEmojiRowItems()
        emojiRowAdapter.setItems(topEmojis)
        findViewById<RecyclerView>(ViewIds.rvEmojiRow).scrollToPosition(0)
    }
}
