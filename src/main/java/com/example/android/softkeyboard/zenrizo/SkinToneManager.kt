/*
 * Singleton holding the emoji skin tone state. init opens the preferences and builds a map from
 * each base emoji to its full "|"-separated variant entry. groupEmojis and showSkinToneDialog keep
 * only variants the glyph checker can render, and a dialog pick is saved per base emoji. init must
 * run first: prefs is lateinit and throws if read before it is set.
 */
package com.example.android.softkeyboard.zenrizo

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.util.Pair
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.inputmethod.latin.settings.Settings
import com.example.android.softkeyboard.R

object SkinToneManager {

    /**
     * Assigned once in init. getSavedSkinTone, and so groupEmojis, fail if it is still unset.
     */
    private lateinit var prefs: SharedPreferences
    /**
     * Key is the text before the first "|" and the value is the whole entry, so "a|b|c" is stored
     * as "a" → "a|b|c".
     */
    private val emojiSkinToneMap = HashMap<String, String>()
    private val supportChecker = GlyphSupportChecker()
    private var skinToneEnabled = false
    private var skinToneSaved = false

    /**
     * Loads the skin tone entries from the string array resource
     * into an in-memory HashMap keyed by their base emoji.
     */
    private fun loadSkinToneMap(context: Context) {
        val variants = context.resources.getStringArray(R.array.emoji_eight_smiley_people)

        for (entry in variants) {
            // Entries without "|" have no variants and are left out of the map.
            if (!entry.contains("|")) continue

            val base = entry.split("|")[0]
            emojiSkinToneMap[base] = entry
        }
    }

    private fun resolveBackgroundColor(context: Context, color: Int): Int =
        if (color == 0) {
            ContextCompat.getColor(context, R.color.key_background)
        } else {
            color
        }

    fun groupEmojis(fullList: ArrayList<String>): ArrayList<Pair<String, ArrayList<String>>> {
        val groupedList = ArrayList<Pair<String, ArrayList<String>>>()

        for (item in fullList) {
            // The variant list keeps the base as element 0 followed by its tones.
            val variants = ArrayList(item.split("|"))
            val baseEmoji = variants[0]
            val savedTone = getSavedSkinTone(baseEmoji)

            // The saved tone is shown only if nothing else was saved (it equals the base) or its
            // decoded glyph renders. Otherwise the base is shown.
            val showSaved =
                savedTone == baseEmoji ||
                        supportChecker.supportsText(CodePointCodec.decode(savedTone))

            val displayEmoji = if (showSaved) savedTone else baseEmoji

            groupedList.add(Pair(displayEmoji, variants))
        }

        return groupedList
    }

    fun getDisplayEmoji(key: String): String {
        // Returns the full variant entry for a known base, or the key itself when the base is not
        // in the map.
        return emojiSkinToneMap[key] ?: key
    }

    fun getSavedSkinTone(headEmoji: String): String {
        // With no saved value, the base emoji is its own tone.
        return prefs.getString(headEmoji, null) ?: headEmoji
    }

    fun isSkinToneEnabled(): Boolean {
        return skinToneEnabled
    }

    fun isSkinToneSaved(): Boolean {
        return skinToneSaved
    }

    fun showSkinToneDialog(
        view: View,
        skinToneCodes: ArrayList<String>,
        backgroundColor: Int,
        fnOnClickEmoji: (String, String) -> Unit
    ): AlertDialog {

        // Only renderable variants are kept. Element 0 becomes both the top cell and the key under
        // which picks are saved.
        val skinToneList = ArrayList<String>()
        for (closeVariant in skinToneCodes) {
            if (supportChecker.supportsText(CodePointCodec.decode(closeVariant))) {
                skinToneList.add(closeVariant);
            }
        }
        // lateinit lets handleClick capture the dialog before create() assigns it. Clicks can only
        // happen once the dialog is built.
        lateinit var popup: AlertDialog
        val popupContext = ContextThemeWrapper(view.context, R.style.SkinToneDialogTheme)
        val builder = AlertDialog.Builder(popupContext)
        val inflater =
            view.context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.item_dialog_skin_tone, null, false)

        val dots = listOf<View>(
            dialogView.findViewById(R.id.skinTonePageIndicator1),
            dialogView.findViewById(R.id.skinTonePageIndicator2)
        )

        // Used both by the top cell and by every grid cell, so any pick saves the tone, gives
        // feedback and closes the dialog.
        val handleClick = { emojiKey: String, formattedEmoji: String ->
            fnOnClickEmoji(emojiKey, formattedEmoji)
            saveSkinTone(skinToneList[0], emojiKey)
            Settings.getInstance().generateAudioHapticFeedback(0, view)
            popup.dismiss()
        }

        val tvBase = dialogView.findViewById<TextView>(R.id.tvSkinTone0)
        tvBase.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24F)
        tvBase.text = CodePointCodec.decode(skinToneList[0]);

        tvBase.setOnClickListener {
            handleClick(
                skinToneList[0],
                tvBase.text.toString()
            )
        }

        val rootLayout = dialogView.findViewById<View>(R.id.skinToneRoot)
        rootLayout.setBackgroundColor(resolveBackgroundColor(view.context, backgroundColor))

        // The page dots appear only when at least 26 variants are renderable.
        for (dot in dots) {
            dot.visibility =
                if (skinToneList.size < 26) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
        }

        val rvSkinTones = dialogView.findViewById<RecyclerView>(R.id.rvSkinTones)
        rvSkinTones.layoutManager = GridLayoutManager(view.context, 5)
        // The first variant is already shown in tvBase, so the five-column grid gets the rest as a
        // view over skinToneList.
        val data = skinToneList.subList(1, skinToneList.size);
        val adapter = SkinToneAdapter(data, handleClick)
        rvSkinTones.adapter = adapter

        builder.setView(dialogView).setCancelable(true)
        popup = builder.create()

        val window = popup.window!!
        val attrs = window.attributes
        // The keyboard view's window token and an attached-dialog type let the dialog show over
        // the input method window. FLAG_ALT_FOCUSABLE_IM keeps the dialog window from interacting
        // with the input method.
        attrs.token = view.windowToken
        attrs.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
        window.setAttributes(attrs)
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        return popup;
    }

    fun init(context: Context) {
        // Only the first call has an effect. Later calls keep the existing prefs and map.
        if (!this::prefs.isInitialized) {
            prefs = context.applicationContext.getSharedPreferences(
                "emoji_skin_tone",
                Context.MODE_PRIVATE
            )
            loadSkinToneMap(context);
        }
    }

    fun setSkinToneEnabled(enabled: Boolean) {
        skinToneEnabled = enabled
    }

    fun setSkinToneSaved(saved: Boolean) {
        skinToneSaved = saved
    }

    fun saveSkinTone(headEmoji: String, skinToneEmoji: String) {
        // Bases missing from the loaded map are ignored, and skinToneSaved stays unchanged for
        // them.
        if (!emojiSkinToneMap.containsKey(headEmoji)) {
            return
        }
        // apply() writes asynchronously, but getSavedSkinTone sees the new value right away.
        prefs.edit().putString(headEmoji, skinToneEmoji).apply()
        skinToneSaved = true
    }
}
