/*
 * Shows the keyboard's clipboard panel, which lists recent and pinned text clips in two
 * RecyclerViews and lets the user paste, pin, edit or delete them. Clips are loaded from Settings
 * when the panel is shown and saved back to Settings as JSON after every change. Each save also
 * trims its list, to 4 recent or 50 pinned clips. Both adapters report taps and long presses
 * through listeners that share one selectionMode flag: a long press enters selection mode and
 * recolours the panel, and most later taps just leave it. setup must run before show or any clip
 * action, because it supplies the lateinit keyboard switcher and paste listener and attaches the
 * adapters.
 */
package com.example.android.softkeyboard.clipboard

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.android.inputmethod.keyboard.KeyboardSwitcher
import com.android.inputmethod.latin.settings.Settings
import com.example.android.softkeyboard.Helpers.FirebaseEventLogger
import com.example.android.softkeyboard.R
import com.example.android.softkeyboard.SoftKeyboard
import com.example.android.softkeyboard.Styleables
import com.google.gson.Gson
import java.util.concurrent.TimeUnit

/**
 * A ConstraintLayout that inflates its own layout and themes itself from styled attributes, so it
 * needs the AttributeSet supplied when it is inflated from XML.
 */
class ClipboardView(cxt: Context, attrs: AttributeSet) : ConstraintLayout(cxt, attrs) {

    private lateinit var mKeyboardSwitcher: KeyboardSwitcher
    private lateinit var mClipboardItemSelectedListener: ClipboardTextListener
    /**
     * Both lists are replaced with new trimmed copies by saveRecentClips and savePinnedClips, so
     * code that keeps a reference to an old list will not see later changes; refreshViews passes
     * the current lists to the adapters.
     */
    private var recentClips = arrayListOf<ClipboardItem>()
    private var pinnedClips = arrayListOf<ClipboardItem>()
    private val gson = Gson()
    /**
     * Shared by both adapters through isSelectionActive and by the shared touch listener; set only
     * in enterSelection and cleared only in exitSelection.
     */
    private var selectionMode = false
    private val backgroundColor: Int
    private val editIconRes: Int
    private val pinIconRes: Int
    private val deleteIconRes: Int
    private val backIconRes: Int
    private val emptyIconRes: Int
    private val addButtonBackgroundRes: Int
    private val addButtonIconRes: Int
    private val textColor: Int
    private val itemTextColor: Int
    private val selectionTextColor: Int
    private val selectionColor: Int
    private val pinnedAdapter: ClipboardAdapter
    private val recentAdapter: ClipboardAdapter
    private val clipboardManager: ClipboardManager

    init {
        // The layout must be inflated before any findViewById below, or those lookups find
        // nothing.
        inflate(context, R.layout.clipboard_view, this)

        val keyboardAttr =
            context.obtainStyledAttributes(
                attrs,
                Styleables.Keyboard_Key,
                R.attr.keyboardStyle,
                R.style.Keyboard
            )

        backgroundColor =
            keyboardAttr.getColor(5, 0)

        val attributes = context.obtainStyledAttributes(attrs, Styleables.ClipboardView)

        editIconRes = attributes.getResourceId(3, 0)
        pinIconRes = attributes.getResourceId(4, 0)
        deleteIconRes =
            attributes.getResourceId(7, 0)
        backIconRes =
            attributes.getResourceId(2, 0)
        emptyIconRes =
            attributes.getResourceId(5, 0)
        attributes.getColor(6, 0)
        textColor =
            attributes.getColor(10, 0)
        itemTextColor = attributes.getColor(9, 0)
        selectionTextColor =
            attributes.getColor(11, 0)
        selectionColor =
            attributes.getColor(8, 0)

        addButtonBackgroundRes =
            attributes.getResourceId(0, 0)
        addButtonIconRes =
            attributes.getResourceId(1, 0)


        // The panel background uses the keyboard's colour, and applyBackgroundTheme later compares
        // that same value with Color.BLACK to pick the container colour.
        setBackgroundColor(backgroundColor)

        findViewById<AppCompatImageView>(R.id.ivClipboardBack).setImageResource(backIconRes)

        findViewById<TextView>(R.id.tvClipboardTitle).setTextColor(textColor)
        findViewById<TextView>(R.id.tvRecentTitle).setTextColor(textColor)
        findViewById<TextView>(R.id.tvPinnedTitle).setTextColor(textColor)
        findViewById<TextView>(R.id.tvEmptyClipboardTitle).setTextColor(textColor)
        findViewById<TextView>(R.id.tvEmptyClipboardMessage).setTextColor(textColor)

        findViewById<AppCompatImageView>(R.id.ivEmptyClipboard).setImageResource(emptyIconRes)
        findViewById<Button>(R.id.btnClipboardAddNew).setTextColor(textColor)
        // The add button's background and start icon are set only on Lollipop and later; older
        // versions keep the layout's own styling and only get the text colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<Button>(R.id.btnClipboardAddNew).setBackgroundResource(addButtonBackgroundRes)
            findViewById<Button>(R.id.btnClipboardAddNew).setCompoundDrawablesRelativeWithIntrinsicBounds(
                AppCompatResources.getDrawable(context,
                    addButtonIconRes),
                null,
                null,
                null)
        }


