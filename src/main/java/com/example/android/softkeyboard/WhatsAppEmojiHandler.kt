/*
 * Watches cursor moves in one messaging app's field. When the text just inserted is an emoji
 * EmojiCompat can draw, it records that emoji as used. onSelectionUpdated runs a chain of early
 * returns, then encodes the inserted text and strips skin tone modifiers. It normalises the result
 * through emojiMap and passes it to SkinToneManager and FrecencyTracker. Emoji picked while the
 * keyboard's own palette is visible are skipped, as are selections and backward moves.
 */
package com.example.android.softkeyboard

import android.view.inputmethod.ExtractedTextRequest

import androidx.emoji.text.EmojiCompat

import com.example.android.softkeyboard.zenrizo.CodePointCodec
import com.example.android.softkeyboard.zenrizo.SkinToneManager
import com.example.android.softkeyboard.stickers.FrecencyTracker
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class WhatsAppEmojiHandler(private val softKeyboard: SoftKeyboard)
{
    /**
     * Built on first use, only after every guard in onSelectionUpdated passes. Keys are the
     * toneless encoding of an emoji, and values are the form recorded instead. Int.toString(16)
     * gives lowercase hex without leading zeros, so 0x270B becomes the key "270b". Most entries
     * append ",fe0f", some drop an inner "fe0f", and short keys such as "a9,fe0f" are padded to
     * four digits.
     */
    private val emojiMap : HashMap<String, String> by lazy {
        val map = HashMap<String, String>()
        map[0x270B.toString(16)] = "270b,fe0f"
        map[0x270C.toString(16)] = "270c,fe0f"
        map[0x261D.toString(16)] = "261d,fe0f"
        map[0x270A.toString(16)] = "270a,fe0f"
        map["1f575,fe0f,200d,2642,fe0f"] = "1f575,200d,2642,fe0f"
        map["1f575,fe0f,200d,2640,fe0f"] = "1f575,200d,2640,fe0f"
        map["1f935,200d,2640"] = "1f935,200d,2640,fe0f"
        map["1f935,200d,2642"] = "1f935,200d,2642,fe0f"
        map["1f3cc,fe0f,200d,2642,fe0f"] = "1f3cc,200d,2642,fe0f"
        map["1f3cc,fe0f,200d,2640,fe0f"] = "1f3cc,200d,2640,fe0f"
        map["26f9,fe0f,200d,2642,fe0f"] = "26f9,200d,2642,fe0f"
        map["26f9,fe0f,200d,2640,fe0f"] = "26f9,200d,2640,fe0f"
        map["1f3cb,fe0f,200d,2642,fe0f"] = "1f3cb,200d,2642,fe0f"
        map["1f3cb,fe0f,200d,2640,fe0f"] = "1f3cb,200d,2640,fe0f"
        map["1f470,200d,2640"] = "1f470,200d,2640,fe0f"
        map["1f470,200d,2642"] = "1f470,200d,2642,fe0f"
        map[0x1F590.toString(16)] = "1f590,fe0f"
        map[0x270D.toString(16)] = "270d,fe0f"
        map[0x1F574.toString(16)] = "1f574,fe0f"
        map[0x2615.toString(16)] = "2615,fe0f"
        map[0x26EA.toString(16)] = "26ea,fe0f"
        map[0x26F2.toString(16)] = "26f2,fe0f"
        map[0x26FA.toString(16)] = "26fa,fe0f"
        map[0x26FD.toString(16)] = "26fd,fe0f"
        map[0x2693.toString(16)] = "2693,fe0f"
        map[0x26F5.toString(16)] = "26f5,fe0f"
        map[0x23F3.toString(16)] = "23f3,fe0f"
        map[0x231B.toString(16)] = "231b,fe0f"
        map[0x231A.toString(16)] = "231a,fe0f"
        map[0x23F0.toString(16)] = "23f0,fe0f"
        map[0x2B50.toString(16)] = "2b50,fe0f"
        map[0x26C5.toString(16)] = "26c5,fe0f"
        map[0x2614.toString(16)] = "2614,fe0f"
        map[0x26A1.toString(16)] = "26a1,fe0f"
        map[0x26C4.toString(16)] = "26c4,fe0f"
        map[0x2728.toString(16)] = "2728,fe0f"
        map[0x26BD.toString(16)] = "26bd,fe0f"
        map[0x26BE.toString(16)] = "26be,fe0f"
        map[0x26F3.toString(16)] = "26f3,fe0f"
        map[0x267F.toString(16)] = "267f,fe0f"
        map[0x26D4.toString(16)] = "26d4,fe0f"
        map[0x2648.toString(16)] = "2648,fe0f"
        map[0x2649.toString(16)] = "2649,fe0f"
        map[0x264A.toString(16)] = "264a,fe0f"
        map[0x264B.toString(16)] = "264b,fe0f"
        map[0x264C.toString(16)] = "264c,fe0f"
        map[0x264D.toString(16)] = "264d,fe0f"
        map[0x264E.toString(16)] = "264e,fe0f"
        map[0x264F.toString(16)] = "264f,fe0f"
        map[0x2650.toString(16)] = "2650,fe0f"
        map[0x2651.toString(16)] = "2651,fe0f"
        map[0x2652.toString(16)] = "2652,fe0f"
        map[0x2653.toString(16)] = "2653,fe0f"
        map[0x26CE.toString(16)] = "26ce,fe0f"
        map[0x23E9.toString(16)] = "23e9,fe0f"
        map[0x23EA.toString(16)] = "23ea,fe0f"
        map[0x23EB.toString(16)] = "23eb,fe0f"
        map[0x23EC.toString(16)] = "23ec,fe0f"
        map[0x2B55.toString(16)] = "2b55,fe0f"
        map[0x2705.toString(16)] = "2705,fe0f"
        map[0x274C.toString(16)] = "274c,fe0f"
        map[0x274E.toString(16)] = "274e,fe0f"
        map[0x2795.toString(16)] = "2795,fe0f"
        map[0x2796.toString(16)] = "2796,fe0f"
        map[0x2797.toString(16)] = "2797,fe0f"
        map[0x27B0.toString(16)] = "27b0,fe0f"
        map[0x27BF.toString(16)] = "27bf,fe0f"
        map[0x2753.toString(16)] = "2753,fe0f"
        map[0x2754.toString(16)] = "2754,fe0f"
        map[0x2755.toString(16)] = "2755,fe0f"
        map[0x2757.toString(16)] = "2757,fe0f"
        map["a9,fe0f"] = "00a9,fe0f"
        map["ae,fe0f"] = "00ae,fe0f"
        map["23,fe0f,20e3"] = "0023,fe0f,20e3"
        map["2a,fe0f,20e3"] = "002a,fe0f,20e3"
        map["30,fe0f,20e3"] = "0030,fe0f,20e3"
        map["31,fe0f,20e3"] = "0031,fe0f,20e3"
        map["32,fe0f,20e3"] = "0032,fe0f,20e3"
        map["33,fe0f,20e3"] = "0033,fe0f,20e3"
        map["34,fe0f,20e3"] = "0034,fe0f,20e3"
        map["35,fe0f,20e3"] = "0035,fe0f,20e3"
        map["36,fe0f,20e3"] = "0036,fe0f,20e3"
        map["37,fe0f,20e3"] = "0037,fe0f,20e3"
        map["38,fe0f,20e3"] = "0038,fe0f,20e3"
        map["39,fe0f,20e3"] = "0039,fe0f,20e3"
        map[0x26AA.toString(16)] = "26aa,fe0f"
        map[0x2B1C.toString(16)] = "2b1c,fe0f"
        map[0x26AB.toString(16)] = "26ab,fe0f"
        map[0x2B1B.toString(16)] = "2b1b,fe0f"
        map["1f3f3,200d,26a7"] = "1f3f3,fe0f,200d,26a7,fe0f"
        map
    }

    /**
     * The span from oldSelStart to newSelEnd is treated as the newly inserted text.
     */
    fun onSelectionUpdated(oldSelStart: Int, newSelStart: Int, newSelEnd: Int)
    {
        // the feature is switched on and off by a remote config flag
        if (!FirebaseRemoteConfig.getInstance().getBoolean("enable_external_emoji"))
        {
            return
        }

        // don't do anything if the emoji keyboard is shown
        val emojiPaletteView = softKeyboard.mKeyboardSwitcher.emojiPaletteView
        // isShown is false for a palette view that exists but is hidden, so only a visible palette
        // stops the handler.
        if (emojiPaletteView != null && emojiPaletteView.isShown)
        {
            return
        }

        val pkgName = softKeyboard.currentInputEditorInfo?.packageName
        // A null editor info gives a null name, which also returns here.
        if (pkgName != "com.whatsapp")
        {
            return
        }

        // only handle a collapsed selection whose end lies after the old selection start
        if (newSelStart != newSelEnd)
        {
            return
        }

        // Rules out deletions and moves to the left, which leave no inserted span.
        if (oldSelStart >= newSelEnd)
        {
            return
        }

        val compat = EmojiCompat.get()
        // hasEmojiGlyph needs the emoji data loaded. Until loading succeeds, nothing is recorded.
        if (compat.loadState != EmojiCompat.LOAD_STATE_SUCCEEDED)
        {
            return
        }

        // make sure our input connection isn't null
        val inputConnection = softKeyboard.currentInputConnection
        if (inputConnection == null)
        {
            return
        }

        val extractedTextRequest = ExtractedTextRequest()
        // Flags 0 asks for a one-off snapshot rather than ongoing updates.
        val extractedText = inputConnection.getExtractedText(extractedTextRequest, 0)
        if (extractedText == null)
        {
            return
        }

        // get the entire input string
        val fieldString = extractedText.text.toString()
        if (fieldString.trim().isEmpty())
        {
            return
        }

        // the selection has to lie within the input string
        if (oldSelStart < 0 || newSelEnd < 0 || oldSelStart >= fieldString.length
                || newSelEnd > fieldString.length)
        {
            return
        }

        // get the text between the old selection start and the new selection end
        val insertedText = fieldString.substring(oldSelStart, newSelEnd)
        // hasEmojiGlyph is false unless the whole span renders as one emoji, so a pasted word that
        // contains an emoji is not recorded.
        if (!compat.hasEmojiGlyph(insertedText))
        {
            return
        }

        // SkinToneModifiers and emojiMap hold comma-separated lowercase hex, so the stripping and
        // lookup below only match when this encoding uses the same form.
        val emojiHex = CodePointCodec.encode(insertedText)

        // strip skin tone modifiers from the inserted emoji
        var headEmoji = emojiHex
        for (modifier in SkinToneModifiers.getSkinToneModifiers())
        {
            if (headEmoji.contains(modifier))
            {
                // replace removes every occurrence, so a sequence with several modifiers loses all
                // of them. Each modifier starts with a comma, so one at the very start of the
                // string would stay.
                headEmoji = headEmoji.replace(modifier, "")
            }
        }

        val strippedEmoji = headEmoji
        val rewriteEmoji = emojiMap.get(headEmoji)
        // For example, "270b,1f3fb" strips to "270b", which emojiMap turns into "270b,fe0f".
        // Strings without an entry keep the stripped form.
        headEmoji = if (rewriteEmoji != null) rewriteEmoji else headEmoji

        // remember the skin tone when the emoji carried a skin tone modifier
        if (emojiHex != strippedEmoji)
        {
            SkinToneManager.saveSkinTone(headEmoji, emojiHex)
        }

        // Recorded under the toneless, rewritten form, so the same emoji in any skin tone counts
        // as one entry.
        FrecencyTracker.getInstance(softKeyboard).recordUsage(headEmoji)
    }
}
