/*
 * Drives HomeActivity under Robolectric and checks that its tabs, and the cards and preferences on
 * them, start the expected activities. home builds the activity, sets it up and idles the main
 * looper. opened takes the next intent that a given activity started, asserts its target class and
 * builds that activity from the intent, so one screen's click can lead on to the next. settingsTab
 * moves the pager to the Settings tab and finds its preference fragment.
 */
package com.example.android.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.viewpager.widget.ViewPager;

import com.example.android.softkeyboard.Activities.EasyConfig;
import com.example.android.softkeyboard.Activities.HomeActivity;
import com.example.android.softkeyboard.Activities.KeyboardExplainerActivity;
import com.example.android.softkeyboard.Activities.KeyboardHeightActivity;
import com.example.android.softkeyboard.Activities.PremiumfeaturesActivity;
import com.example.android.softkeyboard.Activities.ThemeSelect;
import com.example.android.softkeyboard.Activities.VoiceTypingExplainerActivity;
import com.example.android.softkeyboard.Activities.WebViewActivity;
import com.example.android.softkeyboard.usernativewords.UserNativeWordEntryActivity;
import com.example.android.softkeyboard.usernativewords.UserNativeWordListActivity;
import com.example.android.softkeyboard.usernativewords.UserNativeWordStore;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The home app opens, and each screen starts from where the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class HomeAppScreensTest {

    private static HomeActivity home(Intent intent) {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Idling the main looper runs the work posted during setup before a test reads any views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The activity that from started last must be of the given class; it is started and returned. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each click's intent is checked only once;
        // a null result means nothing was started, which fails the next assertion.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " was not started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The activity is built from the captured intent, so it receives the caller's extras, and
        // it is returned so the test can click its own views.
        T activity = Robolectric.buildActivity(type, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static PreferenceFragmentCompat settingsTab(HomeActivity home) {
        ((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragmentCompat) return (PreferenceFragmentCompat) fragment;
        }
        // Reached when no PreferenceFragmentCompat is among the activity's fragments after the
        // switch.
        throw new AssertionError("no settings tab");
    }

    @Test
    public void homeOpensWithHomeAndSettingsTabs() {
        HomeActivity activity = home(new Intent());
        TabLayout tabs = activity.findViewById(R.id.home_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Home", tabs.getTabAt(0).getText().toString());
        assertEquals("Settings", tabs.getTabAt(1).getText().toString());
        // A plain intent opens the pager on page 0, the Home tab.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.home_pager)).getCurrentItem());

        // A referring_screen extra of 1 opens the pager on the Settings tab instead of page 0.
        HomeActivity settings = home(new Intent().putExtra("referring_screen", 1));
        assertEquals(1, ((ViewPager) settings.findViewById(R.id.home_pager)).getCurrentItem());
    }

    @Test
    public void homeCardsOpenTheirScreens() {
        HomeActivity activity = home(new Intent());
        activity.findViewById(R.id.header_themes).performClick();
        ThemeSelect themes = opened(activity, ThemeSelect.class);
        // Inside ThemeSelect, the key border toggle leads on to EasyConfig, so the chain is
        // checked from home through two screens.
        themes.findViewById(R.id.key_border_toggle).performClick();
        opened(themes, EasyConfig.class);

        activity.findViewById(R.id.header_premium).performClick();
        opened(activity, PremiumfeaturesActivity.class);
        activity.findViewById(R.id.header_help).performClick();
        opened(activity, WebViewActivity.class);
        activity.findViewById(R.id.header_voice_typing).performClick();
        opened(activity, VoiceTypingExplainerActivity.class);
        activity.findViewById(R.id.header_typing).performClick();
        opened(activity, KeyboardExplainerActivity.class);
    }

    @Test
    public void settingsOpenTheirScreens() {
        HomeActivity activity = home(new Intent());
        PreferenceFragmentCompat settings = settingsTab(activity);
        // Each preference is clicked on the fragment, but the intent it starts is read from the
        // host activity.
        settings.findPreference("themes").performClick();
        opened(activity, ThemeSelect.class);
        settings.findPreference("remove_ads").performClick();
        opened(activity, PremiumfeaturesActivity.class);
        settings.findPreference("bottom_padding").performClick();
        opened(activity, KeyboardHeightActivity.class);

        // One native word is saved before the saved-words preference is clicked, so the entry and
        // list screens open with a store that is not empty.
        UserNativeWordStore.getInstance(activity).addWord("amma", "അമ്മ");
        settings.findPreference("saved_words").performClick();
        UserNativeWordEntryActivity entry = opened(activity, UserNativeWordEntryActivity.class);
        // The entry screen's view-saved-words link opens the list; that intent is read from the
        // entry activity's own started intents.
        entry.findViewById(R.id.tvViewSavedWords).performClick();
        opened(entry, UserNativeWordListActivity.class);
    }
}
