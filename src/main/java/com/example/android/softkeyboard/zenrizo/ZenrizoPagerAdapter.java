/*
 * Supplies the emoji pages of the panel's ViewPager, one page for each entry in
 * EmojiScreen.categories. createPage builds each page as a grid whose EmojiGroupAdapter is filled
 * by loadItems. Page 0 comes from the frecency tracker's top keys and pages 1 to 8 from
 * string-array resources, and every list passes through GlyphSupportChecker so only drawable
 * entries remain. The adapters of pages 0 and 1 are kept while those pages exist, so
 * refreshRecents and refreshAdapters can reach them, and destroyItem drops them. getItemPosition
 * returns POSITION_NONE so that notifyDataSetChanged rebuilds every page.
 */
package com.example.android.softkeyboard.zenrizo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.example.android.softkeyboard.R;
import com.example.android.softkeyboard.stickers.FrecencyTracker;

import java.util.ArrayList;
import java.util.List;

public class ZenrizoPagerAdapter extends BasePagerAdapter {
    private Context context;
    boolean darkMode;
    private GlyphSupportChecker glyphChecker;
    private int backgroundColor;
    /**
     * Holds only the grid of the most recently created page; each createPage call overwrites it.
     */
    private AutofitRecyclerView gridView;
    private EmojiGroupAdapter recentsAdapter = null;
    private EmojiGroupAdapter secondaryAdapter = null;
    /**
     * This listener is passed into each EmojiGroupAdapter when it is created, so
     * setSelectionListener must be called before pages are built for them to receive it.
     */
    private EmojiGroupAdapter.OnEmojiGroupClickListener selectionListener;

    public ZenrizoPagerAdapter(Context context, boolean darkMode, int backgroundColor) {
        super(context);
        this.context = context;
        this.darkMode = darkMode;
        // A single checker serves every page, so its reused bitmap buffers back every filter pass.
        this.glyphChecker = new GlyphSupportChecker();
        this.backgroundColor = backgroundColor;
    }

