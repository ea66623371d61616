/*
 * Holds one affiliate entry as Gson reads it from JSON, mapping keys such as "button_text" onto
 * Kotlin property names, with no logic of its own.
 */
package com.example.android.softkeyboard.afflliate

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Gson sets fields by reflection, so a key missing from the JSON can leave a non-null String or
 * list property null despite its Kotlin type.
 */
data class AffiliateLinkItem(
	@SerializedName("id")
    val affiliateId: String,
	@SerializedName("keywords")
	val keywords: ArrayList<ArrayList<String>>,
	@SerializedName("text")
    val text: String,
	@SerializedName("button_text")
    val buttonText: String,
	@SerializedName("url")
	val affiliateUrl: String,
	@SerializedName("apps")
	val apps:ArrayList<String>,
	@SerializedName("webview_title")
	val webViewTitle:String,
	@SerializedName("open_in_custom_tab")
	val openInCustomTab:Boolean,
	@SerializedName("open_in_browser")
	val openInBrowser:Boolean,
	@SerializedName("hide_online")
	val hideOnline:Boolean
)
