/*
 * Backs a single-choice list of GIF result labels. The chosen row is drawn in the selected colour
 * with its indicator shown, and every other row is drawn in the unselected colour.
 * selectedPosition is the shared state: a row tap or setSelectedPosition moves it and rebinds both
 * the old and the new row, and onBindViewHolder reads it to style each row. Taps are also passed
 * to an optional listener with a 1-based position.
 */
package com.example.android.softkeyboard.zenrizo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.R;

import java.util.ArrayList;

public class GifAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<GifResult> items = new ArrayList<>();
    private OnItemClickListener listener;
    private int selectedColor;
    /**
     * -1 means no row is chosen yet. getSelectedItem needs a real index, since items.get(-1)
     * throws IndexOutOfBoundsException.
     */
    private int selectedPosition = -1;
    private int unselectedColor;

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView indicator;
        public TextView textView;

        public ItemViewHolder(View view) {
            super(view);
            this.textView = view.findViewById(R.id.textView);
            this.indicator = view.findViewById(R.id.indicator);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The old position is kept so that both rows can be rebound after the selection moves.
            int previousPosition = GifAdapter.this.selectedPosition;
            GifAdapter.this.selectedPosition = getAdapterPosition();
            if (GifAdapter.this.listener != null) {
                // The listener gets a 1-based position, so tapping the third row (adapter position
                // 2) passes 3.
                GifAdapter.this.listener.onItemClick(GifAdapter.this.items.get(getAdapterPosition()), getAdapterPosition() + 1);
            }
            // Both rows are redrawn: the old one drops its highlight and the new one gains it.
            GifAdapter.this.notifyItemChanged(previousPosition);
            GifAdapter.this.notifyItemChanged(GifAdapter.this.selectedPosition);
            Settings.getInstance().generateAudioHapticFeedback(0, view);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(GifResult gifResult, int position);
    }

    public GifAdapter(ArrayList<GifResult> items, boolean darkTheme, int selectedColor, int unselectedColor) {
        // The caller's list is kept by reference. Later changes the caller makes to it show only
        // after a notify call.
        this.items = items;
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
    }

    public GifResult getSelectedItem() {
        return items.get(this.selectedPosition);
    }

    /**
     * selectedPosition is left unchanged, so the same index stays highlighted in the new list.
     */
    public void setItems(ArrayList<GifResult> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        int previousPosition = this.selectedPosition;
        this.selectedPosition = position;
        notifyItemChanged(previousPosition);
        notifyItemChanged(this.selectedPosition);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
        itemViewHolder.textView.setText(this.items.get(position).getText());
        itemViewHolder.textView.setTextColor(position == this.selectedPosition ? this.selectedColor : this.unselectedColor);
        // The indicator is INVISIBLE, not GONE, so rows keep their height whether or not it shows.
        itemViewHolder.indicator.setVisibility(position == this.selectedPosition ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The context is taken from the parent each time a row is created and is used to inflate
        // it.
        this.context = viewGroup.getContext();
        return new ItemViewHolder(LayoutInflater.from(this.context).inflate(R.layout.gif_filter_layout, viewGroup, false));
    }
}
