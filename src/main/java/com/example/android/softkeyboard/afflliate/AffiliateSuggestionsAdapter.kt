/*
 * Binds affiliate suggestion items to recycler rows. The owner pushes a new list through
 * replaceItems, which swaps the whole dataset and redraws every row. Each bound row styles its
 * card from the keyboard's current theme and forwards taps to the optional onItemClick callback
 * with that row's item.
 */
package com.example.android.softkeyboard.afflliate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.android.inputmethod.keyboard.KeyboardSwitcher
import com.example.android.softkeyboard.R

class AffiliateSuggestionsAdapter(
    private val dataset: ArrayList<AffiliateLinkItem> = ArrayList(),
    private val onItemClick: ((AffiliateLinkItem) -> Unit)? = null,
) : RecyclerView.Adapter<AffiliateSuggestionsAdapter.SuggestionViewHolder>() {

    /**
     * Clears before adding so the adapter shows exactly the given list, with no items left over
     * from an earlier editor or match.
     */
    fun replaceItems(allowedLinks: ArrayList<AffiliateLinkItem>) {
        dataset.clear()
        dataset.addAll(allowedLinks)

        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return dataset.size
    }

    override fun onBindViewHolder(holder: SuggestionViewHolder, position: Int) {
        val item = dataset[position]
        val keyboardSwitcher = KeyboardSwitcher.getInstance()

        if (keyboardSwitcher.isDarkTheme()) {
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(holder.cardView.context, R.color.black))
        } else {
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(holder.cardView.context, R.color.white))
        }

        holder.queryView.text = item.text
        holder.actionView.text = item.buttonText
        // Sets VISIBLE explicitly in the other case because recycled rows may still be GONE from
        // an earlier item.
        holder.iconView.visibility = if (item.hideOnline) View.GONE else View.VISIBLE

        // A null callback makes the tap do nothing.
        holder.itemView.setOnClickListener { onItemClick?.invoke(item) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_affiliate_suggestion, parent, false)

        return SuggestionViewHolder(itemView)
    }

    inner class SuggestionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val queryView: TextView = itemView.findViewById(R.id.tvQuery)
        val actionView: TextView = itemView.findViewById(R.id.btnText)
        val iconView: View = itemView.findViewById(R.id.ivAppIcon)
        val cardView: CardView = itemView.findViewById(R.id.cvAffiliateSuggestion)
    }
}
