/*
 * Shows the saved word pairs in a RecyclerView and lets the user select several and delete them.
 * loadSavedWords rebuilds the adapter from the store each time, or closes the screen with a toast
 * when nothing is saved. The adapter's selection callback turns on selection mode, which reveals
 * the Delete and Cancel controls. Cancel, back and every reload turn that mode off again. Deleting
 * removes each selected word by id and then reloads.
 */
package com.example.android.softkeyboard.usernativewords

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.android.softkeyboard.R

/** Lists all saved user-native words with multi-select delete support. */
class UserNativeWordListActivity : AppCompatActivity() {

    /**
     * Assigned only in loadSavedWords, and replaced with a new adapter after each delete.
     */
    private lateinit var mAdapter: UserNativeWordAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_native_words_list)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tvCancel).setOnClickListener { hideSelectionMode() }
        findViewById<Button>(R.id.btnDelete).setOnClickListener { deleteSelectedWords() }

        findViewById<RecyclerView>(R.id.rvUserNativeWords).layoutManager =
            LinearLayoutManager(this)

        loadSavedWords()
    }

    override fun onBackPressed() {
        // Back first leaves selection mode; only a second press closes the screen.
        if (mAdapter.isSelectionMode) hideSelectionMode()
        else super.onBackPressed()
    }

    // ---- Data loading -------------------------------------------------------

    private fun loadSavedWords() {
        val savedWords = UserNativeWordStore.getInstance(this).getAllWords()
        // If nothing is saved, e.g. after the last word is deleted, the screen closes instead of
        // showing an empty list.
        if (savedWords.isEmpty()) {
            Toast.makeText(this, getString(R.string.no_saved_words), Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // The callback receives the current selected count: the first selection turns on selection
        // mode, and Delete is enabled only while at least one word is selected.
        mAdapter = UserNativeWordAdapter(savedWords) { selectedCount ->
            if (!mAdapter.isSelectionMode) showSelectionMode()
            findViewById<Button>(R.id.btnDelete).isEnabled = selectedCount > 0
        }
        findViewById<RecyclerView>(R.id.rvUserNativeWords).adapter = mAdapter

        // A freshly loaded list always starts outside selection mode.
        hideSelectionMode()
    }

    // ---- Selection / deletion -----------------------------------------------

    private fun showSelectionMode() {
        mAdapter.setSelectionMode(true)
        findViewById<Button>(R.id.btnDelete).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvCancel).visibility = View.VISIBLE
    }

    private fun hideSelectionMode() {
        mAdapter.setSelectionMode(false)
        findViewById<Button>(R.id.btnDelete).visibility = View.GONE
        findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
    }

    private fun deleteSelectedWords() {
        // Deletes the selected words one at a time by id, then reloads so the list matches the
        // store.
        mAdapter.getSelectedItems().forEach { wordToDelete ->
            UserNativeWordStore.getInstance(this).deleteWord(wordToDelete.id)
        }
        loadSavedWords()
    }
}
