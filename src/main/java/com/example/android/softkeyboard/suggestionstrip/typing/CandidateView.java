/*
 * Shows typing suggestions in a horizontal RecyclerView inside this LinearLayout. The constructor
 * reads colours, a typeface and a loading-animation resource from styled attributes, then
 * initViews inflates the strip and wires the adapter. setSuggestions swaps in a copied list and a
 * footer flag and refreshes the strip. setIsLoading hides the list and, through this Runnable
 * posted on a Handler, shows a Lottie animation after a delay. The inner adapter reads these outer
 * fields at bind time and reports taps to the SuggestionListener, which is called without a null
 * check and so must be set before items are touched.
 */
package com.example.android.softkeyboard.suggestionstrip.typing;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.inputmethod.latin.SuggestedWords;
import com.example.android.softkeyboard.R;
import com.example.android.softkeyboard.Styleables;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip showing typing suggestions, with an optional footer button and a
 * loading animation.
 */
public class CandidateView extends LinearLayout implements Runnable {

    /**
     * Width in pixels, measured with paint at text size 21, above which ellipsize shortens a
     * clipboard suggestion.
     */
    private static final float ELLIPSIS_THRESH = 180;
    /**
     * Shared placeholder for no suggestions. It is only assigned and never added to, so one
     * instance serves every empty state.
     */
    private static final List<SuggestedWords.SuggestedWordInfo> EMPTY_SUGGESTIONS = new ArrayList<>();
    /**
     * Posts this view's run() for the delayed loading animation. setIsLoading cancels pending
     * posts before each change.
     */
    Handler handler = new Handler();
    private final int footerTextColor;
    private List<SuggestedWords.SuggestedWordInfo> suggestions;
    private SuggestionAdapter adapter;
    private LinearLayoutManager layoutManager;
    private SuggestionListener listener;
    private RecyclerView recyclerView;
    private LottieAnimationView loadingAnimation;
    /**
     * Read in the constructor loop and then passed to the animation view by initViews, which is
     * why initViews runs last.
     */
    private int animationResId;
    private boolean loading;

    private int textColor;
    private int highlightColor;
    private int dividerColor;
    /**
     * When true, the adapter appends one footer item after the suggestions.
     */
    private boolean hasFooter;

    private Typeface typeface;
    // used to measure suggestion text when ellipsizing
    private Paint paint;

