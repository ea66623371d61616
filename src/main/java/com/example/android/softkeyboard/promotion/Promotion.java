package com.example.android.softkeyboard.promotion;

import android.content.pm.PackageManager;
import android.view.inputmethod.EditorInfo;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One item of the Remote Config list "promoted_items": what it shows on the strip, what a tap opens
 * and the rules of where and to whom it shows. Times are epoch milliseconds; 0 leaves a bound open.
 */
public class Promotion {
    @SerializedName("tracking_id") private String trackingId;
    @SerializedName("url") private String url;
    @SerializedName("custom_tab") private boolean customTab;
    @SerializedName("package_name") private String packageName;
    @SerializedName("referrer") private String referrer;
    @SerializedName("activity_name") private String activityName;
    @SerializedName("animation_url") private String animationUrl;
    @SerializedName("logo_url") private String logoUrl;
    @SerializedName("icon_loop") private boolean iconLoop;
    @SerializedName("min_version") private int minVersion;
    /**
     * Gson keeps this initializer when the JSON has no max_version, so the upper bound stays open.
     * A missing min_version reads as 0.
     */
    @SerializedName("max_version") private int maxVersion = Integer.MAX_VALUE;
    @SerializedName("show_to_premium_users") private boolean showToPremiumUsers;
    @SerializedName("start_time") private long startTime;
    @SerializedName("end_time") private long endTime;
    /** Editors (app packages) it shows in; empty for all. */
    @SerializedName("show_in_apps") private List<String> apps;
    /** Apps that must all be installed. */
    @SerializedName("installed_apps") private List<String> installedApps;
    /** Apps any of which, installed, hides it. */
    @SerializedName("blocking_apps") private List<String> blockedByApps;

    public String getTrackingId() { return trackingId; }
    public String getUrl() { return url; }
    public boolean isCustomTab() { return customTab; }
    public String getPackageName() { return packageName; }
    public boolean hasPackageName() { return packageName != null && !packageName.isEmpty(); }
    public String getReferrer() { return referrer; }
    public String getActivityName() { return activityName; }
    public boolean hasActivityName() { return activityName != null && !activityName.isEmpty(); }
    public String getAnimationUrl() { return animationUrl; }
    public String getLogoUrl() { return logoUrl; }
    public boolean isIconLoop() { return iconLoop; }
    public int getMinVersion() { return minVersion; }
    public int getMaxVersion() { return maxVersion; }
    public boolean isShowToPremiumUsers() { return showToPremiumUsers; }

    /**
     * Both bounds are inclusive. For example, with startTime 1000 and endTime 2000, the item shows
     * at now = 1000 and at now = 2000.
     */
    public boolean isValid() {
        long now = System.currentTimeMillis();
        return (startTime == 0 || now >= startTime) && (endTime == 0 || now <= endTime);
    }

    /**
     * When apps is not empty, a null editorInfo never matches.
     */
    public boolean matchesEditor(EditorInfo editorInfo) {
        return apps == null || apps.isEmpty()
                || (editorInfo != null && apps.contains(editorInfo.packageName));
    }

    /**
     * A missing or empty list always matches. The first package not installed fails the check.
     */
    public boolean matchesInstalled(PackageManager packageManager) {
        if (installedApps != null) {
            for (String app : installedApps) {
                if (!PromotedItemManager.isPackageInstalled(app, packageManager)) return false;
            }
        }
        return true;
    }

    /**
     * A missing or empty list never blocks. The first installed app blocks without checking the
     * rest.
     */
    public boolean isBlockedByInstalled(PackageManager packageManager) {
        if (blockedByApps != null) {
            for (String app : blockedByApps) {
                if (PromotedItemManager.isPackageInstalled(app, packageManager)) return true;
            }
        }
        return false;
    }

    /** The whole item, so that a dismissal is kept for exactly this item. */
    @Override
    public String toString() {
        // Gson writes every field, so any changed field, even a time, gives a new string that no
        // longer matches a stored dismissal.
        return new Gson().toJson(this);
    }
}
