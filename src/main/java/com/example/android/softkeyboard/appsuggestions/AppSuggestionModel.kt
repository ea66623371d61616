/*
 * Holds one promoted suggestion as Gson reads it from JSON: each private field comes from the key
 * named in its SerializedName annotation and stays null when that key is absent. The getters for
 * name, image URL, click URL and the two app lists turn null into an empty string or an empty
 * list. The tracking, preferred, impression and color getters pass null through, so callers test
 * them. isValid decides whether a parsed entry may be shown, and equals, hashCode and toString all
 * cover the same nine fields.
 */
package com.example.android.softkeyboard.appsuggestions

import com.google.gson.annotations.SerializedName

class AppSuggestionModel {
    /**
     * Gson writes these vals by reflection, so the null initializers only survive for keys missing
     * from the JSON.
     */
    @SerializedName("brand")
    private val name: String? = null

    @SerializedName("iurl")
    private val imageUrl: String? = null

    @SerializedName("rurl")
    private val clickUrl: String? = null

    @SerializedName("impurl")
    private val impressionUrl: String? = null

    @SerializedName("dk_clickurl")
    private val clickTrackingUrl: String? = null

    @SerializedName("dk_launch_app_url")
    private val preferredUrl: String? = null

    /**
     * Package names tried in order when opening preferredUrl; a missing list becomes empty, so no
     * app is tried.
     */
    @SerializedName("dk_launch_app")
    private val preferredUrlApps : ArrayList<String>? = null

    /**
     * Package names tried in order when opening clickUrl before falling back to a general URL
     * open.
     */
    @SerializedName("dk_rurl_app")
    private val clickUrlApps : ArrayList<String>? = null

    @SerializedName("dk_bg_color")
    private val backgroundColor : String? = null

    fun getImageUrl():String{
        return imageUrl ?: ""
    }

    fun getClickTrackingUrl(): String? {
        return clickTrackingUrl
    }

    fun getClickUrl(): String {
        return clickUrl ?: ""
    }

    fun getPreferredUrl(): String? {
        return preferredUrl
    }

    fun getClickUrlApps(): ArrayList<String> {
        return clickUrlApps ?: arrayListOf()
    }

    fun getPreferredUrlApps(): ArrayList<String>{
        return preferredUrlApps ?: arrayListOf()
    }

    fun getBackgroundColor(): String? {
        return backgroundColor
    }

    fun getImpressionUrl(): String? {
        return impressionUrl
    }

    /**
     * A null URL counts as empty here through the getters, so an entry with iurl but no rurl is
     * invalid.
     */
    val isValid: Boolean get() {
        //Name is optional - the image and click URLs must not be empty
        if (this.getImageUrl().isEmpty()) {
            return false
        }
        return !(this.getClickUrl().isEmpty())
    }

    fun getName():String{
        return name ?: ""
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is AppSuggestionModel) return false

        return (name == other.name &&
                imageUrl == other.imageUrl &&
                clickUrl == other.clickUrl &&
                impressionUrl == other.impressionUrl &&
                clickTrackingUrl == other.clickTrackingUrl &&
                preferredUrl == other.preferredUrl &&
                preferredUrlApps == other.preferredUrlApps &&
                clickUrlApps == other.clickUrlApps &&
                backgroundColor == other.backgroundColor
                )
    }

    /**
     * Combines the same fields as equals, in the same order, with each null counted as 0, so
     * models that are equal also hash alike.
     */
    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + (clickUrl?.hashCode() ?: 0)
        result = 31 * result + (impressionUrl?.hashCode() ?: 0)
        result = 31 * result + (clickTrackingUrl?.hashCode() ?: 0)
        result = 31 * result + (preferredUrl?.hashCode() ?: 0)
        result = 31 * result + (preferredUrlApps?.hashCode() ?: 0)
        result = 31 * result + (clickUrlApps?.hashCode() ?: 0)
        result = 31 * result + (backgroundColor?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AppSuggestionModel(mName=$name," +
                " mImageUrl=$imageUrl, mClickUrl=$clickUrl, " +
                "impressionUrl=$impressionUrl, " +
                "clickTrackingUrl=$clickTrackingUrl, " +
                "preferredUrl=$preferredUrl," +
                " mPreferredUrlApps=$preferredUrlApps, " +
                "mClickUrlApps=$clickUrlApps, " +
                "backgroundColor=$backgroundColor)"
    }
}
