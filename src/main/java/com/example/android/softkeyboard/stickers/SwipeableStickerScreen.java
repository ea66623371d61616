/*
 * Lays out the sticker panel as a ViewPager with one page per category, built once the view's XML
 * has been inflated. The categories come from StickerManager's shared list, and refresh asks
 * StickerManager to rescan, which rewrites that list in place. refresh then toggles the empty view
 * and tells the WhatsAppStickersProvider adapter to rebuild its pages. The selection listener is
 * passed to that adapter, so setting it only takes effect after inflation has finished.
 */
package com.example.android.softkeyboard.stickers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.keyboard.KeyboardDarkTheme;
import com.example.android.softkeyboard.Helpers.FirebaseEventLogger;
import com.example.android.softkeyboard.R;
import com.example.android.softkeyboard.Styleables;
import com.example.android.softkeyboard.zenrizo.ZenrizoPanel;

import java.util.ArrayList;

/**
 * Sticker panel that reads its keyboard styling and picks light or dark button assets from the
 * theme's isDark flag.
 */
public class SwipeableStickerScreen extends LinearLayout  {
    /**
     * Static, so dismissDialogs closes dialogs left open by any instance of this panel.
     */
    private static androidx.appcompat.app.AlertDialog secondDialog;
    private static androidx.appcompat.app.AlertDialog firstDialog;

    private Context context;
    private ViewPager viewPager;
    private KeyboardDarkTheme theme;
    private WhatsAppStickersProvider adapter;
    private ArrayList<StickerCategory> categories;
    private boolean refreshEnabled = true;

    public SwipeableStickerScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyleAttributes(context, attrs);
        initTheme(context);
    }

    private void initTheme(Context context) {
        this.context = context;
        this.theme = KeyboardDarkTheme.getCurrent(context);
    }

    private void readStyleAttributes(Context context, AttributeSet attrs) {
        // Each TypedArray is recycled right after it is read, as obtainStyledAttributes requires.
        TypedArray keyStyle = context.obtainStyledAttributes(attrs, Styleables.Keyboard_Key, R.attr.keyboardStyle,
                R.style.Keyboard);
        keyStyle.getColor(5, 0);
        keyStyle.recycle();

        TypedArray keyboardStyle = context.obtainStyledAttributes(attrs, Styleables.Keyboard, R.attr.keyboardStyle,
                R.style.Keyboard);
        keyboardStyle.getColor(1, 0);
        keyboardStyle.getResourceId(0, 0);
        keyboardStyle.recycle();

        TypedArray clipboardStyle = context.obtainStyledAttributes(attrs, Styleables.ClipboardView);
        clipboardStyle.getResourceId(3, 0);
        clipboardStyle.recycle();
    }

    private int getPrevButtonBackground() {
        // isDark true selects the light asset and false the dark one; the getters below follow the
        // same inversion.
        return theme.isDark ? R.drawable.sticker_prev_button_light : R.drawable.sticker_prev_button_dark;
    }

    private int getNextButtonBackground() {
        return theme.isDark ? R.drawable.sticker_next_button_light : R.drawable.sticker_next_button_dark;
    }

    private int getSendButtonBackground() {
        return theme.isDark ? R.drawable.sticker_send_button_light : R.drawable.sticker_send_button_dark;
    }

    private int getSendButtonTextColor() {
        return theme.isDark ? Color.BLACK : Color.WHITE;
    }

    private int getCheckBoxBackground() {
        return theme.isDark ? R.drawable.sticker_checkbox_background_light :
                R.drawable.sticker_checkbox_background_dark;
    }

    private int getCheckBoxTextColor() {
        return ContextCompat.getColor(context, theme.isDark ? R.color.sticker_checkbox_text_light_theme :
                R.color.sticker_checkbox_text_dark_theme);
    }

    private StickerCategory getCurrentCategory() {
        // Valid only while categories is non-empty and the pager's current item is in range.
        return categories.get(viewPager.getCurrentItem());
    }

    public void dismissDialogs() {
        if (secondDialog != null)
            secondDialog.dismiss();
        if (firstDialog != null)
            firstDialog.dismiss();
    }

    public void refresh() {
        if (refreshEnabled) {
            // StickerManager refills the very list held in categories, so no reassignment is
            // needed here. ViewPager checks the adapter's count against what it last saw, so the
            // notify call must follow.
            StickerManager.getInstance(context).refresh();
            // The empty view must be among this layout's children; it shows when the scan found no
            // .webp files in any of the four folders.
            findViewById(R.id.stickers_empty_view).setVisibility(categories.isEmpty() ? VISIBLE : GONE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Taken by reference, so this view and the adapter share the list that
        // StickerManager.refresh rewrites.
        categories = StickerManager.getInstance(context).getCategories();
        adapter = new WhatsAppStickersProvider(context, categories);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Logs the name of the category on the newly selected page together with its
                // index.
                FirebaseEventLogger.logCategorySelected(context, true, getCurrentCategory().getName(), position);
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSelectionListener(ZenrizoPanel.OnZenrizoItemSelectionListener selectionListener) {
        // Before onFinishInflate the adapter is null and the listener is dropped.
        if (adapter != null) {
            adapter.setStickerSelectionListener(selectionListener);
        }
    }

    public void setOnZenrizoItemSelectionListener(ZenrizoPanel.OnZenrizoItemSelectionListener listener) {
    }
}