        // Both TypedArrays are recycled only after every value has been read, because reading from
        // a recycled array throws.
        keyboardAttr.recycle()
        attributes.recycle()

        // Pinned clips can be edited but not pinned again, so onPinClicked is left empty here;
        // recentAdapter below does the opposite with onEditClicked.
        pinnedAdapter = ClipboardAdapter(
            textColor,
            itemTextColor,
            backgroundColor,
            selectionColor,
            pinIconRes,
            deleteIconRes,
            editIconRes,
            false,
            object : ClipboardAdapterListener {
                override fun onPinClicked(position: Int) {}

                override fun onClipClicked(text: String) {
                    Settings.getInstance().generateAudioHapticFeedback(0, this@ClipboardView)
                    onClipSelected(text)
                }

                override fun onEditClicked(position: Int) {
                    Settings.getInstance().generateAudioHapticFeedback(0, this@ClipboardView)
                    editPinnedClip(position)
                }

                override fun onDeleteClicked(position: Int) {
                    Settings.getInstance().generateAudioHapticFeedback(0, this@ClipboardView)
                    showDeleteDialog(false, position)
                }

                override fun onClipLongClicked(position: Int, isRecent: Boolean): Boolean {
                    return enterSelection(position, isRecent)
                }

                override fun onEmptyAreaClicked() {
                    exitSelection()
                }

                override fun isSelectionActive() = selectionMode

            },
        )

        recentAdapter = ClipboardAdapter(
            textColor,
            itemTextColor,
            backgroundColor,
            selectionColor,
            pinIconRes,
            deleteIconRes,
            editIconRes,
            true,
            object : ClipboardAdapterListener {
                override fun onEditClicked(position: Int) {}

                // Moves a recent clip to the top of the pinned list. The clip is read before
                // removeAt so the same position still points to it. savePinnedClips may drop the
                // 51st pinned clip, and the order of the two saves decides which list is written
                // first.
                override fun onPinClicked(position: Int) {
                    Settings.getInstance().generateAudioHapticFeedback(0, this@ClipboardView)
                    pinnedClips.add(0, recentClips[position])
                    savePinnedClips()
                    recentClips.removeAt(position)
                    saveRecentClips()
                    exitSelection()
                    refreshViews()
                    FirebaseEventLogger.logEvent(context, "clipboard_item_pinned")
                }

                override fun onClipClicked(text: String) {
                    Settings.getInstance().generateAudioHapticFeedback(0, this@ClipboardView)
                    onClipSelected(text)
                }

                override fun onDeleteClicked(position: Int) {
                    Settings.getInstance().generateAudioHapticFeedback(0, this@ClipboardView)
                    showDeleteDialog(true, position)
                }

                override fun onClipLongClicked(position: Int, isRecent: Boolean): Boolean {
                    return enterSelection(position, isRecent)
                }

                override fun onEmptyAreaClicked() {
                    Settings.getInstance().generateAudioHapticFeedback(0, this@ClipboardView)
                    exitSelection()
                }

                override fun isSelectionActive() = selectionMode

            },
        )

        findViewById<RecyclerView>(R.id.rvPinnedClips).apply {
            layoutManager =
                StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        }

        findViewById<RecyclerView>(R.id.rvRecentClips).apply {
            layoutManager =
                StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        }

