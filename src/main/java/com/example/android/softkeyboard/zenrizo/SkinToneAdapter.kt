/*
 * Binds a list of encoded skin tone variants to TextViews in a RecyclerView grid. Each cell shows
 * the decoded text. A tap reports both the encoded key and the displayed text to fnOnClick.
 */
package com.example.android.softkeyboard.zenrizo

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.android.softkeyboard.R

class SkinToneAdapter(
    private val skinTones: List<String>,
    private val fnOnClick: (String, String) -> Unit
) :
    RecyclerView.Adapter<SkinToneAdapter.SkinToneViewHolder>() {
    override fun onBindViewHolder(holder: SkinToneViewHolder, position: Int) {
        (holder.itemView as TextView).text = CodePointCodec.decode(skinTones[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkinToneViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.skin_tone_item, parent, false) as TextView
        return SkinToneViewHolder(view)
    }

    override fun getItemCount(): Int {
        return skinTones.size
    }

    inner class SkinToneViewHolder(textView: TextView) :
        RecyclerView.ViewHolder(textView) {
        init {
            // The text size and listeners are set once, when the holder is created, because
            // holders are reused across rebinds.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24F);
            textView.setOnClickListener {
                // layoutPosition is read at click time, so the reported key matches the item the
                // cell currently shows.
                fnOnClick(skinTones[layoutPosition], textView.text.toString())
            }
            // Long clicks are not consumed, because the listener returns false.
            textView.setOnLongClickListener(NoOpLongClickListener);
        }
    }

    object NoOpLongClickListener : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            return false;
        }

    }
}
