/*
 * Shows a row of typing shortcuts that is inflated on its own and, on every setVisibility, moved
 * into a static container or into a MotionLayout-driven container. Which container it joins
 * depends on textStickerAllowed. Taps are logged, given haptic feedback and passed to
 * clickListener. clickListener is lateinit and must be assigned before any tap.
 * showTextStickerPreview switches between the sticker icon and its highlight.
 */
package com.example.android.softkeyboard.suggestionstrip.typing

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.android.inputmethod.latin.settings.Settings
import com.example.android.softkeyboard.Helpers.FirebaseEventLogger
import com.example.android.softkeyboard.R
import com.example.android.softkeyboard.ViewIds

import java.util.HashMap

class TypingShortcutsView(cxt: Context, attrs: AttributeSet): LinearLayout(cxt, attrs) {
	private val typingShortcuts: View
	private val textStickerIcon: ImageView
	private val textStickerHighlight: ImageView
	private val textStickerNew: View
	private val textStickerIconContainer: View
	private val clipboardTypingContainer: View
	/**
	 * Exactly one of the sticker icon and the highlight is visible after each assignment.
	 */
	var showTextStickerPreview: Boolean = false
	set(value) {
		field = value

		if (value) {
			textStickerIcon.isGone = true
			textStickerHighlight.isVisible = true
		} else {
			textStickerIcon.isVisible = true
			textStickerHighlight.isGone = true
		}
	}

	/**
	 * Read only in setVisibility, so a change applies at the next visibility change.
	 */
	var textStickerAllowed: Boolean = false

	lateinit var clickListener: TypingShortcutsListener
	private var viewCache: HashMap<Int, View?>? = null

	init {
		View.inflate(context, R.layout.typing_shortcuts_view, this)

		// Inflated without a parent so it can be attached to either container later; its children
		// are found through typingShortcuts because findCachedView only searches this view's own
		// tree.
		typingShortcuts = LayoutInflater.from(context).inflate(R.layout.typing_shortcuts, null, false)
		textStickerIcon = typingShortcuts.findViewById(R.id.ivTextSticker)
		textStickerHighlight = typingShortcuts.findViewById(R.id.ivTextStickerHighlight)
		textStickerNew = typingShortcuts.findViewById(R.id.vTextStickerNew)
		textStickerIconContainer = typingShortcuts.findViewById(R.id.clTextStickerIconContainer)
		clipboardTypingContainer = typingShortcuts.findViewById(R.id.clClipboardTypingContainer)

		val settings = Settings.getInstance()
		textStickerNew.isVisible = settings.showTextStickerNew

		textStickerIconContainer.setOnClickListener {
			FirebaseEventLogger.logEventWithCustomLog(context, "text_sticker_icon_clicked")
			clickListener.onTextStickerClicked()

			Settings.getInstance().generateAudioHapticFeedback(0, it)
			// The setting is checked again after the callback, so a callback that clears it hides
			// the new badge right away.
			if (!settings.showTextStickerNew) {
				textStickerNew.isGone = true
			}
		}

		clipboardTypingContainer.setOnClickListener {
			// Clipboard taps are ignored while the root MotionLayout is in csTypingShortcutStart,
			// the state in which a toggle tap is logged as an expand.
			if ((findCachedView(ViewIds.mlRoot) as MotionLayout).currentState == R.id.csTypingShortcutStart) return@setOnClickListener

			Settings.getInstance().generateAudioHapticFeedback(0, it)
			clickListener.onClipboardClicked()
		}

		(findCachedView(ViewIds.vToggleShortcuts) as ConstraintLayout).setOnTouchListener { v, event ->
			if (event.action == MotionEvent.ACTION_UP) {
				val mlShortcutsContainer = findCachedView(ViewIds.mlRoot) as MotionLayout
				// The state is read before onToggleShortcuts runs, so the event name reflects the
				// state before the toggle.
				if (mlShortcutsContainer.currentState == R.id.csTypingShortcutStart) {
					FirebaseEventLogger.logEvent(cxt, "typing_shortcut_expand")
				} else {
					FirebaseEventLogger.logEvent(cxt, "typing_shortcut_collapse")
				}
				clickListener.onToggleShortcuts()
			}
			// Returning false leaves the touch unconsumed, so normal click and touch handling of
			// the view still runs.
			false
		}
	}

	/**
	 * The row is detached from both containers first, because addView throws if a view already has
	 * a parent.
	 */
	override fun setVisibility(visibility: Int) {
		(findCachedView(ViewIds.llTypingShortcutsStatic) as LinearLayout).removeView(typingShortcuts)
		(findCachedView(ViewIds.llTypingShortcutsAnimated) as LinearLayout).removeView(typingShortcuts)
		if (visibility == VISIBLE) {
			if (textStickerAllowed) {
				(findCachedView(ViewIds.llTypingShortcutsAnimated) as LinearLayout).addView(typingShortcuts)
				(findCachedView(ViewIds.llTypingShortcutsStatic) as LinearLayout).isGone = true
				(findCachedView(ViewIds.mlRoot) as MotionLayout).isVisible = true
				textStickerIconContainer.isVisible = true
				(findCachedView(ViewIds.clToggleShortcuts) as ConstraintLayout).isVisible = true
			} else {
				(findCachedView(ViewIds.llTypingShortcutsStatic) as LinearLayout).addView(typingShortcuts)
				(findCachedView(ViewIds.llTypingShortcutsStatic) as LinearLayout).isVisible = true
				(findCachedView(ViewIds.mlRoot) as MotionLayout).isGone = true
				textStickerIconContainer.isGone = true
				(findCachedView(ViewIds.clToggleShortcuts) as ConstraintLayout).isGone = true
			}
		} else {
			(findCachedView(ViewIds.mlRoot) as MotionLayout).progress = 0F
		}
		// The container switch happens before the base call, so the view becomes visible with the
		// right layout already in place.
		super.setVisibility(visibility)
	}

	// Looks up a child view once and caches it by id.
	private fun findCachedView(id: Int): View? {
		if (viewCache == null) {
			viewCache = hashMapOf()
		}
		var view = viewCache?.get(id)
		// A missing view is cached as null and looked up again on every call.
		if (view == null) {
			view = findViewById<View>(id)
			viewCache?.set(id, view)
		}
		return view
	}
}
