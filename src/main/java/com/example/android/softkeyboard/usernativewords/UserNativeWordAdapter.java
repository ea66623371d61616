/*
 * Lists the saved words with their English and native spellings, one per row. Each row has a
 * checkbox that shows only in selection mode and is checked when the row's Word is in the selected
 * list. A long press toggles a word whether or not selection mode is on, and the adapter never
 * turns the mode on itself, so checkboxes appear only after the caller calls
 * setSelectionMode(true). Each toggle tells the listener the new count and rebinds every row.
 */
package com.example.android.softkeyboard.usernativewords;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.android.softkeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved words, one row each. A long press starts selecting; in selection mode a tap toggles a
 * row, and the listener hears the number selected.
 */
public class UserNativeWordAdapter extends RecyclerView.Adapter<UserNativeWordAdapter.Holder> {

    public interface SelectionListener {
        void onSelectionChanged(int selectedCount);
    }

    /**
     * The caller's list, held as given; changes to it show after a notify call.
     */
    private final List<UserNativeWordStore.Word> words;
    private final SelectionListener listener;
    /**
     * Matched with contains and remove, so by Word equality; Word keeps Object's identity
     * equality, so only the very objects held in words match.
     */
    private final List<UserNativeWordStore.Word> selected = new ArrayList<>();
    private boolean selectionMode;

    public UserNativeWordAdapter(List<UserNativeWordStore.Word> words, SelectionListener listener) {
        this.words = words;
        this.listener = listener;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /** Leaving selection mode clears the selection. */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) selected.clear();
        notifyDataSetChanged();
    }

    public List<UserNativeWordStore.Word> getSelectedItems() {
        // The live list, not a copy, so later toggles change it under the caller.
        return selected;
    }

    private void toggle(UserNativeWordStore.Word word) {
        // remove returns false when the word is absent, so one call adds or removes: with two
        // selected, tapping one of them reports a count of 1.
        if (!selected.remove(word)) selected.add(word);
        listener.onSelectionChanged(selected.size());
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user_native_word, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        UserNativeWordStore.Word word = words.get(position);
        holder.english.setText(word.english);
        holder.nativeWord.setText(word.nativeWord);
        holder.check.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        holder.check.setChecked(selected.contains(word));
        holder.itemView.setOnClickListener(v -> {
            if (selectionMode) toggle(word);
        });
        holder.itemView.setOnLongClickListener(v -> {
            // Returning true consumes the long press, so the click listener does not also fire and
            // toggle the word back.
            toggle(word);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView english;
        final TextView nativeWord;
        final CheckBox check;

        Holder(View view) {
            super(view);
            english = view.findViewById(R.id.tvEnglishWord);
            nativeWord = view.findViewById(R.id.tvNativeWord);
            check = view.findViewById(R.id.cbSelected);
        }
    }
}
