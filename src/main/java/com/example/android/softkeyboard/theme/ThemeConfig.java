/*
 * Holds one keyboard theme entry, which is either a named theme or a photo theme with insets and
 * opacity. The tag constructor builds a named theme. The six-argument constructor builds an
 * unnamed photo theme, and the image constructor reuses it but marks the theme as named. The photo
 * and named flags then choose which string the name getters build, and setPhoto can switch that
 * branch later.
 */
package com.example.android.softkeyboard.theme;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Theme entry that serves either as a named theme or as a photo theme; photo and named together
 * decide which name the getters return.
 */
public class ThemeConfig implements Serializable {
    @Expose
    @SerializedName("theme_id")
    public String themeId;
    /**
     * -1 means no image; only the tag and image constructors store a real value.
     */
    private int imageResId = -1;
    private boolean light = false;
    private boolean photo = false;
    private boolean named = false;
    private List<String> tags = null;

    public boolean selected = false;

    public ThemeConfig(String id, List<String> tags, int imageResId, boolean light) {
        this.themeId = id;
        this.tags = tags;
        this.imageResId = imageResId;
        this.light = light;

        this.photo = false;
        this.named = true;

        this.opacity = 0.0f;
    }

    private boolean containsTag(String tag) {
        return tags != null && tags.contains(tag);
    }

    public String getBorderedId() {
        return themeId + "-bordered";
    }

    public String getDisplayName() {
        // substring(0, 1) needs at least one character, so an empty id returns early, while "dark"
        // becomes "Dark".
        if (photo || themeId.isEmpty()) {
            return "";
        }

        return themeId.substring(0, 1).toUpperCase() + themeId.substring(1);
    }

    public String getThemeName(boolean bordered) {
        if (photo) {
            // Every photo theme maps to the same transparent-dark pair, whatever its themeId.
            return bordered ? "transparent-dark-bordered" : "transparent-dark";
        }

        return bordered ? getBorderedId() : themeId;
    }

    public String getThemeId() {
        return themeId;
    }

    public int getImageResId() {
        return imageResId;
    }

    public String getPhotoThemeName(boolean bordered) {

        if (photo) {
            // A named photo "ocean" with bordered true gives "photo-ocean-bordered", and an
            // unnamed photo with bordered false gives "photo-custom".
            String name = named ? themeId : "custom";
            return "photo-" + (bordered ? name + "-bordered" : name);
        }

        return bordered ? getBorderedId() : themeId;
    }

    public boolean isLight() {
        return light;
    }

    public boolean matchesId(String themeId) {
        // The photo constructor leaves tags null, so those themes match only on an exact id.
        return this.themeId.equals(themeId) || containsTag(themeId);
    }

    public boolean isPhoto() {
        return photo;
    }

    public boolean isNamed() {
        return named;
    }

    // Photo theme with the given insets and opacity
    public ThemeConfig(String id, int left, int top, int right, int bottom, float opacity) {
        this.themeId = id;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.opacity = opacity;

        this.tags = null;
        this.imageResId = -1;
        this.light = false;
        this.photo = true;
        this.named = false;
    }


    public ThemeConfig(int imageResId, String id) {
        // The image id's string is only a provisional id; it is replaced by id after the photo
        // constructor runs.
        this(imageResId+"", 0, 0, 0, 0, 0.5f);
        // This keeps the delegated photo true, zero insets and 0.5 opacity, but overrides named,
        // the image id and themeId.
        this.named = true;
        this.imageResId = imageResId;
        this.themeId = id;
    }

    public void setPhoto(boolean photo) {
        this.photo = photo;
    }

    /**
     * The four insets are set only by the photo constructor and stay 0 otherwise.
     */
    @Expose
    @SerializedName("left")
    public int left;
    @Expose
    @SerializedName("right")
    public int right;
    @Expose
    @SerializedName("top")
    public int top;
    @Expose
    @SerializedName("bottom")
    public int bottom;
    @Expose
    @SerializedName("opacity")
    public float opacity = 0.0f;
}
