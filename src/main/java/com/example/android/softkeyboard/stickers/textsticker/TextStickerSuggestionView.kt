/*
 * Shows a preview of a text sticker that slides and scales in and out, and turns the preview into
 * a sticker file when the user taps it. Text reaches the preview through showStickerText, which
 * rejects text over 40 characters or text that renderSticker refuses, and shows a one-time warning
 * in that case. A tap squares the rendered bitmap, writes it as WebP under 100 KB to one fixed
 * file and passes that file to stickerClickListener, which must be assigned before the first tap.
 * hideSticker and showSticker share the hiding flag and the hidden offsets, so a show that arrives
 * during a hide takes the view back without it being set GONE.
 */
package com.example.android.softkeyboard.stickers.textsticker

import android.animation.Animator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.inputmethod.latin.settings.Settings
import com.example.android.softkeyboard.Helpers.FirebaseEventLogger
import com.example.android.softkeyboard.R
import com.example.android.softkeyboard.ViewIds
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.webp.libwebp
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer

class TextStickerSuggestionView(val cxt: Context, attrs: AttributeSet) :
    LinearLayout(cxt, attrs) {

    companion object {
        /**
         * Runs once, when the companion is first used, so the native encoder is loaded only on the
         * API levels that use it.
         */
        init {
            if (needsLibWebp()) {
                System.loadLibrary("webp_wrap")
            }
        }

        // API levels on which stickers are encoded with the bundled libwebp instead of Bitmap.compress.
        fun needsLibWebp(): Boolean {
            val apiLevel = Build.VERSION.SDK_INT
            // For example, API 24 gives true and API 26 gives false.
            return (apiLevel <= 19
                    || apiLevel == 24
                    || apiLevel == 25)
        }
    }

    var stickerText: String = ""
    val textStickerView: TextStickerCanvas
    lateinit var stickerClickListener: StickerClickListener
    /**
     * Point the view shrinks toward when hidden. It is 0 when the remote flag is on, otherwise
     * -50dp, which is -100px at density 2.
     */
    private val hiddenOffsetX =
        if (FirebaseRemoteConfig.getInstance().getBoolean("enable_typing_shortcuts")) dpToPx(0).toFloat() else -dpToPx(50).toFloat()
    /**
     * Starts at the suggestions strip bottom size. showSticker replaces it with its argument, so
     * later hides return to that point.
     */
    private var hiddenOffsetY =
        resources.getDimensionPixelSize(R.dimen.suggestions_strip_bottom) * 1.0f
    /**
     * Passed to renderSticker on every render. Only increment raises it.
     */
    private var attemptCount = 0
    // True from hideSticker until its animation ends or showSticker takes the view back.
    private var hiding = false
    /**
     * Keeps the long-text toast from repeating. A successful showStickerText clears it.
     */
    var shownLongTextMessage = false
    var currentPackage = ""

    init {
        inflate(context, R.layout.layout_text_sticker_suggestion_view, this)
        textStickerView = findViewById(R.id.textStickerView)
        textStickerView.setOnClickListener { view ->
            val settings = Settings.getInstance()
            settings.generateAudioHapticFeedback(0, view)
            FirebaseEventLogger.logVariantEventAlt(
                cxt,
                "text_sticker_preview_clicked",
                stickerText
            )
            // The bitmap is squared and scaled before encoding.
            val bitMap = toSquareBitmap(textStickerView.bitmap)
            val filePath = File(context.filesDir, "InstantStickers")
            if (!filePath.exists()) {
                filePath.mkdirs()
            }
            // The same name is reused, so each tap overwrites the previous sticker.
            val sticker = File(filePath, "TS.webp")

            try {
                sticker.createNewFile()
                saveAsWebp(bitMap, sticker)
                stickerClickListener.onStickerReady(sticker)

            } catch (e: IOException) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                Toast.makeText(cxt, cxt.getString(R.string.error_generating_sticker), Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    // Centers the bitmap on a square canvas and scales the result to 512x512.
    private fun toSquareBitmap(textStickerBitmap: Bitmap): Bitmap {
        var textStickerBitmap = textStickerBitmap
        val width = textStickerBitmap.width
        val height = textStickerBitmap.height
        // For example, a 300x100 bitmap gives a 300x300 canvas, with the bitmap drawn at (0, 100).
        val dimension = Math.max(height, width)
        val output = Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        canvas.drawBitmap(
            textStickerBitmap,
            ((dimension - width) / 2).toFloat(),
            ((dimension - height) / 2).toFloat(),
            null
        )
        // Scaling uses no filtering. The result is 512x512 whatever the input size.
        textStickerBitmap = Bitmap.createScaledBitmap(output, 512, 512, false)
        return textStickerBitmap
    }

    /**
     * Show a warning to the user with a Toast. It is shown only once, until a
     * sticker text is accepted again.
     *
     * @param warning Pass a message other than the default one.
     */
    private fun showLongTextWarning(warning: String = cxt.getString(R.string.text_sticker_text_too_long)) {
        if (!shownLongTextMessage) {
            shownLongTextMessage = true
            Toast.makeText(
                cxt,
                warning,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    fun increment() {
        attemptCount++
    }

    /**
     * Saves the bitmap as a webp file, lowering the quality in steps of 10
     * until the result is smaller than 100 KB.
     *
     * @param bmp  bitmap to save
     * @param file webp image file
     */
    @Throws(IOException::class)
    fun saveAsWebp(bmp: Bitmap, file: File) {
        // The use block closes the stream on both paths, including when encoding throws.
        FileOutputStream(file, false).use { out ->
            if (needsLibWebp()) {
                var quality = 100
                var size = bmp.byteCount
                val buffer = ByteBuffer.allocate(size)
                bmp.copyPixelsToBuffer(buffer)
                val rawRgba = buffer.array()
                // byteCount divided by height gives the row stride the encoder needs. A 512x512
                // ARGB_8888 bitmap has 1048576 bytes, so the stride is 2048.
                size /= bmp.height
                var newData: ByteArray
                // Encodes first at quality 100, then 90, 80 and so on, keeping the first result
                // under the limit.
                do {
                    newData = libwebp.WebPEncodeRGBA(rawRgba, bmp.width, bmp.height, size, quality.toFloat())
                    quality -= 10
                } while (newData.size / 1024 >= 100)

                val bos = BufferedOutputStream(out)
                bos.write(newData)
                bos.flush()
                bos.close()
            } else {
                var quality = 100
                var dataTmp: ByteArrayOutputStream
                // Same size loop, but using the platform WebP encoder with a fresh buffer on each
                // pass.
                do {
                    dataTmp = ByteArrayOutputStream()
                    bmp.compress(Bitmap.CompressFormat.WEBP, quality, dataTmp)
                    quality -= 10
                } while (dataTmp.toByteArray().size / 1024 >= 100)

                out.write(dataTmp.toByteArray())
            }
        }
    }

    fun hideSticker() {
        // Cleared even when the view is already GONE.
        stickerText = ""
        if (visibility != View.GONE) {
            // Set before animating so the listener knows the hide is still wanted.
            hiding = true
            // Shrinks to zero scale while moving to the hidden offsets over 250 ms.
            animate().translationY(hiddenOffsetY).translationX(hiddenOffsetX).scaleX(0f).scaleY(0f).setDuration(250)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // Skipped if showSticker reset hiding in the meantime.
                        if (hiding) visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        // A cancel sets GONE too, unless showSticker has taken the view back.
                        if (hiding) visibility = View.GONE
                    }

                    override fun onAnimationRepeat(animation: Animator) {}
                })
        }
    }

    fun showStickerText(composingText: String): Boolean {
        // Because of short-circuiting, text over 40 characters is never rendered. For example, 41
        // characters goes straight to the warning.
        if (composingText.length <= 40 && textStickerView.renderSticker(
                composingText,
                attemptCount
            )
        ) {
            stickerText = composingText
            // Re-arms the warning for the next rejected text.
            shownLongTextMessage = false
            return true
        } else {
            showLongTextWarning()
            return false
        }
    }

    fun showSticker(initialTranslationY: Float) {
        hiddenOffsetY = initialTranslationY

        val helpView = findViewById<LinearLayout>(ViewIds.stickerInstructions)
        // Hides the instructions and shows the sticker area on every call.
        helpView.visibility = View.GONE

        val stickerView = findViewById<ConstraintLayout>(ViewIds.stickerView)
        stickerView.visibility = View.VISIBLE

        // Animates only when the view is not visible or is still hiding. Clearing hiding first
        // keeps the hide listener from setting the view GONE afterwards.
        if (visibility != View.VISIBLE || hiding) {
            hiding = false
            visibility = View.VISIBLE

            // Starts from the hidden position at zero scale, so the view grows back to its resting
            // place.
            translationY = hiddenOffsetY
            translationX = hiddenOffsetX
            scaleX = 0f
            scaleY = 0f
            animate()
                .translationX(0f)
                .translationY(0f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(250)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setListener(null)
        }
        val settings = Settings.getInstance()
        // Runs on every call, whether or not the animation started.
        settings.setShowTextStickerNew(false)
    }
}
