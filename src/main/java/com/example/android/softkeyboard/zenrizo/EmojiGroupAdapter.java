/*
 * Shows one cell per emoji group; SkinToneManager groups the flat emoji list into pairs of a key
 * and its variants. Each cell displays the decoded key, and a tap sends the group to the click
 * listener. A long press on a group with more than one variant opens a skin-tone dialog. Choosing
 * a tone there replaces the group's key in place, so the cell then shows and sends that variant.
 */
package com.example.android.softkeyboard.zenrizo;

import android.app.Dialog;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.emoji.widget.EmojiTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.R;

import java.util.ArrayList;

public class EmojiGroupAdapter extends RecyclerView.Adapter<EmojiGroupAdapter.GroupViewHolder>
{
    /**
     * Each pair holds the encoded key shown in the cell (first) and its variant list (second);
     * setGroups replaces the whole list.
     */
    private ArrayList<Pair<String, ArrayList<String>>> groups;
    private OnEmojiGroupClickListener clickListener;
    private int backgroundColor;
    /**
     * The most recently opened skin-tone dialog, kept so that dismissDialog can close it.
     */
    private Dialog dialog;

    public EmojiGroupAdapter( ArrayList<String> emojis, OnEmojiGroupClickListener clickListener, int backgroundColor )
    {
        this.groups = SkinToneManager.INSTANCE.groupEmojis( emojis );
        this.clickListener = clickListener;
        this.backgroundColor = backgroundColor;
    }

    private boolean hasMultipleItems( int position )
    {
        return groups.get( position ).second.size() > 1;
    }

    @Override
    public void onBindViewHolder( GroupViewHolder holder, int position )
    {
        holder.titleView.setText( groupTitle( position ) );
        holder.expandIcon.setVisibility( hasMultipleItems( position ) ? View.VISIBLE : View.GONE );
    }

    @Override
    public GroupViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
    {
        LayoutInflater inflater = LayoutInflater.from( parent.getContext() );
        View view = inflater.inflate( R.layout.emoji_group_item, parent, false );
        return new GroupViewHolder( view );
    }

    public void dismissDialog()
    {
        if( dialog != null && dialog.isShowing() )
            dialog.dismiss();
    }

    public String groupTitle( int position )
    {
        // Keys are comma-separated hex code points, which CodePointCodec turns into displayable
        // text.
        return CodePointCodec.decode( groups.get( position ).first );
    }

    public void setGroups( ArrayList<String> emojis )
    {
        this.groups = SkinToneManager.INSTANCE.groupEmojis( emojis );
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return groups.size();
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
    {
        public EmojiTextView titleView;
        public ImageView expandIcon;

        public GroupViewHolder( View view )
        {
            super( view );
            titleView = view.findViewById( R.id.title );
            expandIcon = view.findViewById( R.id.expand_icon );
            titleView.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 28f );
            view.setOnClickListener( this );
            view.setOnLongClickListener( this );
        }

        @Override
        public void onClick( View view )
        {
            Pair<String, ArrayList<String>> group = groups.get( getLayoutPosition() );
            // Passes, in order, the group's current key, the text on screen and the first entry of
            // the variant list.
            clickListener.onGroupClicked( group.first, titleView.getText().toString(), group.second.get( 0 ) );
            Settings.getInstance().generateAudioHapticFeedback( 0, view );
        }

        @Override
        public boolean onLongClick( View view )
        {
            // Returning false for single-variant groups leaves the long press unhandled.
            if( !hasMultipleItems( getLayoutPosition() ) )
                return false;
            dialog = SkinToneManager.INSTANCE.showSkinToneDialog( view, groups.get( getLayoutPosition() ).second, backgroundColor, ( key, title ) ->
            {
                // getLayoutPosition is read when the user picks a tone, not when the dialog
                // opened.
                Pair<String, ArrayList<String>> group = groups.get( getLayoutPosition() );
                // Keeps the variant list and swaps only the key, so the next bind shows the chosen
                // variant.
                groups.set( getLayoutPosition(), new Pair<>( key, group.second ) );
                clickListener.onGroupClicked( key, title, group.second.get( 0 ) );
                SkinToneManager.INSTANCE.setSkinToneEnabled( true );
                notifyItemChanged( getLayoutPosition() );
                return null;
            } );
            dialog.show();
            return true;
        }
    }

    public interface OnEmojiGroupClickListener
    {
        void onGroupClicked( String code, String rawEmoji, String title );
    }
}
