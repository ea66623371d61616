/*
 * Shows clipboard items as RecyclerView rows, each with a text, an optional shortcut, and pin,
 * edit and delete icons. updateClips replaces the whole list and clears the selection.
 * selectedPosition holds the selected row, with -2 meaning none. onBindViewHolder derives every
 * overlay and icon visibility from selectedPosition, editHidden and the listener's
 * isSelectionActive(). It forwards taps to ClipboardAdapterListener, passing the clip text for
 * plain clicks and the adapter position for icon and long clicks.
 */
package com.example.android.softkeyboard.clipboard

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.android.softkeyboard.R

class ClipboardAdapter(
    private val clipTextColor: Int,
    private val shortcutTextColor: Int,
    private val backgroundColor: Int,
    private val selectedColor: Int,
    private val pinIconRes: Int,
    private val deleteIconRes: Int,
    private val editIconRes: Int,
    private val editHidden: Boolean,
    private val clipboardAdapterListener: ClipboardAdapterListener,
) : RecyclerView.Adapter<ClipboardAdapter.ClipboardViewHolder>() {

    private val clips = ArrayList<ClipboardItem>()
    /**
     * The value -2 stands for no selected row and is never equal to a bound position, because
     * those start at 0.
     */
    private var selectedPosition = -2

    /**
     * This only stores the index and does not notify the adapter, so the caller has to trigger a
     * rebind before rows reflect it.
     */
    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
    }

    fun clearSelection() {
        this.selectedPosition = -2
    }

    /**
     * The old selection is dropped because its index could point at a different item in the new
     * list. The items are copied into clips, so later adding to or removing from newData does not
     * change what is shown.
     */
    fun updateClips(newData: ArrayList<ClipboardItem>) {
        selectedPosition = -2
        clips.clear()
        clips.addAll(newData)
        notifyDataSetChanged() // ensures RecyclerView knows to update everything
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClipboardViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.clipboard_row, parent, false)
        return ClipboardViewHolder(view)
    }

    override fun getItemCount(): Int = clips.size

    override fun onBindViewHolder(holder: ClipboardViewHolder, position: Int) {
        val item = clips[position]

        holder.tvClip.text = item.text

        holder.tvShortcut.text = item.shortcut
        // GONE rather than INVISIBLE, so a row without a shortcut gives up that space.
        holder.tvShortcut.visibility = if (item.shortcut == null) View.GONE else View.VISIBLE

        holder.ivDelete.setImageResource(this.deleteIconRes)
        holder.ivEdit.setImageResource(this.editIconRes)
        holder.ivPin.setImageResource(this.pinIconRes) // Default (unselected)
        holder.ivPinClipOverlay.setImageResource(this.pinIconRes) // Selected / Pinned

        // Set Faded icon drawable
        val gradientDrawable = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(Color.TRANSPARENT, selectedColor)
        ).apply {
            shape = GradientDrawable.RECTANGLE
            // top-left, top-right, bottom-right, bottom-left (radius in px)
            val r = 8f
            // Each corner takes an x and a y radius, so only the left corners are rounded by 8 px
            // and the right edge stays square where the gradient reaches selectedColor.
            cornerRadii = floatArrayOf(r, r, 0f, 0f, 0f, 0f, r, r)
        }
        holder.ivClipboardItemFade.setImageDrawable(gradientDrawable)


        // editHidden also decides below which of the two pin icons a row shows.
        if (editHidden) {
            holder.ivEdit.visibility = View.GONE
        } else {
            holder.ivEdit.visibility = View.VISIBLE
        }


        // Devices newer than KitKat get drawable backgrounds, while KitKat and older get flat
        // colors from the constructor.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            holder.itemView.setBackgroundResource(R.drawable.clipboard_input_shadow)
            holder.llClipSelectedContainer.setBackgroundResource(R.drawable.clipboard_row_shape)
        } else {
            holder.itemView.setBackgroundColor(this.backgroundColor)
            holder.llClipSelectedContainer.setBackgroundColor(selectedColor)
        }
        // For example, with no selection (-2) every row dims only while the listener reports an
        // active selection. With selectedPosition 3, rows 0, 1, 2 and 4 dim and row 3 does not.
        holder.clipDimmedOverlay.visibility =
            if (selectedPosition == -2 && clipboardAdapterListener.isSelectionActive()
                || position != selectedPosition && selectedPosition != -2
            ) View.VISIBLE else View.GONE

        // The normal pin is made INVISIBLE rather than GONE so the row keeps its layout width
        // while the highlight container covers it.
        if (position == selectedPosition) {
            holder.llClipSelectedContainer.visibility = View.VISIBLE
            holder.ivClipboardItemFade.visibility = View.VISIBLE
            holder.ivPin.visibility = View.INVISIBLE

            if (editHidden) {
                holder.ivPinClipOverlay.visibility = View.VISIBLE
            } else {
                holder.ivPinClipOverlay.visibility = View.GONE
            }
        } else {
            holder.llClipSelectedContainer.visibility = View.GONE
            holder.ivClipboardItemFade.visibility = View.GONE
            holder.ivPinClipOverlay.visibility = View.GONE

            // When edit is shown, an unselected row hides its pin but keeps its space.
            if (editHidden) {
                holder.ivPin.visibility = View.VISIBLE
            } else {
                holder.ivPin.visibility = View.INVISIBLE
            }
        }

        // Plain clicks pass the clip text rather than its position.
        holder.container.setOnClickListener {
            clipboardAdapterListener.onClipClicked(item.text)
        }

        // Both pin icons report the same position, so the listener gets one callback whichever
        // icon is visible.
        holder.ivPin.setOnClickListener {
            clipboardAdapterListener.onPinClicked(position)
        }

        holder.ivPinClipOverlay.setOnClickListener {
            clipboardAdapterListener.onPinClicked(position)
        }

        holder.ivEdit.setOnClickListener {
            clipboardAdapterListener.onEditClicked(position)
        }

        holder.ivDelete.setOnClickListener {
            clipboardAdapterListener.onDeleteClicked(position)
        }

        // The boolean returned by onClipLongClicked is ignored, and editHidden is passed as its
        // second argument. Returning true marks the long press as consumed, so no click follows
        // it.
        val longClickListener = View.OnLongClickListener {
            clipboardAdapterListener.onClipLongClicked(position, editHidden)
            true // Event was handled
        }
        holder.container.setOnLongClickListener(longClickListener)
        holder.itemView.setOnLongClickListener(longClickListener)
    }

    /**
     * The ID comes from the item's hashCode widened to Long, so items that hash equally share an
     * ID.
     */
    override fun getItemId(position: Int): Long {
        return clips[position].hashCode().toLong()
    }

    /**
     * Declared inner so the init block can read the adapter's colors and listener.
     */
    inner class ClipboardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: View = itemView.findViewById(R.id.v_clipboard_input_background)
        val llClipSelectedContainer: View = itemView.findViewById(R.id.v_selected_clipboard_background)
        val tvClip: TextView = itemView.findViewById(R.id.tv_clipboard_input)
        val tvShortcut: TextView = itemView.findViewById(R.id.tv_shortcut)
        val ivDelete: ImageView = itemView.findViewById(R.id.iv_action_1)
        val ivEdit: ImageView = itemView.findViewById(R.id.iv_action_2)
        val ivPin: ImageView = itemView.findViewById(R.id.iv_pinned_normal)
        val ivPinClipOverlay: ImageView = itemView.findViewById(R.id.iv_pinned_selected)
        val ivClipboardItemFade: ImageView = itemView.findViewById(R.id.iv_faded_icon)
        val clipDimmedOverlay: View = itemView.findViewById(R.id.v_dimmedOverlay)

        /**
         * These are set once when the holder is created, not on each bind. A tap on the row
         * outside the container reaches onEmptyAreaClicked.
         */
        init {
            tvClip.setTextColor(clipTextColor)
            tvShortcut.setTextColor(shortcutTextColor)

            itemView.setOnClickListener { clipboardAdapterListener.onEmptyAreaClicked() }

        }
    }
}
