/*
 * Renders text as a 512-pixel square sticker bitmap and shows it in the layout's image view.
 * renderSticker drives the work: wrapText splits the text into lines with per-line font sizes,
 * shrinkToFit lowers the largest sizes until the block fits vertically, and drawLine paints each
 * line with layered stroke and fill passes in the chosen color combo. All measuring shares
 * measuringPaint, whose size each helper resets through applyTextSize before measuring, so results
 * depend only on the size argument.
 */
package com.example.android.softkeyboard.stickers.textsticker

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Spanned
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.emoji.text.EmojiCompat
import androidx.emoji.text.EmojiSpan
import com.example.android.softkeyboard.R
import com.example.android.softkeyboard.ViewIds
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.math.ceil

class TextStickerCanvas(context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs) {
    lateinit var bitmap: Bitmap
    private val typeface: Typeface
    private val colorCombos: ArrayList<ColorComboModel>
    private val canvasSize = 512
    private val textWidth: Int
    private val strokeScale: Float
    private val textSize = 250f
    private val minTextSize = 80f
    /**
     * Set by renderSticker and wrapped modulo the combo count, so with five combos index 7 uses
     * the third.
     */
    var colorIndex = 0
    val measuringPaint: Paint
    private val strokePaint: Paint
    private val fillPaint: Paint
    private val accentPaint: Paint


    /**
     * Greedily packs space-separated words into lines; a word that cannot join the current line
     * starts new lines, broken by character if wider than textWidth. Each line then gets its
     * fitted size, clamped up to minTextSize, before shrinkToFit.
     */
    private fun wrapText(standardized: String): ArrayList<StickerTextModel> {
        var multilinestring = arrayListOf("")
        var i = 0
        for (word in standardized.split(" ")) {
            val extendedLine = "${multilinestring[i]} $word".trim()
            val fittedSize = fitTextSize(extendedLine)
            //If adding current word neither overflows(too wide) nor drops the fontsize to the minimum, keep it in the current line
            if (measureTextWidth(extendedLine, minTextSize) <= textWidth && fittedSize > minTextSize) {
                multilinestring[i] = extendedLine
                continue
            }
            //Otherwise add current word inside the next line
            multilinestring.addAll(splitLines(word, minTextSize))
            i = multilinestring.lastIndex
        }

        //If there are no words somehow in a line
        multilinestring = multilinestring.filter { line ->
            line.isNotEmpty()
        } as ArrayList<String>

        val lines = ArrayList<StickerTextModel>(multilinestring.size)
        multilinestring.map { line ->
            val intendedFontSize = fitTextSize(line)
            val fontSize = if (intendedFontSize >= minTextSize) intendedFontSize else minTextSize
            lines.add(StickerTextModel(line, fontSize))
        }
        return shrinkToFit(lines)
    }

    //Splits line irrespecting fullwordness
    private fun splitLines(word: String, textSize: Float): List<String> {
        val lines = ArrayList<String>()
        var line = word
        var charactersMeasured: Int
        applyTextSize(measuringPaint, textSize)
        while (line.isNotEmpty()) {
            // breakText counts the leading characters that fit within textWidth at the current
            // paint size; each fitting prefix becomes one line.
            charactersMeasured =
                measuringPaint.breakText(line, true, textWidth.toFloat(), null)
            if (line.length <= charactersMeasured) {
                charactersMeasured = line.length
            }
            lines.add(line.substring(0, charactersMeasured))
            line = line.substring(charactersMeasured)
        }
        return lines
    }

    /**
     * Adds three stroke widths to the glyph bounds so the outline layers, drawn up to two stroke
     * widths above the baseline, stay within the line's slot.
     */
    private fun measureLineHeight(line: String, fontSize: Float): Int {
        return measureTextBounds(line, fontSize).height() + (3 * strokeWidthFor(fontSize)).toInt()
    }

    private val currentColorCombo: ColorComboModel
        get() = colorCombos[colorIndex % colorCombos.size]

    private val lineMarginVertical: Int
        get() = dpToPx(resources.getInteger(R.integer.stkPadding))

