/*
 * Shows a grid of themes chosen by a boolean passed through fragment arguments: newInstance stores
 * it, onCreate reads it back, and onViewCreated binds the grid and fills it through populateGrid.
 * With the flag set the grid gets ThemeRepository.getAllThemes, otherwise getThemes, and
 * ThemeAdapter receives the flag too. onAttach rejects any host context that is not a ThemeSelect.
 */
package com.example.android.softkeyboard.phototheme

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import androidx.fragment.app.Fragment
import com.example.android.softkeyboard.Activities.ThemeSelect
import com.example.android.softkeyboard.Helpers.ThemeRepository
import com.example.android.softkeyboard.R
import com.example.android.softkeyboard.adapters.ThemeAdapter

class ThemeSelectFragment : Fragment() {

    companion object Factory {
        fun newInstance(isPhotoTheme: Boolean): ThemeSelectFragment {
            val instance = ThemeSelectFragment()
            val args = Bundle()
            // Fragment arguments are restored when the system re-creates the fragment; this key
            // must match the one onCreate reads.
            args.putBoolean("is_photo_theme", isPhotoTheme)
            instance.arguments = args
            return instance
        }
    }

    private lateinit var storeGrid: GridView
    private lateinit var themeAdapter: ThemeAdapter
    private var isPhotoTheme = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Without arguments the flag stays false, so the grid shows getThemes.
            isPhotoTheme = it.getBoolean("is_photo_theme", false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_theme_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        storeGrid = view.findViewById(R.id.store_grid)

        // Must follow the findViewById above, since populateGrid reads the lateinit storeGrid.
        populateGrid()
    }

    /**
     * Connect theme adapter to grid
     */
    fun populateGrid() {
        // Populate grid for desired theme type
        val themes = if (isPhotoTheme) {
            ThemeRepository.getAllThemes()
        } else {
            ThemeRepository.getThemes()
        }

        themeAdapter = ThemeAdapter(
            requireContext(),
            themes,
            isPhotoTheme
        )
        storeGrid.adapter = themeAdapter
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Any other host throws here on attach, before any view is created.
        if (context !is ThemeSelect) {
            throw Exception("ThemeSelectFragment::themeAdapter requires ThemeSelectActivity::themeSelected(Theme theme) method Use with ThemeSelectActivity")
        }
    }
}
