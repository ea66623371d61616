/*
 * Builds one pager page per ThemeTitles entry, titled from that list; position 1 gets a
 * photo-theme ThemeSelectFragment, every other position a non-photo one.
 */
package com.example.android.softkeyboard.phototheme

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class ThemePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    override fun getCount(): Int = ThemeTitles.getTitles().size


    override fun getPageTitle(position: Int): CharSequence? {
        return ThemeTitles.getTitles()[position]
    }

    override fun getItem(position: Int): Fragment {
        return ThemeSelectFragment.newInstance(position == 1)
    }
}
