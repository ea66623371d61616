/*
 * Shows a list of suggested apps as RecyclerView rows, each with an icon that Picasso loads from
 * the item's image URL and the item's name, and passes a tapped row's item to onItemClick. The
 * click listener set up in each holder reads the shared dataSet by the holder's current adapter
 * position, so changes to dataSet must go through the adapter's notify calls to keep positions
 * matching. IconLoadCallback hides the row's Lottie view when Picasso finishes, and on failure
 * also puts in a bundled icon.
 */
package com.example.android.softkeyboard.appsuggestions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.example.android.softkeyboard.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class AppSuggestionsAdapter(
    val dataSet: ArrayList<AppSuggestionModel>,
    val onItemClick: (AppSuggestionModel) -> Unit
) : RecyclerView.Adapter<AppSuggestionsAdapter.AppSuggestionViewHolder>() {

    inner class AppSuggestionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val rootView: View = view
        val icon: ImageView = view.findViewById(R.id.ivAppIcon)
        val appName: TextView = rootView.findViewById(R.id.tvAppName)
        val animation: LottieAnimationView = rootView.findViewById(R.id.lottiePromotedTile)

        init {
            rootView.findViewById<View>(R.id.root).setOnClickListener {
                // A tap can arrive after the row was removed or before layout; indexing dataSet
                // with NO_POSITION (-1) would throw.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // The position is read at click time, not bind time, so a row that has moved since
                // binding still reports its current item.
                val item = dataSet[adapterPosition]
                onItemClick(item)
            }
        }
    }

    class IconLoadCallback(private val holder: AppSuggestionViewHolder) : Callback {
        override fun onSuccess() {
            holder.animation.visibility = View.GONE
        }

        override fun onError(e: Exception?) {
            // The animation is hidden on both outcomes, so the placeholder never stays visible
            // over a failed icon.
            holder.animation.visibility = View.GONE
            holder.icon.setImageResource(R.drawable.menu_about_app_icon)// default icon
        }
    }

    override fun onBindViewHolder(holder: AppSuggestionViewHolder, position: Int) {
        val item = dataSet[position]
        Picasso.get().load(item.getImageUrl()).into(holder.icon, IconLoadCallback(holder))
        holder.appName.text = item.getName()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppSuggestionViewHolder {
        // attachToRoot is false because RecyclerView adds rows itself; parent is passed only so
        // the layout params resolve.
        val view = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.item_top_card_main,
                parent,
                false
            )
        return AppSuggestionViewHolder(view)
    }

    override fun getItemCount(): Int = dataSet.size
}
