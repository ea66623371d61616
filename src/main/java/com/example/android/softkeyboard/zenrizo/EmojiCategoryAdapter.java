/*
 * Shows the emoji category tabs as a row of icons and tracks which one is selected. A tap, or a
 * setSelectedIndex call from the owner, moves the single selectedIndex and rebinds the old and new
 * rows, so only one row shows its marker. Only a tap reports the new position to the listener.
 */
package com.example.android.softkeyboard.zenrizo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.keyboard.KeyboardThemeHelper;
import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.R;

import java.util.ArrayList;

public class EmojiCategoryAdapter extends RecyclerView.Adapter<EmojiCategoryAdapter.CategoryViewHolder>
{
    /**
     * Set in onCreateViewHolder and read in onBindViewHolder to choose the selected row's icon.
     */
    boolean darkTheme;
    private ArrayList<EmojiCategory> categories;
    /**
     * Stays -1 until something is selected, so no row appears selected at first.
     */
    private int selectedIndex = -1;
    private OnCategorySelectedListener listener;

    public EmojiCategoryAdapter( ArrayList<EmojiCategory> categories )
    {
        this.categories = categories;
    }

    @Override
    public void onBindViewHolder( CategoryViewHolder holder, int position )
    {
        // The selected row uses icon in a dark theme and selectedIcon otherwise; every other row
        // uses unselectedIcon.
        holder.iconView.setImageResource( position == selectedIndex ? ( darkTheme ? categories.get( position ).icon :
                categories.get( position ).selectedIcon ) : categories.get( position ).unselectedIcon );
        holder.selectionMarker.setVisibility( position == selectedIndex ? View.VISIBLE : View.INVISIBLE );
        // The category title becomes the content description, so accessibility services can name
        // an icon-only tab.
        String title = holder.itemView.getContext().getString( categories.get( position ).titleRes );
        holder.itemView.setContentDescription( title );
    }

    @Override
    public CategoryViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
    {
        Context context = parent.getContext();
        // The dark-theme flag is refreshed each time a holder is created.
        darkTheme = KeyboardThemeHelper.isDarkTheme( context );
        LayoutInflater inflater = LayoutInflater.from( context );
        View view = inflater.inflate( R.layout.emoji_category_item, parent, false );
        return new CategoryViewHolder( view );
    }

    @Override
    public int getItemCount()
    {
        return categories.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        public ImageView iconView;
        public ImageView selectionMarker;

        public CategoryViewHolder( View view )
        {
            super( view );
            iconView = view.findViewById( R.id.icon );
            selectionMarker = view.findViewById( R.id.selection_marker );
            view.setOnClickListener( this );
        }

        @Override
        public void onClick( View view )
        {
            int oldSelectedIndex = selectedIndex;
            // The listener receives the same position now held in selectedIndex, before the rows
            // are rebound.
            selectedIndex = getAdapterPosition();
            if( listener != null )
                listener.onCategorySelected( getAdapterPosition() );
            // Both rows are rebound: the old one loses its marker and selected icon, and the new
            // one gains them.
            notifyItemChanged( oldSelectedIndex );
            notifyItemChanged( selectedIndex );
            Settings.getInstance().generateAudioHapticFeedback( 0, view );
        }
    }

    /**
     * Used when the page changes without a tap. It does not call the listener, so syncing the tabs
     * from the pager cannot loop back into the pager.
     */
    public void setSelectedIndex( int selectedIndex )
    {
        int oldIndex = this.selectedIndex;
        this.selectedIndex = selectedIndex;
        notifyItemChanged( oldIndex );
        notifyItemChanged( this.selectedIndex );
    }

    public void setOnCategorySelectedListener( OnCategorySelectedListener onCategorySelectedListener )
    {
        this.listener = onCategorySelectedListener;
    }

    public interface OnCategorySelectedListener
    {
        void onCategorySelected( int position );
    }
}
