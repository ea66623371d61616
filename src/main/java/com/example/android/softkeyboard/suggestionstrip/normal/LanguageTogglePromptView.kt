/*
 * Shows two tappable icons with labels and reports which one was tapped to a listener: true for
 * the native icon, false for the English icon. Colors and backgrounds come from the keyboard theme
 * at construction. setButton restyles both icons and labels for the chosen side. Visibility
 * requests are overridden by a remote config flag. The listener must be set before the first tap,
 * because the click handlers dereference it with !!.
 */
package com.example.android.softkeyboard.suggestionstrip.normal

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.isVisible

import com.example.android.softkeyboard.R
import com.example.android.softkeyboard.Styleables
import com.example.android.softkeyboard.ViewIds
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import java.util.HashMap

@SuppressLint("CustomViewStyleable")
class LanguageTogglePromptView(cxt: Context, attrs: AttributeSet) : LinearLayout(cxt, attrs) {
	/**
	 * onLanguageSelected receives true from the native icon and false from the English icon.
	 */
	interface LanguageToggleListener {
		fun onLanguageSelected(native: Boolean)
	}

	var listener: LanguageToggleListener? = null

	private val selectedTextColor: Int
	private val unselectedTextColor: Int
	private val nativeUnselectedBackground: Drawable
	private val nativeSelectedBackground: Drawable
	private val englishSelectedBackground: Drawable
	private val englishUnselectedBackground: Drawable
	/**
	 * Created on the first lookup and keyed by view id.
	 */
	private var viewCache: HashMap<Int, View?>? = null

	init {
		View.inflate(context, R.layout.language_toggle_prompt, this)

		// Falls back to the keyboardStyle theme attribute and the Keyboard style for values that
		// attrs does not set.
		val keyArray = cxt.obtainStyledAttributes(attrs, Styleables.Keyboard_Key,
			R.attr.keyboardStyle, R.style.Keyboard)

		val mainArray = cxt.obtainStyledAttributes(attrs, Styleables.MainKeyboardView,
			R.attr.mainKeyboardViewStyle, R.style.MainKeyboardView)

		// Values are read by position in the Styleables arrays, so these indices must match those
		// arrays' order; a missing color yields 0.
		selectedTextColor = keyArray.getColor(26, 0)
		unselectedTextColor = keyArray.getColor(11, 0)

		// The !! makes construction throw if the theme leaves any of these four drawables unset.
		nativeUnselectedBackground = mainArray.getDrawable(52)!!
		nativeSelectedBackground = mainArray.getDrawable(53)!!
		englishSelectedBackground = mainArray.getDrawable(54)!!
		englishUnselectedBackground = mainArray.getDrawable(55)!!

		// Both arrays are recycled only after every read, since a recycled TypedArray can no
		// longer be read.
		keyArray.recycle()
		mainArray.recycle()

		(findCachedView(ViewIds.ivNative) as ImageView).setOnClickListener { listener!!.onLanguageSelected(true) }
		(findCachedView(ViewIds.ivEnglish) as ImageView).setOnClickListener { listener!!.onLanguageSelected(false) }

		(findCachedView(ViewIds.tvNative) as TextView).setTextColor(selectedTextColor)
		(findCachedView(ViewIds.tvEnglish) as TextView).setTextColor(selectedTextColor)
	}

	/**
	 * For true, both icons get their *Selected drawables and the native label becomes bold in the
	 * selected color; for false, both get their *Unselected drawables and the English label is
	 * emphasised.
	 */
	fun setButton(isNative: Boolean) {
		if (isNative) {
			(findCachedView(ViewIds.ivNative) as ImageView).background = nativeSelectedBackground
			(findCachedView(ViewIds.ivEnglish) as ImageView).background = englishSelectedBackground
			(findCachedView(ViewIds.tvNative) as TextView).setTypeface(null, Typeface.BOLD)
			(findCachedView(ViewIds.tvEnglish) as TextView).setTypeface(null, Typeface.NORMAL)
			(findCachedView(ViewIds.tvEnglish) as TextView).setTextColor(unselectedTextColor)
			(findCachedView(ViewIds.tvNative) as TextView).setTextColor(selectedTextColor)
		} else {
			(findCachedView(ViewIds.ivNative) as ImageView).background = nativeUnselectedBackground
			(findCachedView(ViewIds.ivEnglish) as ImageView).background = englishUnselectedBackground
			(findCachedView(ViewIds.tvEnglish) as TextView).setTypeface(null, Typeface.BOLD)
			(findCachedView(ViewIds.tvNative) as TextView).setTypeface(null, Typeface.NORMAL)
			(findCachedView(ViewIds.tvEnglish) as TextView).setTextColor(selectedTextColor)
			(findCachedView(ViewIds.tvNative) as TextView).setTextColor(unselectedTextColor)
		}
	}

	fun setExtraPaddingRequired(isRequired: Boolean) {
		// Throws if the inflated layout has no view with this id.
		findCachedView(ViewIds.vMicIconPadding)!!.isVisible = isRequired
	}

	// The prompt stays hidden unless it is enabled through remote config.
	override fun setVisibility(visibility: Int) {
		// The flag is read on every call, so a flag change takes effect at the next visibility
		// change.
		val promptEnabled =
			FirebaseRemoteConfig.getInstance().getBoolean("enable_top_view_lang_switch_prompt")

		// For example, a request for VISIBLE while the flag is false becomes GONE; any request
		// still becomes GONE while the flag is false.
		val finalVisibility = if (promptEnabled) {
			visibility
		} else {
			GONE
		}
		super.setVisibility(finalVisibility)
	}

	// Looks up a child view once and caches it by id.
	private fun findCachedView(id: Int): View? {
		if (viewCache == null) {
			viewCache = hashMapOf()
		}
		var view = viewCache?.get(id)
		// A null lookup result is stored, but get then returns null, so that id is searched again
		// on the next call.
		if (view == null) {
			view = findViewById<View>(id)
			viewCache?.set(id, view)
		}
		return view
	}
}
