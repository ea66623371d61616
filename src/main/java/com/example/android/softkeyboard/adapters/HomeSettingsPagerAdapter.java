/*
 * Supplies a two-page pager with a home page and a settings page, and labels their tabs Home and
 * Settings. A new fragment is created each time the pager asks for a page.
 */
package com.example.android.softkeyboard.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.example.android.softkeyboard.fragments.HomeFragment;
import com.example.android.softkeyboard.fragments.SettingsFragment;

public class HomeSettingsPagerAdapter extends FragmentPagerAdapter {
    public HomeSettingsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new HomeFragment();

            case 1:
                return new SettingsFragment();

            // Positions other than 0 and 1 fall back to a home page, though getCount keeps the
            // pager to those two.
            default:
                return new HomeFragment();
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Home";

            case 1:
                return "Settings";

            // Unknown positions get an empty title.
            default:
                return "";
        }
    }
}
