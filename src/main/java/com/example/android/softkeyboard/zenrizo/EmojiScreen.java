/*
 * Emoji panel made of a ViewPager of emoji pages and a tab row of category icons, kept in step
 * both ways: a tab tap moves the pager, a page change selects the tab, and page index equals
 * category index. All wiring happens in onFinishInflate, which creates the pager adapter, fills
 * the static category list and builds the tab row. Methods that use pagerAdapter or
 * categoryAdapter therefore need inflation to have finished. Returning to page 0 refreshes it when
 * FrecencyTracker reports a change, and a saved skin tone triggers a one-time refresh of the emoji
 * pages.
 */
package com.example.android.softkeyboard.zenrizo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.keyboard.KeyboardThemeHelper;
import com.example.android.softkeyboard.R;
import com.example.android.softkeyboard.Styleables;
import com.example.android.softkeyboard.stickers.FrecencyTracker;

import java.util.ArrayList;

public class EmojiScreen extends LinearLayout implements EmojiCategoryAdapter.OnCategorySelectedListener
{
    /**
     * Static, so every EmojiScreen shares it; loadCategories clears and refills it with nine
     * entries.
     */
    public static final ArrayList<EmojiCategory> categories = new ArrayList<>();
    public ViewPager pager;
    private RecyclerView recyclerView;
    private boolean darkTheme;
    private EmojiCategoryAdapter categoryAdapter;
    private ZenrizoPagerAdapter pagerAdapter;
    private int backgroundColor;
    private Context context;

    public EmojiScreen( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        readAttributes( context, attrs );
    }

