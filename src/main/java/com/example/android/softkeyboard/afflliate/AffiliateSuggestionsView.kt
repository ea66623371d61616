/*
 * Shows a slide-in panel of affiliate suggestions for the current editor. updateForEditor runs for
 * each new editor: it resets all state, then loads from remote config the whitelist and link list
 * for the editor's package. matchSuggestion checks typed text. On a keyword hit it fills the
 * adapter with one templated item and slides the panel in after popupDelay; without a hit it
 * slides the panel out. translateAnimation prevents overlapping slides. Once the user closes the
 * panel, closeButtonClicked keeps it hidden until the next editor.
 */
package com.example.android.softkeyboard.afflliate

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.inputmethod.keyboard.KeyboardSwitcher
import com.android.inputmethod.latin.settings.Settings
import com.example.android.softkeyboard.Activities.WebViewActivity
import com.example.android.softkeyboard.Helpers.FirebaseEventLogger
import com.example.android.softkeyboard.Helpers.LinkUtils
import com.example.android.softkeyboard.R
import com.example.android.softkeyboard.ViewIds
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.util.regex.Pattern

class AffiliateSuggestionsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Holds the slide in progress; animateSlide ignores new requests while it is non-null, and the
     * slide clears it when it ends.
     */
    var translateAnimation: TranslateAnimation? = null

    private val adapter = AffiliateSuggestionsAdapter(onItemClick = { item ->
        FirebaseEventLogger.logItemEvent(context, "app_suggestion_link_clicked", appPackageName, item.affiliateId)
        slideOut()
        openSuggestion(item)
    })
    var thisAppSuggestions: ArrayList<AffiliateLinkItem> = ArrayList()
    /**
     * Delay in milliseconds between a keyword match and the panel appearing.
     */
    var popupDelay = 1L
    var appPackageName = ""
    var popupHandler = Handler()
    /**
     * Set when the user closes the panel; blocks further popups until updateForEditor resets it
     * for the next editor.
     */
    var closeButtonClicked = false

    init {
        inflate(context, R.layout.affiliate_suggestions_view, this)
        var closeButton: AppCompatImageView = findViewById(ViewIds.ivClose)

        if (KeyboardSwitcher.getInstance().isDarkTheme()) {
            closeButton.setImageResource(R.drawable.ic_close_white_24dp)
        } else {
            closeButton.setImageResource(R.drawable.ic_close_black_24dp)
        }

        findViewById<ImageView?>(ViewIds.ivClose)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                closeButtonClicked = true
                slideOut()

                FirebaseEventLogger.logVariantEvent(context, "app_suggestion_closed", appPackageName)
            }
        })

        findViewById<RecyclerView?>(ViewIds.rvAffiliateSuggestion)?.layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView?>(ViewIds.rvAffiliateSuggestion)?.adapter = adapter
        // Setting a click listener makes the panel clickable, so taps on empty areas of it are
        // consumed instead of reaching views beneath.
        setOnClickListener(NoOpClickListener)
    }

    fun shouldShowSuggestions(): Boolean {
        // In landscape the panel never shows, even when the current app has suggestions.
        return thisAppSuggestions.isNotEmpty() && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    fun updateForEditor(editorInfo: EditorInfo): Boolean {
        // Hides the panel and resets the slide, items and close state first, so every early return
        // below leaves the view empty and hidden.
        visibility = View.GONE
        translateAnimation = null
        adapter.replaceItems(ArrayList())
        thisAppSuggestions = ArrayList()
        closeButtonClicked = false

        val packageName = editorInfo.packageName ?: ""

        // Users who have purchased and editors without a package name get no suggestions.
        if (Settings.getInstance().hasPurchased() || TextUtils.isEmpty(packageName)) {
            return false
        }

        try {
            var remoteConfig = FirebaseRemoteConfig.getInstance()
            var whitelistType = StringListTypeToken().type
            var whitelist: ArrayList<String> = GsonBuilder().create().fromJson<ArrayList<String>>(remoteConfig.getString("app_suggestions_whitelist"), whitelistType)

            // Only whitelisted packages load links, and of those only links whose apps list
            // contains this package are kept.
            if (whitelist.contains(packageName)) {
                var allSuggestionsType = TypeToken.getParameterized(ArrayList::class.java, AffiliateLinkItem::class.java).getType()
                var allSuggestions: ArrayList<AffiliateLinkItem> = GsonBuilder().create().fromJson<ArrayList<AffiliateLinkItem>>(remoteConfig.getString("app_suggestions_v2"), allSuggestionsType)
                var allowedLinks = arrayListOf<AffiliateLinkItem>()

                for (link in allSuggestions) {
                    if (link.apps.contains(packageName)) {
                        allowedLinks.add(link)
                    }
                }

                thisAppSuggestions = allowedLinks
            } else {
                thisAppSuggestions = ArrayList()
            }
        } catch(e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)

            e.printStackTrace()

            thisAppSuggestions = ArrayList()
        }

        return shouldShowSuggestions()
    }

    fun matchSuggestion(text: CharSequence?): Boolean {
        var sentence = text ?: ""
        var matchingAffiliateItem: AffiliateLinkItem? = null
        var keyword: String? = null
        var query: String? = null

        // Every item and keyword list is scanned without stopping, so when several match, the last
        // one wins. For example the list [shoes, sneakers, boots] matches "new Sneakers" as a
        // whole word, ignoring case, and sets keyword to shoes; a one-entry list matches its own
        // word.
        thisAppSuggestions.forEach { item ->
            if (item.keywords != null) {
                item.keywords.forEach { keywordList ->
                    if (keywordList != null && keywordList.size != 0) {
                        var isKeyword = false

                        // The first entry names the keyword; the following entries are matched against the text
                        keywordList.forEach { word ->
                            if (isKeyword || keywordList.size <= 1) {
                                var pattern = Pattern.compile("\\b$word\\b", Pattern.CASE_INSENSITIVE)
                                var matcher = pattern.matcher(sentence)
                                var match = matcher.find()

                                if (match) {
                                    keyword = keywordList.get(0)
                                    matchingAffiliateItem = item
                                    query = sentence.toString()
                                }
                            }

                            isKeyword = true
                        }
                    }
                }
            }
        }

        // No match cancels a pending popup and slides any visible panel out.
        if (matchingAffiliateItem == null) {
            popupHandler.removeCallbacksAndMessages(null)
            slideOut()
            return false
        }

        val text = replaceKeywords(matchingAffiliateItem!!.text, keyword!!)
        // The URL gets the keyword, then the whole typed sentence, URI-encoded, in place of
        // {query}.
        val affiliateUrl = replaceKeywords(matchingAffiliateItem!!.affiliateUrl, keyword!!).replace("{query}", Uri.encode(query!!))
        // Without a webViewTitle, the title is the item's text as stored, before keyword
        // replacement.
        val webViewTitle = if (matchingAffiliateItem!!.webViewTitle != null) {
            replaceKeywords(matchingAffiliateItem!!.webViewTitle!!, keyword!!)
        } else {
            matchingAffiliateItem!!.text
        }
        val allowedLinks: ArrayList<AffiliateLinkItem> = arrayListOf(
            matchingAffiliateItem!!.copy(text = text, affiliateUrl = affiliateUrl, webViewTitle = webViewTitle)
        )

        adapter.replaceItems(allowedLinks)

        // A popup is scheduled only when the panel is not already on screen; a visible panel just
        // has its items refreshed in place.
        if (!isShown && !closeButtonClicked && shouldShowSuggestions()) {
            popupHandler.removeCallbacksAndMessages(null)
            popupHandler.postDelayed(object : Runnable {
                override fun run() {
                    visibility = View.VISIBLE
                    // Slides up from below by the panel's full height to its resting place over
                    // 400 ms, and logs the shown event only once the animation ends.
                    animateSlide(computeItemOffset(adapter.itemCount), 0F, 400, { FirebaseEventLogger.logItemEvent(context, "app_suggestion_shown", appPackageName, matchingAffiliateItem!!.affiliateId) })
                }
            }, popupDelay)
        }

        return true
    }

    fun replaceKeywords(text: String, keyword: String): String {
        return text.replace("{keyword}", keyword)
    }

    fun slideOut() {
        if (isShown) {
            // Slides down by the panel height over 300 ms and only then hides the view; an already
            // hidden panel is left alone.
            animateSlide(0F, computeItemOffset(adapter.itemCount), 300) { visibility = View.GONE }
        }
    }

    fun dismissByClose() {
        closeButtonClicked = true
        // Hides at once without animation and, like the close button, keeps the panel from popping
        // up again until the next editor.
        visibility = View.GONE
    }

    private fun animateSlide(fromYDelta: Float, toYDelta: Float, durationMilliseconds: Long, animateDone: () -> Unit) {
        // A request made while another slide runs is dropped entirely, including its animateDone
        // callback.
        if (translateAnimation == null) {
            val animation = TranslateAnimation(0F, 0F, fromYDelta, toYDelta)

            animation.duration = durationMilliseconds
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    animateDone()

                    translateAnimation = null
                }

                override fun onAnimationStart(animation: Animation?) {}
            })

            translateAnimation = animation

            startAnimation(animation)
        }
    }

    private fun computeItemOffset(numItems: Int): Float {
        // Height is rows times row height plus top and bottom margins, plus the header; with one
        // row of 60 px, 4 px margins and a 20 px header the offset is 88 px.
        return (
            (numItems * (resources.getDimensionPixelSize(R.dimen.affiliate_suggestion_height) + resources.getDimensionPixelSize(R.dimen.affiliate_suggestion_margin_vertical) * 2)
            + resources.getDimensionPixelSize(R.dimen.affiliate_suggestion_header_height))
        ).toFloat()
    }

    private fun openSuggestion(item: AffiliateLinkItem) {
        // An empty URL opens nothing. Otherwise a custom tab takes precedence over the external
        // browser, and the in-app WebViewActivity is the fallback.
        if (item.affiliateUrl.length > 0) {
            if (item.openInCustomTab) {
                LinkUtils.openCustomTab(context, item.affiliateUrl)
            } else if (item.openInBrowser) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(item.affiliateUrl))
                // NEW_TASK is required to start an activity from a context that is not an
                // Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                context.startActivity(intent)
            } else {
                val webView = Intent(context, WebViewActivity::class.java)
                webView.putExtra("url", item.affiliateUrl)
                webView.putExtra("show_action_bar", true)
                webView.putExtra("go_back", true)
                webView.putExtra("title_text", item.webViewTitle)
                webView.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK

                context.startActivity(webView)
            }
        }
    }
}