        // Each list gets its own item animator, so pin, delete and edit changes are animated in
        // both lists.
        findViewById<RecyclerView>(R.id.rvPinnedClips).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.rvRecentClips).itemAnimator = DefaultItemAnimator()

        // Stable ids are turned on here, before setup attaches the adapters, because
        // RecyclerView.Adapter throws if this is changed once an observer is registered.
        recentAdapter.setHasStableIds(true)
        pinnedAdapter.setHasStableIds(true)

        clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // Shared by both lists. It acts only on ACTION_UP, so scroll gestures pass through. A
        // release over empty space while selecting leaves selection mode and consumes the event;
        // every other event goes on to the item views.
        val touchListener = object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (e.action != MotionEvent.ACTION_UP) return false
                val child = rv.findChildViewUnder(e.x, e.y)
                if (child == null && selectionMode) {
                    Settings.getInstance().generateAudioHapticFeedback(0, this@ClipboardView)
                    exitSelection()
                    return true
                }
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        }

        findViewById<RecyclerView>(R.id.rvRecentClips).addOnItemTouchListener(touchListener)
        findViewById<RecyclerView>(R.id.rvPinnedClips).addOnItemTouchListener(touchListener)

    }

    /**
     * While selecting, tapping a clip only leaves selection mode and does not paste; otherwise the
     * text goes to the paste listener set in setup.
     */
    private fun onClipSelected(text: String) {
        if (selectionMode) {
            exitSelection()
        } else {
            mClipboardItemSelectedListener.onClipPasted(text)
        }
    }

    /**
     * Works as a toggle. A long press during selection leaves it and returns false; otherwise the
     * pressed item is marked in its own adapter, the other adapter is given -2, both lists are
     * redrawn, and true is returned so the long click counts as handled.
     */
    private fun enterSelection(position: Int, isRecent: Boolean): Boolean {
        if (selectionMode) {
            exitSelection()
        } else {
            selectionMode = true
            applySelectionTheme()

            if (isRecent) {
                recentAdapter.setSelectedPosition(position)
                pinnedAdapter.setSelectedPosition(-2)
            } else {
                recentAdapter.setSelectedPosition(-2)
                pinnedAdapter.setSelectedPosition(position)
            }

            recentAdapter.notifyDataSetChanged()
            pinnedAdapter.notifyDataSetChanged()
        }

        return selectionMode
    }

    /**
     * Reads both lists from Settings, and the !! throws if Settings returns null. Recent clips
     * older than an hour are dropped and the trimmed list is saved at once, so they stay gone on
     * the next load.
     */
    private fun loadClips() {
        val clips = Settings.getInstance().recentClipboard!!
        //remove older clips
        val outdated = clips.filter {
            // toMinutes truncates. A clip saved 61 minutes 30 seconds ago gives 61 > 60 and is
            // removed, while one saved 60 minutes 59 seconds ago gives 60 and is kept.
            TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - it.time) > 60
        }
        val toRemove = ArrayList(outdated)
        // removeAll acts on this list object, which is the one Settings returned.
        recentClips = clips
        if (toRemove.isNotEmpty()) {
            recentClips.removeAll(toRemove)
            saveRecentClips()
        }
        refreshViews()

        pinnedClips = Settings.getInstance().pinnedClipboard!!
        refreshViews()

        if (pinnedClips.isEmpty()) {
            findViewById<RecyclerView>(R.id.rvPinnedClips).visibility = View.GONE
            findViewById<TextView>(R.id.tvPinnedTitle).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.rvPinnedClips).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvPinnedTitle).visibility = View.VISIBLE
        }

    }

    /**
     * Runs after the clip has been removed and saved. It clears selection, redraws the lists and
     * asks the keyboard to refresh.
     */
    private fun deleteClip() {
        FirebaseEventLogger.logEvent(context, "clipboard_item_deleted")
        exitSelection()
        refreshViews()
        mKeyboardSwitcher.keyboardActions.refreshKeyboard()
    }

    private fun onClipEdited() {
        FirebaseEventLogger.logEvent(context, "clipboard_item_edited")
        exitSelection()
        refreshViews()
        mKeyboardSwitcher.keyboardActions.refreshKeyboard()
    }

    /**
     * The dialog callback replaces the clip at the same index, so an edited pinned clip keeps its
     * place in the list.
     */
    private fun editPinnedClip(position: Int) {
        val clipText = pinnedClips[position]
        mKeyboardSwitcher.keyboardActions.showClipEditDialog(false, clipText) {
            pinnedClips.removeAt(position)
            pinnedClips.add(position, it)
            savePinnedClips()
            onClipEdited()
        }
    }

    /**
     * Pushes the current lists to the adapters and shows or hides each section and its title. When
     * both lists are empty, the scroll view is swapped for the empty-clipboard message.
     */
    private fun refreshViews() {
        recentAdapter.updateClips(recentClips)
        pinnedAdapter.updateClips(pinnedClips)

        if (recentClips.isEmpty()) {
            findViewById<RecyclerView>(R.id.rvRecentClips).visibility = View.GONE
            findViewById<TextView>(R.id.tvRecentTitle).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.rvRecentClips).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvRecentTitle).visibility = View.VISIBLE
        }

        if (pinnedClips.isEmpty()) {
            findViewById<RecyclerView>(R.id.rvPinnedClips).visibility = View.GONE
            findViewById<TextView>(R.id.tvPinnedTitle).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.rvPinnedClips).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvPinnedTitle).visibility = View.VISIBLE
        }

        if (recentClips.isEmpty() && pinnedClips.isEmpty()) {
            findViewById<NestedScrollView>(R.id.svClipBoard).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llEmptyClipboard).visibility = View.VISIBLE
        } else {
            findViewById<NestedScrollView>(R.id.svClipBoard).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llEmptyClipboard).visibility = View.GONE
        }
    }

    /**
     * The selection theme is undone before the flag is cleared and both adapters are redrawn, so
     * items rebind with selection already off.
     */
    private fun exitSelection() {
        applyBackgroundTheme()
        selectionMode = false
        recentAdapter.clearSelection()
        pinnedAdapter.clearSelection()
        recentAdapter.notifyDataSetChanged()
        pinnedAdapter.notifyDataSetChanged()
    }

    private fun applyBackgroundTheme() {

        // A pure black keyboard background gets its own container colour; every other background
        // uses the default clipboard colour.
        val containerColorRes =
            if (backgroundColor == Color.BLACK) R.color.clipboard_background_black else R.color.clipboard_background
        findViewById<View>(R.id.clMainContainer).setBackgroundColor(
            ContextCompat.getColor(context, containerColorRes)
        )

        findViewById<TextView>(R.id.tvRecentTitle).setTextColor(textColor)
        findViewById<TextView>(R.id.tvPinnedTitle).setTextColor(textColor)
    }

    /**
     * Keeps only the first 50 pinned clips. New pins go in at index 0, so it is the oldest pins at
     * the end that are dropped.
     */
    private fun savePinnedClips() {
        pinnedClips = ArrayList(pinnedClips.take(50))
        Settings.getInstance().savePinnedClipboard(gson.toJson(pinnedClips))
    }

    /**
     * Keeps only the first 4 recent clips. New clips are inserted at the front, so the oldest ones
     * are dropped.
     */
    private fun saveRecentClips() {
        recentClips = ArrayList(recentClips.take(4))
        Settings.getInstance().saveRecentClipboard(gson.toJson(recentClips))
    }

    private fun resetSelectionState() {
        exitSelection()
    }

    private fun applySelectionTheme() {
        val statusColor = ContextCompat.getColor(context, R.color.clipboard_selection_background)
        findViewById<View>(R.id.clMainContainer).setBackgroundColor(statusColor)

        findViewById<TextView>(R.id.tvRecentTitle).setTextColor(selectionTextColor)
        findViewById<TextView>(R.id.tvPinnedTitle).setTextColor(selectionTextColor)
    }

    /**
     * On confirmation the clip at the given index is removed from the chosen list, that list is
     * saved, and deleteClip refreshes the panel. Cancelling changes nothing.
     */
    private fun showDeleteDialog(isRecent: Boolean, position: Int) {
        val alertDialog =
            AlertDialog.Builder(ContextThemeWrapper(context, R.style.ClipboardDeleteDialogTheme)).apply {
                setTitle(this@ClipboardView.context.getString(R.string.clipboard_delete_title))
                setMessage(this@ClipboardView.context.getString(R.string.clipboard_delete_message))
                setPositiveButton(android.R.string.yes) { _, _ ->
                    if (isRecent) {
                        recentClips.removeAt(position)
                        saveRecentClips()
                    } else {
                        pinnedClips.removeAt(position)
                        savePinnedClips()
                    }
                    deleteClip()
                }
                setNegativeButton(android.R.string.no, null)
            }.create()

        // The dialog is shown from the input method rather than an activity, so it is given the
        // keyboard view's window token and the attached-dialog window type, which lets it attach
        // to the keyboard's window.
        val window = alertDialog.window
        val layoutParams = window?.attributes
        layoutParams?.token = mKeyboardSwitcher.visibleKeyboardView.windowToken
        if (layoutParams != null) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
        }
        if (window != null) {
            window.attributes = layoutParams
        }
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        }
        alertDialog.show()
    }

    /**
     * Closes the panel by leaving selection, hiding the view and sending the panel-exit code to
     * the keyboard actions so the keyboard can switch back.
     */
    private fun hideAndExit() {
        exitSelection()
        hide()
        // -14 is the key code sent when leaving the clipboard view
        mKeyboardSwitcher.keyboardActions.onCodeInput(SoftKeyboard.CODE_ALPHA_FROM_PANEL, -1, -1, false)
    }

    fun hide() {
        visibility = View.GONE
    }

    /**
     * Reads only the first item of the system clipboard and returns without pasting if there is no
     * clip, item or text. New text is added to the top of the recent list, and at 4 clips the last
     * is dropped first. The text is pasted even when it is already in a list.
     */
    fun addPrimaryClip() {
        val clipData = clipboardManager.primaryClip
        if (clipData == null || clipData.getItemAt(0) == null || clipData.getItemAt(0).text == null)
            return

        val clip = clipData.getItemAt(0).text.toString()
        if (pinnedClips.doesNotContainClip(clip) && recentClips.doesNotContainClip(clip)) {
            // At 4 clips the last one is removed before the insert, so the list stays at 4.
            // saveRecentClips would also trim it to 4.
            if (recentClips.size >= 4) recentClips.removeAt(recentClips.size - 1)
            val item = ClipboardItem(clip, System.currentTimeMillis(), null)
            recentClips.add(0, item)
            saveRecentClips()
            resetSelectionState()
            refreshViews()
        }
        mClipboardItemSelectedListener.onClipPasted(clip)
    }

    /**
     * Must be called before show or any clip interaction, because the lateinit switcher and paste
     * listener are used by nearly every handler and the RecyclerViews have no adapter until here.
     */
    fun setup(
        keyboardSwitcher: KeyboardSwitcher,
        clipboardItemSelectedListener: ClipboardTextListener
    ) {
        this.mKeyboardSwitcher = keyboardSwitcher
        this.mClipboardItemSelectedListener = clipboardItemSelectedListener

        findViewById<RecyclerView>(R.id.rvPinnedClips).adapter = pinnedAdapter
        findViewById<RecyclerView>(R.id.rvRecentClips).adapter = recentAdapter

        findViewById<AppCompatImageView>(R.id.ivClipboardBack).setOnClickListener {
            Settings.getInstance().generateAudioHapticFeedback(0, this@ClipboardView)
            hideAndExit()
        }

        findViewById<Button>(R.id.btnClipboardAddNew).setOnClickListener {
            Settings.getInstance().generateAudioHapticFeedback(0, this@ClipboardView)
            // Opens the editor for a new clip with no starting clip and no callback, so this view
            // does not reload its lists when that dialog finishes.
            keyboardSwitcher.keyboardActions.showClipEditDialog(true, null, null)
        }
        findViewById<View>(R.id.ivClipBoardBottomPadding).setOnClickListener {
            Settings.getInstance().generateAudioHapticFeedback(0, this@ClipboardView)
            exitSelection()
        }
    }

    /**
     * The order matters here: selection is cleared, then the clips are reloaded and pruned, the
     * list scrolls to the top, and the panel takes the keyboard's height. Only then is it made
     * visible and the switcher told it is shown.
     */
    fun show() {
        resetSelectionState()
        loadClips()
        findViewById<NestedScrollView>(R.id.svClipBoard).scrollTo(0, 0)
        layoutParams.apply { height = mKeyboardSwitcher.getKeyboardHeight() }
        visibility = View.VISIBLE
        mKeyboardSwitcher.onClipboardShown()
    }
}
