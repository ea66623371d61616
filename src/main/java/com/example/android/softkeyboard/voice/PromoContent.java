/*
 * Holds a share text and a button label that Gson maps from the JSON keys share_text and
 * button_text.
 */
package com.example.android.softkeyboard.voice;

import com.google.gson.annotations.SerializedName;

public class PromoContent {
    @SerializedName("share_text")
    public String shareText;

    @SerializedName("button_text")
    public String buttonText;
}