    /**
     * Recursively takes 15 off the largest font size, never below minTextSize, until total height
     * plus 70 is within 512 or every line is at the minimum; sizes 250 and 120 that are too tall
     * become 235 and 120, then the check repeats.
     */
    private fun shrinkToFit(lines: ArrayList<StickerTextModel>): ArrayList<StickerTextModel> {
        val boundaryOffset = 70

        return if (measureTotalHeight(lines) + boundaryOffset > canvasSize) {
            if (lines.none { it.fontSize > minTextSize }) return lines

            val largestLine = lines.maxByOrNull { it.fontSize }
            if (largestLine != null) {
                val index = lines.indexOf(largestLine)
                val fontSize = largestLine.fontSize - 15
                lines[index] = StickerTextModel(
                    largestLine.text, if (fontSize >= minTextSize) fontSize else minTextSize
                )
            }

            shrinkToFit(lines)
        } else {
            lines
        }
    }

    init {
        inflate(context, R.layout.text_sticker_canvas, this)

        // getIdentifier returns 0 when no font resource has that name, which selects the default
        // bold typeface; a lookup that still fails is reported to Crashlytics before the same
        // fallback.
        val fontId = context.resources.getIdentifier(
            "text_sticker_font", "font", context.packageName
        )
        typeface = if (fontId != 0) {
            try {
                Typeface.create(
                    ResourcesCompat.getFont(context, fontId), Typeface.BOLD
                )
            } catch (e: Resources.NotFoundException) {
                FirebaseCrashlytics.getInstance().recordException(e)
                Typeface.defaultFromStyle(Typeface.BOLD)
            }
        } else {
            Typeface.defaultFromStyle(Typeface.BOLD)
        }


        colorCombos = arrayListOf(
            ColorComboModel("#ffffff", "#5f8c6b", "#333333"),
            ColorComboModel("#ffffff", "#8E5969", "#333333"),
            ColorComboModel("#ffffff", "#326A8C", "#333333"),
            ColorComboModel("#ffffff", "#AE655E", "#333333"),
            ColorComboModel("#ffffff", "#343F55", "#333333"),
        )


        // Usable line width is the canvas size less the stkMinPadding resource; every fit and wrap
        // test compares against it.
        textWidth = canvasSize - resources.getInteger(R.integer.stkMinPadding)
        strokeScale = resources.getInteger(R.integer.stkStrokeScale).toFloat()

        measuringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.textAlign = Paint.Align.CENTER
            this.style = Paint.Style.STROKE
            this.typeface = this@TextStickerCanvas.typeface
        }

        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.textAlign = Paint.Align.CENTER
            this.typeface = this@TextStickerCanvas.typeface
            this.style = Paint.Style.STROKE
            applyTextSize(this, this@TextStickerCanvas.textSize)
        }

        fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.textAlign = Paint.Align.CENTER
            this.typeface = this@TextStickerCanvas.typeface
            this.style = Paint.Style.FILL
            applyTextSize(this, this@TextStickerCanvas.textSize)
        }

        accentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.textAlign = Paint.Align.CENTER
            this.typeface = this@TextStickerCanvas.typeface
            this.style = Paint.Style.FILL
            applyTextSize(this, this@TextStickerCanvas.textSize)
        }
    }

    private fun measureTotalHeight(processedLines: ArrayList<StickerTextModel>): Int {
        val heights = processedLines.map { line ->
            measureLineHeight(line.text, line.fontSize)
        }
        // Sums the line heights and one margin between each adjacent pair: heights 100, 90 and 90
        // give 280 plus two margins.
        return heights.reduce { acc, i -> acc + i } + lineMarginVertical * (processedLines.size - 1)
    }

    private fun measureTextBounds(text: String, textSize: Float): Rect {
        applyTextSize(measuringPaint, textSize)

        val bounds = Rect()
        measuringPaint.getTextBounds(text, 0, text.length, bounds)
        return bounds
    }

    private fun measureTextWidth(text: String, textSize: Float): Int {
        applyTextSize(measuringPaint, textSize)

        return ceil(measuringPaint.measureText(text)).toInt()
    }

    /**
     * Steps down by 5 from 250 until the line fits textWidth; a line about 1.2 times too wide at
     * 250 ends near 205.
     */
    private fun fitTextSize(line: String): Float {
        var currentFontSize = textSize
        while (measureTextWidth(line, currentFontSize) > textWidth) {
            currentFontSize -= 5
        }
        return if (currentFontSize > textSize) textSize else currentFontSize
    }

    /**
     * Draws one line whose slot ends at dy; the outline layers go down first so the final fill is
     * painted on top of them.
     */
    private fun drawLine(canvas: Canvas, line: String, dy: Float, textSize: Float) {
        val emojiCompat = EmojiCompat.get()
        // Lines made up only of emojis are drawn without the outline layers
        var drawOutline = true
        if (emojiCompat.loadState == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            val emojis = EmojiCompat.get().process(line)
            if (emojis is Spanned) {
                // Marks where the run of emoji spans starting at index 0 ends; a gap stops the
                // scan, and reaching the line's end marks the line as emoji-only.
                var latestEmojifiedIndex = 0

                val spans = emojis.getSpans(0, emojis.length, EmojiSpan::class.java)
                for (i in spans.indices) {
                    //If span of current emoji starts not from where we ended from the previous, stop
                    if (emojis.getSpanStart(spans[i]) != latestEmojifiedIndex) break
                    latestEmojifiedIndex = emojis.getSpanEnd(spans[i])
                    if (latestEmojifiedIndex == line.length) drawOutline = false
                }
            }
        }

        applyTextSize(measuringPaint, textSize)

        val baseline = dy + (measuringPaint.fontMetrics.bottom + measuringPaint.fontMetrics.top) / 2
        val dx = canvasSize / 2f - measureTextBounds(line, textSize).left

        // Layer order: shadow stroke raised by two stroke widths, then shadow stroke and the
        // combo's textColor fill raised by one; the combo's strokeColor fill below is drawn last,
        // raised by two.
        if (drawOutline) {
            val doubleStrokeOffset = strokeWidthFor(textSize) * 2
            applyTextSize(strokePaint, textSize)
            strokePaint.color = Color.parseColor(currentColorCombo.shadowColor)
            canvas.drawText(line, dx, baseline - doubleStrokeOffset, strokePaint)

            val strokeOffset = strokeWidthFor(textSize)
            applyTextSize(strokePaint, textSize)
            strokePaint.color = Color.parseColor(currentColorCombo.shadowColor)
            canvas.drawText(line, dx, baseline - strokeOffset, strokePaint)

            applyTextSize(accentPaint, textSize)
            accentPaint.color = Color.parseColor(currentColorCombo.textColor)
            canvas.drawText(line, dx, baseline - strokeOffset, accentPaint)
        }

        val fillOffset = 2 * strokeWidthFor(textSize)
        applyTextSize(fillPaint, textSize)
        fillPaint.color = Color.parseColor(currentColorCombo.strokeColor)
        canvas.drawText(line, dx, baseline - fillOffset, fillPaint)
    }

    /**
     * Returns false for more than four lines or a block at least 512 high; bitmap is already a
     * fresh blank one by then, while the image view keeps its old image.
     */
    fun renderSticker(composingText: String, colorIndex: Int): Boolean {
        this.colorIndex = colorIndex

        bitmap = Bitmap.createBitmap(canvasSize, canvasSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val lines = wrapText(composingText.trim())
        if (lines.size > 4 || measureTotalHeight(lines) >= canvasSize) return false

        // Get top of first line (y-axis) to center all text vertically
        val height = measureTotalHeight(lines)
        // Top of the block, so a 300-pixel block starts at 256 - 150 = 106.
        val yPos = canvasSize / 2 - height / 2
        var linesAccumulatedHeight = 0f
        val lineMarginVertical = lineMarginVertical

        lines.withIndex().map { (i, line) ->
            val textHeight = measureLineHeight(line.text, line.fontSize)
            // After each step the total is the bottom of the current line; the first line adds no
            // margin.
            linesAccumulatedHeight += if (i == 0) textHeight else textHeight + lineMarginVertical
            drawLine(canvas, line.text.trim(), yPos + linesAccumulatedHeight, line.fontSize)
        }

        val image = findViewById<AppCompatImageView>(ViewIds.ivTextSticker)
        image.setImageBitmap(bitmap)

        return true
    }

    /**
     * Stroke width is textSize over the stkStrokeScale resource, the same ratio strokeWidthFor
     * returns, so outlines and draw offsets scale together.
     */
    fun applyTextSize(paint: Paint, textSize: Float) {
        paint.textSize = textSize
        paint.strokeWidth = textSize / this@TextStickerCanvas.strokeScale

    }

    fun strokeWidthFor(fontSize: Float) = fontSize / this.strokeScale

}
