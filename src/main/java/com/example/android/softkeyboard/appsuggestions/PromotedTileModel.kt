/*
 * Promoted-tile settings read by Gson: lists of app names and a campaign name, with getters that
 * hand back empty lists in place of null lists, and "default" in place of a null or empty campaign
 * name.
 */
package com.example.android.softkeyboard.appsuggestions

import com.google.gson.annotations.SerializedName

data class PromotedTileModel(
    @SerializedName("show_in_apps")
    private val mShowInApps: ArrayList<String> = arrayListOf(),
    @SerializedName("campaign_name")
    private val mCampaignName: String = "default",
    @SerializedName("installed_apps")
    private val mInstalledApps: ArrayList<String> = arrayListOf()
) {
    // Gson may leave fields null despite the declared types
    fun getInstalledApps(): ArrayList<String> = mInstalledApps ?: arrayListOf()

    fun getShowInApps(): ArrayList<String> = mShowInApps ?: arrayListOf()

    /**
     * Both null and "" give "default", so callers always get a non-empty name.
     */
    fun getCampaignName(): String {
        mCampaignName?.let {
            return if (it.isEmpty()) {
                "default"
            } else {
                mCampaignName!!
            }
        }
        return "default"
    }

}