    public CandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, Styleables.CandidateView);
        // Only attributes that are actually set are visited. The case constants select fields of
        // Styleables.CandidateView, and other indices are ignored.
        final int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 1:
                    textColor = a.getColor(attr, 0);
                    // The divider reuses the text colour, since no separate attribute sets it.
                    dividerColor = textColor;
                    break;
                case 0:
                    highlightColor = a.getColor(attr, 0);
                    break;
                case 4:
                    animationResId = a.getResourceId(attr, 0);
                    break;
                case 8:
                    typeface = ResourcesCompat.getFont(getContext(), a.getResourceId(attr, 0));
                    break;
                default:
                    break;
            }
        }
        a.recycle();
        // read the footer text color from the keyboard key style
        // The second TypedArray is read against the Keyboard_Key attributes, so footerTextColor
        // falls back to 0 when the style does not set that entry.
        final TypedArray ta2 = context.obtainStyledAttributes(attrs, Styleables.Keyboard_Key,
                R.attr.keyboardStyle, R.style.Keyboard);
        footerTextColor = ta2.getColor(26, 0);
        ta2.recycle();
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.candidate_view, this, true);
        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Set before the adapter is attached so getItemCount works before the first
        // setSuggestions.
        suggestions = EMPTY_SUGGESTIONS;
        adapter = new SuggestionAdapter();
        recyclerView.setAdapter(adapter);
        loadingAnimation = findViewById(R.id.loading_animation);
        loadingAnimation.setAnimation(animationResId);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Paint text size is in pixels, the same scale as ELLIPSIS_THRESH.
        paint.setTextSize(21);
    }


    /**
     * Keeps the start and end of a string wider than ELLIPSIS_THRESH and joins them with three
     * dots; shorter input is returned unchanged. Each side gets half the width left after the
     * dots: with dots measuring 18, that is (180 - 18) / 2 = 81 pixels. If 10 characters fit in 81
     * pixels at each end of a 40-character word, startOfEnd is 30. The result is then characters 0
     * to 9, the dots, and characters 30 to 39.
     */
    private String ellipsize(String input) {
        String out = input;

        if (paint.measureText(input) > ELLIPSIS_THRESH) {
            int ellipsisWidth = (int) paint.measureText("...");

            int leadSectionWidth = ((int) (ELLIPSIS_THRESH - ellipsisWidth)) / 2;
            // breakText measured backwards gives how many trailing characters fit, so subtracting
            // that from the length gives where the tail starts.
            int startOfEnd = input.length() - paint.breakText(input, false, leadSectionWidth, null);

            String newLeadText = input.substring(0, paint.breakText(input, true, leadSectionWidth, null));
            out = newLeadText + "..." + input.substring(startOfEnd);
        }

        return out;
    }

    /**
     * getDimension returns pixels as a float, and the cast drops the fraction.
     */
    public int getDesiredHeight() {
        return (int) getResources().getDimension(R.dimen.suggestions_strip_height);
    }

    /**
     * Also turns the footer off.
     */
    public void clearSuggestions() {
        setSuggestions(EMPTY_SUGGESTIONS, false);
    }

    /**
     * Copying means later changes to the caller's list do not reach the adapter. Null yields the
     * empty placeholder.
     */
    public void setSuggestions(List<SuggestedWords.SuggestedWordInfo> words, boolean hasFooter) {
        suggestions = EMPTY_SUGGESTIONS;
        if (words != null) {
            suggestions = new ArrayList<>(words);
        }

        // Whether to show the footer button after the suggestions
        this.hasFooter = hasFooter;

        // Refresh the list and scroll back to the start
        adapter.notifyDataSetChanged();
        // Every new list starts scrolled to its first item.
        layoutManager.scrollToPositionWithOffset(0, 0);
    }

    /**
     * Runs 200 ms after loading started. The flag check leaves the animation hidden if loading has
     * already ended.
     */
    @Override
    public void run() {
        if (loading) {
            loadingAnimation.setVisibility(View.VISIBLE);
        }
    }

    public void setIsLoading(boolean loading) {
        this.loading = loading;

        // Dropping any pending post means only the latest call decides. Repeated true calls
        // restart the 200 ms wait.
        handler.removeCallbacks(this);

        if (this.loading) {
            recyclerView.setVisibility(View.GONE);
            // The list hides at once, but the animation appears only if loading lasts 200 ms, so
            // short loads never show it.
            handler.postDelayed(this, 200);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            // Hidden whether or not the delayed post had shown it.
            loadingAnimation.setVisibility(View.GONE);
        }

    }

    public void setListener(SuggestionListener listener) {
        this.listener = listener;
    }

    public interface SuggestionListener {
        void onSuggestionPicked(SuggestedWords.SuggestedWordInfo info);

        void onSuggestionLongPress(SuggestedWords.SuggestedWordInfo info, int index);

        void onFooterClicked();
    }

    private class SuggestionAdapter extends RecyclerView.Adapter {

        /**
         * When enabled, the footer is always the last position.
         */
        private boolean isFooter(int position) {
            return hasFooter && position == getItemCount() - 1;
        }

        @Override
        public int getItemCount() {
            // For example, three suggestions with a footer give four items, with the footer at
            // position 3.
            return suggestions.size() + (hasFooter ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // The layout resource id doubles as the view type, and onCreateViewHolder inflates it
            // directly.
            return isFooter(position) ? R.layout.suggestion_footer_item : R.layout.suggestion_item;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SuggestionViewHolder suggestionViewHolder = (SuggestionViewHolder) holder;

            if (isFooter(position)) {
                suggestionViewHolder.footerButton.setOnClickListener(view -> listener.onFooterClicked());
            } else {

                SuggestedWords.SuggestedWordInfo info = suggestions.get(position);

                String word = info.mWord.replace("\n", " ");
                // we will add 2 spaces around the word to have some spacing around the word
                // so it doesn't touch any neighbors
                suggestionViewHolder.suggestionText.setText(String.format(" %s ", word));


                // The first suggestion is drawn bold in highlightColor; the others use textColor.
                if (position == 0) {
                    suggestionViewHolder.suggestionText.setTextColor(highlightColor);
                    suggestionViewHolder.suggestionText.setTypeface(typeface, Typeface.BOLD);
                } else {
                    if (info.isClipboardShortcut()) {
                        // Replaces the padded text with the ellipsized word, without the
                        // surrounding spaces.
                        suggestionViewHolder.suggestionText.setText(ellipsize(word));
                    }
                    suggestionViewHolder.suggestionText.setTextColor(textColor);
                    suggestionViewHolder.suggestionText.setTypeface(typeface);

                    // With the remote flag on, words from the history dictionary turn italic and
                    // all others normal. With it off, the typeface set above stays.
                    if(FirebaseRemoteConfig.getInstance().getBoolean("highlight_user_words")) {
                        if (info.mSourceDict.mDictType.equals("history"))
                            suggestionViewHolder.suggestionText.setTypeface(typeface, Typeface.ITALIC);
                        else
                            suggestionViewHolder.suggestionText.setTypeface(typeface, Typeface.NORMAL);
                    }
                }

                suggestionViewHolder.divider.setBackgroundColor(dividerColor);
                // The last item hides its divider. With a footer, the footer is last, so every
                // suggestion keeps its divider.
                suggestionViewHolder.divider.setVisibility((position == getItemCount() - 1) ? GONE : VISIBLE);

                suggestionViewHolder.suggestionText.setOnClickListener(view -> {
                    // position is captured at bind time and the list may have been replaced since,
                    // so a tap past the current end is ignored.
                    if (position >= 0 && position < suggestions.size()) {
                        SuggestedWords.SuggestedWordInfo suggestedWordInfo = suggestions.get(position);
                        // The listener receives the index through the info object itself, which
                        // keeps the value afterwards.
                        suggestedWordInfo.indexOfSuggestion = position;
                        listener.onSuggestionPicked(suggestedWordInfo);
                    }
                });

                suggestionViewHolder.suggestionText.setOnLongClickListener(view -> {
                    if (position >= 0 && position < suggestions.size()) {
                        SuggestedWords.SuggestedWordInfo suggestedWordInfo = suggestions.get(position);
                        suggestedWordInfo.indexOfSuggestion = position;
                        listener.onSuggestionLongPress(suggestedWordInfo, position);
                    }
                    // Returning true consumes the long press so a normal click does not also fire.
                    return true;
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SuggestionViewHolder(LayoutInflater.from(getContext()).inflate(viewType, parent, false));
        }

        private class SuggestionViewHolder extends RecyclerView.ViewHolder {
            TextView suggestionText;
            View divider;
            Button footerButton;

            public SuggestionViewHolder(View itemView) {
                super(itemView);
                suggestionText = itemView.findViewById(R.id.text);
                divider = itemView.findViewById(R.id.divider);
                footerButton = itemView.findViewById(R.id.footer_button);
                // findViewById returns null when the inflated layout has no footer_button, so only
                // holders whose layout contains one are styled.
                if (footerButton != null) {
                    // The button background resource is applied only on API 21 and later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        footerButton.setBackgroundResource(R.drawable.suggestion_footer_button_background);
                    }
                    footerButton.setTextColor(footerTextColor);
                }
            }
        }
    }
}
