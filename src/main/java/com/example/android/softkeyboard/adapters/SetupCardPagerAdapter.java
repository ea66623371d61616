/*
 * Feeds the setup card pager, with the page count and page order taken from SetupProgress. Each
 * pager position is first turned into a step id, and the step id then picks which card fragment to
 * create. A fresh fragment is built on every getItem call.
 */
package com.example.android.softkeyboard.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.example.android.softkeyboard.Helpers.SetupProgress;
import com.example.android.softkeyboard.fragments.GifEmojiCardFragment;
import com.example.android.softkeyboard.fragments.RateShareFragment;
import com.example.android.softkeyboard.fragments.ThemeFragment;
import com.example.android.softkeyboard.fragments.TryTypingCardFragment;
import com.example.android.softkeyboard.fragments.VoiceTypingCardFragment;

public class SetupCardPagerAdapter extends FragmentPagerAdapter {
    public SetupCardPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return SetupProgress.getStepCount();
    }

    @Override
    public Fragment getItem(int position) {
        // The position is an index into SetupProgress's step list, not a step id, so position 0
        // shows whichever step SetupProgress puts first.
        int stepId = SetupProgress.getStepAt(position);
        switch (stepId) {
            case 0:
                return new TryTypingCardFragment();

            case 1:
                return new ThemeFragment();

            case 2:
                return new VoiceTypingCardFragment();

            case 3:
                return new GifEmojiCardFragment();

            // Step 4 and any id outside 0 to 3 fall through to the rate-and-share card.
            case 4:
            default:
                return new RateShareFragment();
        }
    }
}
