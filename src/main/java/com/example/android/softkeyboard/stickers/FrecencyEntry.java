/*
 * Holds a use count and last-use time for one item and ranks items by a score that weights the
 * count by how recently it was used. Gson reads lastUsed under either lastUsed or last_used and
 * writes it as lastUsed.
 */
package com.example.android.softkeyboard.stickers;

import com.google.gson.annotations.SerializedName;

public class FrecencyEntry implements Comparable<FrecencyEntry> {
    @SerializedName(value = "lastUsed", alternate = {"last_used"})
    private long lastUsed;
    @SerializedName("frequency")
    private int frequency;

    public FrecencyEntry(int frequency, long lastUsed) {
        this.frequency = frequency;
        this.lastUsed = lastUsed;
    }

    @Override
    public int compareTo(FrecencyEntry frecencyEntry) {
        // Higher scores sort first, and on equal scores the more recently used entry comes first.
        // For example, 3 uses half an hour ago score 12 and rank above 10 uses two days ago, which
        // score 5.
        if (this.getScore() < frecencyEntry.getScore()) return 1;
        if (this.getScore() == frecencyEntry.getScore()) {
            if (this.lastUsed < frecencyEntry.lastUsed)
                return 1;
            else if (this.lastUsed == frecencyEntry.lastUsed)
                return 0;
        }
        return -1;
    }

    public int getFrequency() {
        return frequency;
    }

    public double getScore() {
        double score;
        // Age in whole seconds. The bands are one hour, one day, one week and 30 days, weighted 4,
        // 2, 0.5 and 0.25, and anything older scores 0. The score is recomputed from the clock on
        // each call, so rankings shift as time passes.
        long delta = (System.currentTimeMillis() - lastUsed) / 1000;
        if(delta < 3600)
            score = frequency * 4;
        else if(delta < 3600 * 24)
            score = frequency * 2;
        else if(delta < 3600 * 24 * 7)
            score = 0.5 * frequency;
        else if(delta < 3600 * 24 * 30)
            score = 0.25 * frequency;
        else
            score = 0;
        return score;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }
}
