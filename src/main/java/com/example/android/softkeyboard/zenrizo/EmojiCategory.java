package com.example.android.softkeyboard.zenrizo;

/**
 * One page of the emoji panel's category strip: its icons (for the dark theme, selected and not
 * selected) and its title.
 */
public class EmojiCategory {

    public final int icon;
    public final int selectedIcon;
    public final int unselectedIcon;
    public final int titleRes;

    /**
     * Arguments follow field order. All four are ints, so a swapped pair still compiles.
     */
    public EmojiCategory(int icon, int selectedIcon, int unselectedIcon, int titleRes) {
        this.icon = icon;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
        this.titleRes = titleRes;
    }
}