    /**
     * Keeps only entries whose decoded text the device can draw; with withSkinTone each kept entry is
     * swapped for its skin-tone display form.
     */
    private ArrayList<String> filterRenderable(String[] emojis, boolean withSkinTone) {
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < emojis.length; i++) {
            // The check runs on CodePointCodec.decode of the entry, while the list keeps the entry
            // as given, or its skin-tone form when withSkinTone is true.
            if (this.glyphChecker.supportsText(CodePointCodec.decode(emojis[i]))) {
                arrayList.add(withSkinTone ? SkinToneManager.INSTANCE.getDisplayEmoji(emojis[i]) : emojis[i]);
            }
        }
        return arrayList;
    }

    private ArrayList<String> loadItems(int position) {
        // This default applies to any position outside 0 to 8, so such a page shows the same list
        // as page 1.
        String[] stringArray = this.context.getResources().getStringArray(R.array.gifs_emoji);
        boolean withSkinTone = false;
        switch (position) {
            case 0:
                // Recents are the only page that gets skin-tone substitution, since withSkinTone is set
                // true only here.
                List topKeys = FrecencyTracker.getInstance(this.context).getTopKeys();
                // The tracker's keys are copied into an array so they go through the same filter
                // as the resource entries.
                stringArray = new String[topKeys.size()];
                topKeys.toArray(stringArray);
                withSkinTone = true;
                break;
            case 1:
                stringArray = this.context.getResources().getStringArray(R.array.gifs_emoji);
                break;
            case 2:
                stringArray = this.context.getResources().getStringArray(R.array.gifs_emo);
                break;
            case 3:
                stringArray = this.context.getResources().getStringArray(R.array.gifs_food_drink);
                break;
            case 4:
                stringArray = this.context.getResources().getStringArray(R.array.gifs_activity);
                break;
            case 5:
                stringArray = this.context.getResources().getStringArray(R.array.gifs_travel_places);
                break;
            case 6:
                stringArray = this.context.getResources().getStringArray(R.array.gifs_objects);
                break;
            case 7:
                stringArray = this.context.getResources().getStringArray(R.array.gifs_symbols);
                break;
            case 8:
                stringArray = this.context.getResources().getStringArray(R.array.gifs_flags);
                break;
        }
        return filterRenderable(stringArray, withSkinTone);
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        super.destroyItem(viewGroup, position, object);
        // Dropping the recents adapter here makes refreshRecents report false until page 0 is
        // created again.
        if (position == 0) {
            this.recentsAdapter = null;
            FrecencyTracker.getInstance(getContext().getApplicationContext()).clearChanged();
        }
        if (position == 1) {
            this.secondaryAdapter = null;
        }
    }

    @Override
    public int getCount() {
        // The page count comes from EmojiScreen.categories, so its size has to agree with the
        // positions loadItems handles.
        return EmojiScreen.categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is the page index as text, so page 3 is titled "3".
        return String.valueOf(position);
    }

    @Override
    public View createPage(int position) {
        // An empty recents list gets a themed placeholder with an icon and a message instead of a
        // grid. recentsAdapter is not set on this path, so refreshRecents keeps returning false
        // until page 0 is rebuilt with entries.
        if (position == 0 && FrecencyTracker.getInstance(this.context).getTopKeys().size() == 0) {
            View placeholder = LayoutInflater.from(this.context).inflate(R.layout.recents_empty, null, false);
            ((ImageView) placeholder.findViewById(R.id.icon)).setImageResource(this.darkMode ? R.drawable.emoji_group_placeholder_dark : R.drawable.emoji_group_placeholder_light);
            TextView textView = placeholder.findViewById(R.id.message);
            textView.setTextColor(ContextCompat.getColor(this.context, this.darkMode ? R.color.emoji_group_message_text_dark : R.color.emoji_group_message_text_light));
            return placeholder;
        }
        this.gridView = (AutofitRecyclerView) LayoutInflater.from(this.context).inflate(R.layout.emoji_group_grid, null, false);
        // A fixed size tells RecyclerView that changes to the content do not change the grid's own
        // size, so item updates skip a full relayout of the grid.
        this.gridView.setHasFixedSize(true);
        this.gridView.setItemAnimator(new DefaultItemAnimator());
        ArrayList<String> items = loadItems(position);
        EmojiGroupAdapter emojiGroupAdapter = new EmojiGroupAdapter(items, this.selectionListener, this.backgroundColor);
        this.gridView.setAdapter(emojiGroupAdapter);
        if (position == 0) {
            this.recentsAdapter = emojiGroupAdapter;
            FrecencyTracker.getInstance(getContext().getApplicationContext()).clearChanged();
        }
        if (position == 1) {
            this.secondaryAdapter = emojiGroupAdapter;
        }
        return this.gridView;
    }

    /**
     * Calls dismissDialog only on the page 0 and page 1 adapters that currently exist; the grids
     * of other pages are left untouched.
     */
    public void refreshAdapters() {
        if (this.recentsAdapter != null) {
            this.recentsAdapter.dismissDialog();
        }
        if (this.secondaryAdapter != null) {
            this.secondaryAdapter.dismissDialog();
        }
    }

    public void setSelectionListener(EmojiGroupAdapter.OnEmojiGroupClickListener onEmojiGroupClickListener) {
        this.selectionListener = onEmojiGroupClickListener;
    }

    /**
     * Rebuilds every page, so the recents and the saved skin tones show as they are now.
     */
    public void refreshEmojis() {
        notifyDataSetChanged();
    }

    /**
     * Reloads page 0's list in place without rebuilding the pager. It returns false when page 0
     * has no grid adapter right now, which happens when the page was never built, was destroyed,
     * or shows the empty placeholder.
     */
    public boolean refreshRecents() {
        if (this.recentsAdapter == null) {
            return false;
        }
        this.recentsAdapter.setGroups(loadItems(0));
        return true;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page as gone on notifyDataSetChanged, so the pager
        // destroys and recreates them all; refreshEmojis relies on this to reload every list.
        return POSITION_NONE;
    }
}
