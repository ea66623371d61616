/*
 * Lets the user set how dark the photo background of a keyboard theme is and whether key borders
 * are drawn, then saves the theme. It takes a ThemeConfig from the launching intent and previews
 * the cropped cache image under an overlay view whose alpha is the theme opacity. The border
 * choice is written straight to Settings. Pressing done copies the full and cropped cache images
 * into a private per-theme folder and inserts or updates the theme through ThemeRepository on a
 * background task, then finishes with RESULT_OK.
 */
package com.example.android.softkeyboard.phototheme

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.SeekBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat

import com.android.inputmethod.latin.settings.Settings
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.example.android.softkeyboard.Helpers.ThemeRepository
import com.example.android.softkeyboard.theme.ThemeConfig
import com.example.android.softkeyboard.R
import com.example.android.softkeyboard.ViewIds

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.channels.FileChannel

class PhotoThemeBrightnessActivity : AppCompatActivity() {

    private lateinit var mFileCropped: File
    private lateinit var mFileFull: File
    private lateinit var mThemeData: ThemeConfig
    /**
     * True when the incoming theme has an empty id; decides whether a new id is generated and
     * whether the repository inserts or updates.
     */
    private var newTheme: Boolean = false
    private lateinit var mThemesDir: File
    private lateinit var progressDialog: ProgressDialog

    companion object FileCopier{
        /**
         * Copies sourceFile into destinationDir under the same name in one channel transfer;
         * FileOutputStream truncates an existing file of that name, so it is overwritten. Both
         * channels are closed in finally even if the transfer throws, and the exception still
         * reaches the caller.
         */
        fun copyFile(sourceFile: File, destinationDir: File) {
            val destFile = File(destinationDir, sourceFile.name)
            if (!destFile.exists()) {
                destFile.createNewFile()
            }

            var source: FileChannel? = null
            var destination: FileChannel? = null

            try {
                source = FileInputStream(sourceFile).getChannel()
                destination = FileOutputStream(destFile).getChannel()
                destination!!.transferFrom(source!!, 0, source!!.size())
            } finally {
                source?.close()
                destination?.close()
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pick_slider)

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            window.navigationBarColor = Color.BLACK
        }

        // The switch is hidden before Lollipop, but its listener and checked state are still set
        // below.
        findViewById<SwitchCompat>(ViewIds.switchBorder).visibility =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    View.VISIBLE
                else
                    View.GONE

        // The extra is required: if it is missing or of another type, this cast throws and
        // onCreate fails.
        mThemeData = intent.extras?.getSerializable("extra_theme_data") as ThemeConfig
        newTheme = mThemeData.themeId.isEmpty()

        // Slider and overlay are inverse: progress = (1 - opacity) * 100, so opacity 0.25 gives
        // progress 75.
        findViewById<SeekBar>(ViewIds.seekBar).progress = ((1-mThemeData.opacity)* 100).toInt()
        findViewById<View>(ViewIds.vOverlay).alpha = mThemeData.opacity
        // Fixed cache paths that the crop screen writes; the names must match the ones it uses.
        mFileCropped = File(cacheDir, "croped.jpg")
        mFileFull = File(cacheDir, "full.jpg")
        mThemesDir = this@PhotoThemeBrightnessActivity.getDir("photo_themes", Context.MODE_PRIVATE)
        progressDialog = ProgressDialog(this)
                .apply {
                    setMessage(getString(R.string.photo_theme_creating))
                    setCancelable(false)
                }
        if (!mThemesDir.exists()) {
            mThemesDir.mkdir()
        }

        val builder = Glide.with(this)
                .load(mFileCropped)
                .apply {
                    // The cache files keep the same path from one photo to the next, so caching is
                    // off and the preview is always decoded from the current file.
                    skipMemoryCache(true)
                    diskCacheStrategy(DiskCacheStrategy.NONE)
                }

        builder.into(findViewById<AppCompatImageView>(ViewIds.ivPhoto))

        findViewById<SeekBar>(ViewIds.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress 30 gives alpha 0.7; this alpha is what gets saved on done.
                findViewById<View>(ViewIds.vOverlay).alpha = 1 - progress.toFloat()/100
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        // The border choice is saved to Settings as soon as it is toggled, not on done.
        findViewById<SwitchCompat>(ViewIds.switchBorder).setOnCheckedChangeListener({ _, enabled ->
            findViewById<AppCompatImageView>(ViewIds.ivKeyboardOverlay)
                    .setImageResource(if (enabled)R.drawable.keyboard_overlay_stroke
                                      else R.drawable.keyboard_overlay)
            Settings.getInstance().setEnableKeyBorder(enabled)
        })
        // The listener is attached first, so restoring a stored true value fires it and swaps in
        // the stroked overlay.
        findViewById<SwitchCompat>(ViewIds.switchBorder)
                .isChecked = Settings.getInstance().isKeyBordersEnabled

        findViewById<Button>(ViewIds.btnDone).setOnClickListener {
            // Read from the overlay rather than the slider, so the saved opacity equals 1 -
            // progress / 100.
            mThemeData.opacity = findViewById<View>(ViewIds.vOverlay).alpha

            if (newTheme) {
                // The millisecond timestamp becomes the id and also names the theme's folder under
                // photo_themes.
                mThemeData.themeId = System.currentTimeMillis().toString()
            }

            ThemeSaveTask().execute(mFileFull, mFileCropped)
        }

    }

    /**
     * Inner so it can reach the dialog, folder and theme data; copying and the repository write
     * run in doInBackground, while the dialog and finishing run on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    inner class ThemeSaveTask : AsyncTask<File, Void, Unit>() {

        override fun onPreExecute() {
            if (!progressDialog.isShowing) {
                progressDialog.show()
            }
        }

        /**
         * Creates the theme folder if needed and copies each file into it, then records the theme;
         * a failed copy throws before the repository is touched.
         */
        protected fun saveThemeFiles(vararg params: File) {
            val themeDir = File(mThemesDir, mThemeData.themeId)
            if (!themeDir.exists()) {
                themeDir.mkdir()
            }
            for (file in params) {
                FileCopier.copyFile(file, themeDir)
            }
            if (newTheme){
                ThemeRepository.insertTheme(mThemeData)
            } else {
                ThemeRepository.updateTheme(mThemeData)
            }
        }

        override fun doInBackground(vararg params: File) {
            saveThemeFiles(*params)
        }

        override fun onPostExecute(result: Unit) {
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
            // RESULT_OK also makes the crop screen that started this one finish.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The cache images are only inputs for this screen; they stay while it is recreated (a
        // rotation), and by the time it is destroyed after saving they have been copied into the
        // theme folder.
        if (isChangingConfigurations) return
        if (mFileCropped.exists()){
            mFileCropped.delete()
        }
        if (mFileFull.exists()) {
            mFileFull.delete()
        }
    }
}
