/*
 * Checks how PromotedItemManager picks an item from the promoted_items Remote Config value for an
 * editor of a given package. Each item carries optional filters; an item that fails any filter is
 * skipped, the first one passing all of them is returned, and a dismissed item is passed over
 * afterwards. Items are supplied as Remote Config defaults, and each test starts from a newly
 * built manager.
 */
package com.example.android.softkeyboard.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.settings.Settings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;

/** Which of Remote Config's promoted_items findPromotedItem picks for an editor. */
@RunWith(RobolectricTestRunner.class)
public class PromotedItemManagerTest {
    private static final String OWN_PACKAGE = "com.example.android.softkeyboard";
    private PromotedItemManager manager;
    private final EditorInfo whatsapp = new EditorInfo();

    @Before
    public void setUp() throws Exception {
        // Clears the singleton by reflection so that getInstance builds a new manager carrying no
        // state from an earlier test.
        Field instance = PromotedItemManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        manager = PromotedItemManager.getInstance(RuntimeEnvironment.getApplication());
        // Every lookup is made for an editor in this package, which is what the show_in_apps lists
        // are matched against.
        whatsapp.packageName = "com.whatsapp";
    }

    private static void items(String json) {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("promoted_items", json));
    }

    /**
     * Gives the chosen item's tracking id, or null when nothing is chosen.
     */
    private String found() {
        Promotion item = manager.findPromotedItem(whatsapp);
        return item == null ? null : item.getTrackingId();
    }

    @Test
    public void eachFilterSkipsItsItemAndTheFirstPassingOneIsTaken() {
        long now = System.currentTimeMillis();
        // Each item before 'first' fails exactly one filter. Their version bounds of 671 minimum
        // and 669 maximum must fail while 670..670 passes. The others fail on a start an hour
        // ahead, an end an hour past, another app in show_in_apps, this app's own package already
        // installed, an absent app in installed_apps, or an installed app in blocking_apps.
        items("[{'tracking_id': 'newer_app', 'min_version': 671},"
                + "{'tracking_id': 'older_app', 'max_version': 669},"
                + "{'tracking_id': 'not_started', 'start_time': " + (now + 3600000) + "},"
                + "{'tracking_id': 'ended', 'end_time': " + (now - 3600000) + "},"
                + "{'tracking_id': 'other_editor', 'show_in_apps': ['com.other']},"
                + "{'tracking_id': 'installed_already', 'package_name': '" + OWN_PACKAGE + "'},"
                + "{'tracking_id': 'needs_absent_app', 'installed_apps': ['" + OWN_PACKAGE + "', 'com.absent']},"
                + "{'tracking_id': 'blocked', 'blocking_apps': ['com.absent', '" + OWN_PACKAGE + "']},"
                + "{'tracking_id': 'first', 'min_version': 670, 'max_version': 670, 'show_in_apps': ['com.whatsapp'],"
                + " 'installed_apps': ['" + OWN_PACKAGE + "'], 'blocking_apps': ['com.absent'], 'package_name': 'com.absent'},"
                + "{'tracking_id': 'second', 'start_time': " + (now - 3600000) + ", 'end_time': " + (now + 3600000) + "}]");
        assertEquals("first", found());

        // Once 'first' is dismissed, 'second' is chosen: its start and end times bracket the
        // present.
        manager.markDismissed(manager.findPromotedItem(whatsapp));
        assertEquals("second", found());
    }

    @Test
    public void purchasersGetOnlyTheItemsForPremiumUsers() {
        items("[{'tracking_id': 'free_users'}, {'tracking_id': 'everyone', 'show_to_premium_users': true}]");
        assertEquals("free_users", found());
        // After a purchase, items without show_to_premium_users set to true are skipped.
        Settings.getInstance().setPurchased(true);
        assertEquals("everyone", found());
    }

    @Test
    public void malformedItemsGiveNone() {
        // Truncated JSON gives no item rather than an exception.
        items("[{'tracking_id': ");
        assertNull(found());
    }
}
