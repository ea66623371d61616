/*
 * Shows emoji titles in a RecyclerView, where each item pairs an encoded id with its list of
 * variants. The id is decoded with CodePointCodec for display. A tap reports the id, the shown
 * text and the first variant to the listener. A long press on an item with more than one variant
 * opens a skin-tone dialog from SkinToneManager. Picking a tone in that dialog replaces the item's
 * id in place, reports the choice and redraws that row; dismissDialog closes the last dialog
 * opened.
 */
package com.example.android.softkeyboard.adapters;

import android.app.Dialog;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.emoji.widget.EmojiTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.R;
import com.example.android.softkeyboard.zenrizo.CodePointCodec;
import com.example.android.softkeyboard.zenrizo.SkinToneManager;

import java.util.ArrayList;
import java.util.List;

public class TitleListAdapter extends RecyclerView.Adapter<TitleListAdapter.TitleViewHolder> {
    /**
     * Each pair is the encoded id shown as the title and its variants; the first variant is the
     * one a tap sends.
     */
    private List<Pair<String, ArrayList<String>>> items;
    private OnItemClickListener listener;
    /**
     * Only the most recently opened skin-tone dialog is kept, so dismissDialog can close only that
     * one.
     */
    private Dialog dialog;
    private int dialogBackgroundColor;

    public TitleListAdapter(List<Pair<String, ArrayList<String>>> items, OnItemClickListener listener, int
            dialogBackgroundColor) {
        this.items = items;
        this.listener = listener;
        this.dialogBackgroundColor = dialogBackgroundColor;
    }

    private String getTitle(int position) {
        return CodePointCodec.decode((items.get(position).first));
    }

    /**
     * More than one variant means a long press has tones to offer; a single-variant item shows no
     * indicator and ignores long presses.
     */
    private boolean hasVariants(int position) {
        return items.get(position).second.size() > 1;
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    public void setItems(List<Pair<String, ArrayList<String>>> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void onBindViewHolder(TitleViewHolder holder, int position) {
        holder.titleView.setText(getTitle(position));
        holder.variantIndicator.setVisibility(hasVariants(position) ? View.VISIBLE : View.GONE);
    }

    @Override
    public TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.emoji_title_item, parent, false);
        return new TitleViewHolder(view, listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemSelected(String categoryId, String title, String variant);
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        private EmojiTextView titleView;
        private OnItemClickListener listener;
        public ImageView variantIndicator;

        public TitleViewHolder(View view, OnItemClickListener listener) {
            super(view);
            titleView = view.findViewById(R.id.title);
            variantIndicator = view.findViewById(R.id.variant_indicator);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition reads the holder's current position, so a tap after a list change
            // reports the item now shown in this row.
            Pair<String, ArrayList<String>> entry = items.get(getAdapterPosition());
            // The title sent is the decoded text on screen, not the encoded id.
            listener.onItemSelected(entry.first, titleView.getText().toString(), entry.second.get(0));
            Settings.getInstance().generateAudioHapticFeedback(0, view);
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning false leaves the long press unconsumed for items without variants.
            if (!hasVariants(getAdapterPosition())) return false;
            dialog = SkinToneManager.INSTANCE.showSkinToneDialog(view, items.get(getAdapterPosition()).second,
                    dialogBackgroundColor, ((newCategory, newTitle) -> {
                    Pair<String, ArrayList<String>> oldData = items.get(getAdapterPosition());
                    // Only the id is replaced and the variant list is kept, so the row shows the
                    // chosen tone while later long presses still offer the same variants.
                    items.set(getAdapterPosition(), new Pair<>(newCategory, oldData.second));
                    // Reports the new id and title together with the first variant of the
                    // unchanged list.
                    listener.onItemSelected(newCategory, newTitle, oldData.second.get(0));
                    TitleListAdapter.this.notifyItemChanged(getAdapterPosition());
                    return null;
                }));
            dialog.show();
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
