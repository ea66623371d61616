/*
 * Covers the home screen's setup cards and the parts started around home: rate and share, setup
 * progress, the premium screen, the phone-number prompt, the app-open ad, keyboard enabling and
 * push notifications. The tests share the latin Settings singleton through settings() and read
 * step flags from it. They move through the setup pager, whose position page() reports. card()
 * finds the live view of a given card fragment among HomeFragment's child fragments, so a button
 * on that card can be clicked.
 */
package com.example.android.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.example.android.softkeyboard.Activities.EasyConfig;
import com.example.android.softkeyboard.Activities.EnableToastActivity;
import com.example.android.softkeyboard.Activities.HomeActivity;
import com.example.android.softkeyboard.Activities.PhoneLoginActivity;
import com.example.android.softkeyboard.Activities.PremiumfeaturesActivity;
import com.example.android.softkeyboard.Helpers.FireBaseNotificationHelper;
import com.example.android.softkeyboard.Helpers.InterstitialAdManager;
import com.example.android.softkeyboard.Helpers.SetupProgress;
import com.example.android.softkeyboard.fragments.GifEmojiCardFragment;
import com.example.android.softkeyboard.fragments.HomeFragment;
import com.example.android.softkeyboard.fragments.RateShareFragment;
import com.example.android.softkeyboard.fragments.ThemeFragment;
import com.example.android.softkeyboard.fragments.TryTypingCardFragment;
import com.example.android.softkeyboard.fragments.VoiceTypingCardFragment;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home screen's setup cards and the parts the app starts around it. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Fully qualified because the short name Settings refers to android.provider.Settings in this
     * file.
     */
    private static com.android.inputmethod.latin.settings.Settings settings() {
        return com.android.inputmethod.latin.settings.Settings.getInstance();
    }

    private static HomeActivity home() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs posted main-looper work so the setup pager and its cards are in place before a test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The view of the setup card of this class that the home pager shows. */
    private static View card(HomeActivity home, Class<? extends Fragment> type) {
        // Idles first, so a card the pager has just moved to has created its view.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (!(tab instanceof HomeFragment)) continue;
            for (Fragment card : tab.getChildFragmentManager().getFragments()) {
                // A card counts only once its view exists; fragments of the right class that have
                // no view are skipped.
                if (type.isInstance(card) && card.getView() != null) return card.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static int page(HomeActivity home) {
        // R.id.themes is the setup pager here; its current item is the index of the step card
        // shown, 0 for the typing card.
        return ((ViewPager) home.findViewById(R.id.themes)).getCurrentItem();
    }

    @Test
    public void finishingCardsMarksStepsAndMovesToTheNextOne() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        HomeActivity home = home();
        assertEquals(0, page(home));

        // Finishing the typing card sets its step flag and moves the pager from 0 to 1, the theme
        // card.
        card(home, TryTypingCardFragment.class).findViewById(R.id.next_button).performClick();
        assertTrue(settings().isTypingStepComplete());
        assertEquals(1, page(home));

        View theme = card(home, ThemeFragment.class);
        // Tapping the remote theme image selects the futuristic theme; Done then marks the theme
        // step and moves on to page 2.
        theme.findViewById(R.id.remote_theme_image).performClick();
        assertEquals("futuristic", settings().getSelectedTheme().getThemeId());
        theme.findViewById(R.id.done_btn).performClick();
        assertTrue(settings().isThemeStepComplete());
        assertEquals(2, page(home));

        // The voice card asks for the microphone, granted here; then the GIF card, then rate/share.
        card(home, VoiceTypingCardFragment.class).findViewById(R.id.next_button).performClick();
        card(home, GifEmojiCardFragment.class).findViewById(R.id.next_button).performClick();
        assertTrue(settings().isVoiceStepComplete());
        assertTrue(settings().isStickerGifStepComplete());
        // After two more cards the pager stands at 4, past the voice card (2) and the GIF card
        // (3).
        assertEquals(4, page(home));
    }

    @Test
    public void rateAndShareCardOpenStoreAndShare() {
        HomeActivity home = home();
        ((ViewPager) home.findViewById(R.id.themes)).setCurrentItem(SetupProgress.getStepCount() - 1);
        View card = card(home, RateShareFragment.class);

        card.findViewById(R.id.rate_us_button).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());

        card.findViewById(R.id.share_button).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the end of the share text is checked, where the share link from Settings must
        // appear.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(settings().getAppShareLink()));
    }

    @Test
    public void setupProgressCountsOnlyStepsDoneInOrder() {
        SetupProgress progress = SetupProgress.getInstance(RuntimeEnvironment.getApplication());
        // Only the theme step, which comes after typing, is marked done, and progress stays 0
        // because steps count only in order from the first.
        settings().setThemeStepComplete(true);
        assertEquals(0, progress.computeProgress());
        // completeStep(0) marks the typing step and returns the new progress: typing plus the
        // theme step already done give 2.
        assertEquals(2, progress.completeStep(0));
    }

    @Test
    public void premiumStaysUnpaidWhenBuying() {
        PremiumfeaturesActivity premium = Robolectric.buildActivity(PremiumfeaturesActivity.class).setup().get();
        // Tapping buy and idling the looper leaves the purchase flag false, so the buy buttons
        // stay visible and the purchased view stays gone.
        premium.findViewById(R.id.premiumQuizStartLayout2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings().hasPurchased());
        assertEquals(View.VISIBLE, premium.findViewById(R.id.btn_container_layout).getVisibility());
        assertEquals(View.GONE, premium.findViewById(R.id.purchased_layout).getVisibility());
    }

    @Test
    public void homeAsksEligibleUsersForTheirPhoneNumberOnce() {
        Context app = RuntimeEnvironment.getApplication();
        // With this first version code stored before home starts, home opens PhoneLoginActivity at
        // launch.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("first_app_version_code", 553).apply();
        HomeActivity home = home();
        assertEquals(PhoneLoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // With the skip flag set, a newly built home starts no activity, so the prompt is not
        // shown again.
        settings().setSkipPhoneLogin(true);
        assertNull(shadowOf(home()).getNextStartedActivity());
    }

    @Test
    public void appOpenAdLoadEndsUnfilled() {
        // A one-element array, because the lambda may capture only effectively final locals yet
        // must count its calls.
        int[] finished = {0};
        InterstitialAdManager.getInstance().loadAd(RuntimeEnvironment.getApplication(), () -> finished[0]++);
        // Idling lets any callback posted to the main looper run; exactly one completion call is
        // expected even though no ad fills.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, finished[0]);
    }

    @Test
    public void enablingTheKeyboardShowsThePromptOverTheSystemList() {
        EasyConfig easyConfig = Robolectric.buildActivity(EasyConfig.class).setup().get();
        // The click starts two activities, and each getNextStartedActivity call consumes one: the
        // prompt activity and the system input method settings list.
        easyConfig.findViewById(R.id.btn_enable_keyboard).performClick();
        assertEquals(EnableToastActivity.class.getName(),
                shadowOf(easyConfig).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(easyConfig).getNextStartedActivity().getAction());
    }

    @Test
    public void pushMessageBecomesANotificationOpeningSetup() {
        FireBaseNotificationHelper service = Robolectric.buildService(FireBaseNotificationHelper.class).create().get();
        Bundle message = new Bundle();
        // RemoteMessage reads its notification title and body from the gcm.n.* keys; campaign is
        // an ordinary data entry.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Try the new themes");
        message.putString("gcm.n.body", "Pick one today");
        message.putString("campaign", "themes");
        service.onMessageReceived(new RemoteMessage(message));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification carries the message title, and its content intent opens
        // EasyConfig with the campaign as an extra.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Try the new themes", shadowOf(notification).getContentTitle().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(EasyConfig.class.getName(), opens.getComponent().getClassName());
        assertEquals("themes", opens.getStringExtra("campaign"));
    }

    @Test
    public void secondPushMessageOpensSetupWithItsOwnData() {
        FireBaseNotificationHelper service = Robolectric.buildService(FireBaseNotificationHelper.class).create().get();
        // Two messages arrive in turn, each with its own title and campaign.
        for (String campaign : new String[]{"themes", "stickers"}) {
            Bundle message = new Bundle();
            message.putString("gcm.n.e", "1");
            message.putString("gcm.n.title", "New " + campaign);
            message.putString("campaign", campaign);
            service.onMessageReceived(new RemoteMessage(message));
        }

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first listed notification shows the second message's title and campaign, so the
        // content intent does not keep the first message's data.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New stickers", shadowOf(notification).getContentTitle().toString());
        assertEquals("stickers", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("campaign"));
    }
}
