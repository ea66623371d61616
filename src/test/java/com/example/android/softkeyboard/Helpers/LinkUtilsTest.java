/*
 * Checks that replaceTrackingPlaceholders fills a link's placeholders with a generated click id
 * and the stored advertising id.
 */
package com.example.android.softkeyboard.Helpers;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.android.inputmethod.latin.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The placeholders of the links the promotions open. */
@RunWith(RobolectricTestRunner.class)
public class LinkUtilsTest {
    @Test
    public void placeholdersTakeANewClickIdAndTheAdvertisingId() {
        Settings.getInstance().setGoogleAdvertisingId("ad-id-1");
        String link = "https://shop.example/go?click={CLICK_ID}&id={GOOGLE_ID}&again={CLICK_ID}";
        String first = LinkUtils.replaceTrackingPlaceholders(RuntimeEnvironment.getApplication(), link);
        // The regex requires twelve digits from 1 to 9, and the backreference \1 requires both
        // CLICK_ID placeholders to get the same id in one call; the next assertion requires a new
        // id on each call.
        assertTrue(first, first.matches("https://shop.example/go\\?click=([1-9]{12})&id=ad-id-1&again=\\1"));
        assertNotEquals(first, LinkUtils.replaceTrackingPlaceholders(RuntimeEnvironment.getApplication(), link));
    }
}
