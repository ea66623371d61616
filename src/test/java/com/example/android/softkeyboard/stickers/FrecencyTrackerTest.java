package com.example.android.softkeyboard.stickers;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The recents' order: use count weighted by age (x4 within the hour, x2 within the day, x0.5 within
 * the week, x0.25 within the month, nothing after), the more recent first on equal scores. */
@RunWith(RobolectricTestRunner.class)
public class FrecencyTrackerTest {
    private static final long HOUR = 3600_000L, DAY = 24 * HOUR;

    @Test
    public void recentsAreOrderedByAgeWeightedUse() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // Score is frequency times age weight: month 20 × 0.25 = 5, hour 1 × 4 = 4, day 2 × 2 = 4,
        // week 7 × 0.5 = 3.5, old 40 × 0 = 0.
        String json = "{"
                + "\"old\":{\"frequency\":40,\"last_used\":" + (now - 40 * DAY) + "},"      // 0
                + "\"week\":{\"frequency\":7,\"lastUsed\":" + (now - 3 * DAY) + "},"        // 3.5
                + "\"day\":{\"frequency\":2,\"lastUsed\":" + (now - 2 * HOUR) + "},"        // 4, older
                + "\"hour\":{\"frequency\":1,\"lastUsed\":" + (now - 60_000) + "},"         // 4, newer
                + "\"month\":{\"frequency\":20,\"lastUsed\":" + (now - 10 * DAY) + "}}";    // 5
        // Seeded under the preference names the tracker reads for the "emoji" prefix.
        context.getSharedPreferences("emoji_frecency", Context.MODE_PRIVATE).edit()
                .putString("emoji_frecency_json", json).commit();
        // A limit of 42 is above the five entries, so all are returned.
        FrecencyTracker tracker = new FrecencyTracker(context, "emoji", 42);
        assertEquals(Arrays.asList("month", "hour", "day", "week", "old"), tracker.getTopKeys());

        // week becomes 8 uses within the hour: 8 × 4 = 32, the top score.
        tracker.recordUsage("week");
        // A new tracker reads the saved usage; its limit of 3 caps the list.
        assertEquals("week", new FrecencyTracker(context, "emoji", 3).getTopKeys().get(0));
        assertEquals(3, new FrecencyTracker(context, "emoji", 3).getTopKeys().size());
    }
}
