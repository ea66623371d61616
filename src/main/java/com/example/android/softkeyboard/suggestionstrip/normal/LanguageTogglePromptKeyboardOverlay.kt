/*
 * Dims the keyboard area outside an excluded region with a translucent fill, and only while
 * highlightKey is set. Callers supply keyboardViewRect, excludeRegion and highlightKey, and onDraw
 * builds the outline from them each time it runs.
 */
package com.example.android.softkeyboard.suggestionstrip.normal

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Region
import android.util.AttributeSet
import android.view.View

import com.android.inputmethod.keyboard.Key
import com.example.android.softkeyboard.R

class LanguageTogglePromptKeyboardOverlay(cxt: Context, attrs: AttributeSet): View(cxt, attrs) {
	var highlightKey: Key? = null
	var verticalCorrection: Int = 0
	private var canvas: Canvas? = null
	private val paint = Paint().apply {
		color = Color.parseColor("#66000000")
	}
	private var boundaryRegion: Region = Region()
	var excludeRegion: Region = Region()
	var keyboardViewRect: Rect = Rect()

	init {
		context.resources.getDimension(R.dimen.language_toggle_overlay_corner_radius)
	}

	/**
	 * Draws only while a key is set; the dimmed fill follows the boundary region's outline: the
	 * keyboard view's rect but the exclude region.
	 */
	override fun onDraw(canvas: Canvas?) {
		super.onDraw(canvas)

		if (canvas == null) return
		this.canvas = canvas
		if (highlightKey != null) {
			// Calling set first discards the previous frame's result, so DIFFERENCE operations
			// from earlier draws do not pile up in the reused region.
			boundaryRegion.set(keyboardViewRect)
			boundaryRegion.op(excludeRegion, Region.Op.DIFFERENCE)
			canvas.drawPath(boundaryRegion.boundaryPath, paint)
		}
	}
}