    private void readAttributes( Context context, AttributeSet attrs )
    {
        this.context = context;
        darkTheme = KeyboardThemeHelper.isDarkTheme( context );
        if( attrs == null )
            backgroundColor = Color.TRANSPARENT;
        else
        {
            // The background color is read from attribute index 5 of Keyboard_Key; it stays
            // transparent when that attribute is absent or attrs is null.
            TypedArray a = context.obtainStyledAttributes( attrs, Styleables.Keyboard_Key, R.attr.keyboardStyle, R.style.Keyboard );
            backgroundColor = a.getColor( 5, Color.TRANSPARENT );
            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        initViews();
        setUpPager();
    }

    private void initViews()
    {

    }

    /**
     * A first opening lands on page 1. Otherwise page 0 is chosen when FrecencyTracker has any top
     * keys, and page 1 when it has none.
     */
    public void setFirstPage( boolean isFirstPage )
    {
        updateNotice();
        if( isFirstPage )
        {
            pager.setCurrentItem( 1 );
        }
        else
        {
            pager.setCurrentItem(
                    !FrecencyTracker.getInstance( context )
                            .getTopKeys()
                            .isEmpty() ? 0 : 1);
        }
    }

    private void setUpPager()
    {
        pager = findViewById( R.id.pager );
        pager.addOnPageChangeListener( pageChangeListener );
        recyclerView = findViewById( R.id.category_list );
        // The pager adapter is created before loadCategories, which calls refreshEmojis on it, and
        // before the tab row, which needs the filled category list.
        pagerAdapter = new ZenrizoPagerAdapter( context, darkTheme, backgroundColor );
        pager.setAdapter( pagerAdapter );
        loadCategories();
        setUpCategoryList();
    }

    /**
     * This is a field initializer, so the listener already exists when setUpPager registers it
     * from onFinishInflate.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
        {

        }

        @Override
        public void onPageSelected( int position )
        {
            // The changed flag is cleared before the refresh, so each change causes only one
            // refresh.
            if( position == 0 && FrecencyTracker.getInstance( getContext().getApplicationContext() )
                    .isChanged() )
            {
                FrecencyTracker.getInstance( getContext().getApplicationContext() )
                        .clearChanged();
                // Emojis are refreshed only when the recents refresh reports false.
                if( !pagerAdapter.refreshRecents() )
                    pagerAdapter.refreshEmojis();
            }
            updateNotice();
            // Keeps the tab row in step during swipes. setSelectedIndex does not call the
            // listener, so this cannot loop with onCategorySelected.
            categoryAdapter.setSelectedIndex( position );
        }

        @Override
        public void onPageScrollStateChanged( int state )
        {

        }
    };

    /**
     * Consumes the saved-skin-tone flag: the emoji pages are refreshed once and the flag is reset,
     * so later calls do nothing until a tone is saved again.
     */
    private void updateNotice()
    {
        if( SkinToneManager.INSTANCE.isSkinToneSaved() )
        {
            pagerAdapter.refreshEmojis();
            SkinToneManager.INSTANCE.setSkinToneSaved( false );
        }
    }

    private void setUpCategoryList()
    {
        recyclerView = findViewById( R.id.category_list );
        recyclerView.setHasFixedSize( true );
        // One column per category, so all nine tabs fit on a single row.
        GridLayoutManager layoutManager = new GridLayoutManager( getContext(), categories.size() );
        recyclerView.setLayoutManager( layoutManager );
        categoryAdapter = new EmojiCategoryAdapter( categories );
        categoryAdapter.setOnCategorySelectedListener( this );
        recyclerView.setAdapter( categoryAdapter );
        // Marks the first tab as selected at start.
        categoryAdapter.setSelectedIndex( 0 );
    }

    @Override
    public void onCategorySelected( int position )
    {
        pager.setCurrentItem( position, true );
    }

    public void refresh()
    {
        pagerAdapter.refreshAdapters();
    }

    public void loadCategories()
    {
        // One entry per emoji category: three icon resources and a title string
        EmojiScreen.categories.clear();
        EmojiScreen.categories.add( new EmojiCategory( R.drawable.emoji_recent_dark, R.drawable.emoji_recent, R.drawable.emoji_recent_unselected, R.string.emoji_category_recent ) );
        EmojiScreen.categories.add( new EmojiCategory( R.drawable.emoji_people_dark, R.drawable.emoji_people, R.drawable.emoji_people_unselected, R.string.emoji_category_people ) );
        EmojiScreen.categories.add( new EmojiCategory( R.drawable.emoji_nature_dark, R.drawable.emoji_nature, R.drawable.emoji_nature_unselected, R.string.emoji_category_nature ) );
        EmojiScreen.categories.add( new EmojiCategory( R.drawable.emoji_food_dark, R.drawable.emoji_food, R.drawable.emoji_food_unselected, R.string.emoji_category_food ) );
        EmojiScreen.categories.add( new EmojiCategory( R.drawable.emoji_activity_dark, R.drawable.emoji_activity, R.drawable.emoji_activity_unselected, R.string.emoji_category_activity ) );
        EmojiScreen.categories.add( new EmojiCategory( R.drawable.emoji_places_dark, R.drawable.emoji_places, R.drawable.emoji_places_unselected, R.string.emoji_category_places ) );
        EmojiScreen.categories.add( new EmojiCategory( R.drawable.emoji_objects_dark, R.drawable.emoji_objects, R.drawable.emoji_objects_unselected, R.string.emoji_category_objects ) );
        EmojiScreen.categories.add( new EmojiCategory( R.drawable.emoji_symbols_dark, R.drawable.emoji_symbols, R.drawable.emoji_symbols_unselected, R.string.emoji_category_symbols ) );
        EmojiScreen.categories.add( new EmojiCategory( R.drawable.emoji_flags_dark, R.drawable.emoji_flags, R.drawable.emoji_flags_unselected, R.string.emoji_category_flags ) );
        pagerAdapter.refreshEmojis();
    }

    /**
     * Forwards to the pager adapter, so it must be called only after onFinishInflate has created
     * that adapter.
     */
    public void setOnEmojiClickedListener( EmojiGroupAdapter.OnEmojiGroupClickListener itemSelectionListener )
    {
        pagerAdapter.setSelectionListener( itemSelectionListener );
    }
}
