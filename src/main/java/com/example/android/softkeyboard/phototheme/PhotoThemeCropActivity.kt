/*
 * Shows a photo in a crop view so the user can pick the part used as keyboard background, either
 * for a new photo or for an existing theme being edited. A new photo is loaded from a path extra
 * and scaled down to screen width. An existing theme loads its stored full image and restores the
 * crop rectangle saved in the selected theme in Settings. Once an image is ready the next button
 * gets its listener; pressing it writes the cropped and full bitmaps as JPEGs to two cache files
 * and opens the brightness screen with a ThemeConfig. A RESULT_OK from that screen closes this one
 * too.
 */
package com.example.android.softkeyboard.phototheme

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.Button
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.android.inputmethod.latin.settings.Settings
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.example.android.softkeyboard.Helpers.ThemeRepository
import com.example.android.softkeyboard.theme.ThemeConfig
import com.example.android.softkeyboard.R
import com.example.android.softkeyboard.ViewIds
import com.theartofdev.edmodo.cropper.CropImageView

import java.io.File
import java.io.FileOutputStream

class PhotoThemeCropActivity() : AppCompatActivity() {

    private lateinit var mFilePath: String
    /**
     * Set only in a load callback; it is shown in the crop view and later saved as the full image.
     */
    private lateinit var mScaledBitmap: Bitmap
    private var screenWidth: Int = 0
    /**
     * A missing extra and an empty id both select the new-photo path.
     */
    private var themeId: String = ""
    /**
     * Set only on the edit path or by the save task; whether it is initialized tells the save task
     * to keep an existing id and opacity.
     */
    private lateinit var mThemeData: ThemeConfig
    private lateinit var progressDialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pick_photo)

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            window.navigationBarColor = Color.BLACK
        }

        themeId = intent.extras?.getString("extra_theme_id") ?: ""

        if (themeId.isEmpty()) {
            loadPhotoFromPath()
        } else {
            loadThemeImage()
        }

        // Used only by the save task, which a button click starts after onCreate has returned.
        progressDialog = ProgressDialog(this).apply {
            setMessage(getString(R.string.photo_theme_creating))
            setCancelable(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // onPostExecute only hides the dialog, so it is still attached to this activity's window
        // until dismissed here.
        progressDialog.dismiss()
    }

    private fun loadThemeImage() {
        // The crop rect, and later the id and opacity, come from Settings' selected theme, not
        // from themeId.
        mThemeData = Settings.getInstance().selectedTheme
        Glide.with(this)
                .load(ThemeRepository.getFullFile(this, themeId))
                .asBitmap()
                .apply {
            listener(object: RequestListener<File, Bitmap> {
                override fun onException(e: Exception?, model: File?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                    // Returning false leaves failure handling to Glide; setupNextButton never
                    // runs, so the next button gets no click listener.
                    return false
                }

                override fun onResourceReady(resource: Bitmap, model: File?, target: Target<Bitmap>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                    mScaledBitmap = resource
                    findViewById<CropImageView>(ViewIds.ivPhoto).setImageBitmap(mScaledBitmap)
                    mThemeData.apply {
                        findViewById<CropImageView>(ViewIds.ivPhoto).cropRect = Rect(left, top, right, bottom)
                    }
                    setupNextButton()
                    // Returning true marks the bitmap as handled, so Glide does not pass it on to
                    // the preload target.
                    return true
                }
            })
        }
                .preload()
    }

    private fun loadPhotoFromPath() {
        // Required on this path; !! throws if the extra is absent.
        mFilePath = intent.extras?.getString("extra_file_path")!!
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        screenWidth = metrics.widthPixels

        Glide.with(this)
                .load(mFilePath)
                .asBitmap()
                .apply {
                    listener(object: RequestListener<String, Bitmap> {

                        override fun onException(e: Exception?, model: String?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                            return false
                        }

                        override fun onResourceReady(resource: Bitmap, model: String?, target: Target<Bitmap>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                            mScaledBitmap = resource
                            // Only images wider than the screen are shrunk, keeping the aspect
                            // ratio: a 3000x2000 photo on a 1080-pixel-wide screen gives ratio
                            // 0.666… and becomes 1080x720. Narrower images are kept as loaded.
                            if (mScaledBitmap.width > screenWidth) {
                                val aspectRatio = mScaledBitmap.height.toFloat() / mScaledBitmap.width
                                val newHeight = (screenWidth * aspectRatio).toInt()
                                mScaledBitmap = Bitmap.createScaledBitmap(mScaledBitmap, screenWidth, newHeight, false)
                            }
                            findViewById<CropImageView>(ViewIds.ivPhoto).setImageBitmap(mScaledBitmap)
                            setupNextButton()
                            return true
                        }

                    })
                }
                .preload()
    }

    /**
     * Called only after a bitmap is in the crop view, so a click always has an image to crop and
     * mScaledBitmap is set.
     */
    private fun setupNextButton() {
        findViewById<Button>(ViewIds.btnNext).setOnClickListener({
            // The cropped bitmap is taken on the main thread at click time; the brightness screen
            // reads these two files and later deletes them.
            CropSaveTask().execute(
                    Pair(findViewById<CropImageView>(ViewIds.ivPhoto).croppedImage,
                            File(cacheDir, "croped.jpg")),
                    Pair(mScaledBitmap,
                            File(cacheDir, "full.jpg")))
        })
        findViewById<Button>(ViewIds.btnNext).visibility = View.VISIBLE
        findViewById<ProgressBar>(ViewIds.pbImageLoading).visibility = View.GONE
    }

    @SuppressLint("StaticFieldLeak")
    inner class CropSaveTask : AsyncTask<Pair<Bitmap, File>, Void, Unit>() {

        override fun onPreExecute() {
            if (!progressDialog.isShowing) {
                progressDialog.show()
            }
        }

        private fun saveBitmap(bitmap: Bitmap, file: File){
            FileOutputStream(file).use { fos ->
                // JPEG at quality 80; the stream is closed also when writing fails.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)
                fos.flush()
            }
        }

        /**
         * Builds the ThemeConfig for the next screen from the crop view's current rect. When
         * editing, the existing id and opacity are kept. For a new photo the id is empty, which
         * the brightness screen reads as a new theme, and opacity starts at 0.5. Each pair's
         * bitmap is then written to its file.
         */
        protected fun saveCroppedImages(vararg params: Pair<Bitmap, File>) {
            val id: String
            val opacity: Float
            if (this@PhotoThemeCropActivity::mThemeData.isInitialized) {
                id = mThemeData.themeId
                opacity = mThemeData.opacity
            } else {
                id = ""
                opacity = .5f
            }
            val rect = findViewById<CropImageView>(ViewIds.ivPhoto).cropRect
            mThemeData = ThemeConfig(
                    id,
                    rect.left, rect.top, rect.right, rect.bottom,
                    opacity)
            for (file in params) {
                saveBitmap(file.first, file.second)
            }
        }

        override fun doInBackground(vararg params: Pair<Bitmap, File>) {
            saveCroppedImages(*params)
        }

        override fun onPostExecute(result: Unit) {
            if (progressDialog.isShowing) {
                // Hidden rather than dismissed, so the same dialog can be shown again if the user
                // returns and presses next; onDestroy dismisses it.
                progressDialog.hide()
            }
            startActivityForResult(
                    Intent(this@PhotoThemeCropActivity, PhotoThemeBrightnessActivity::class.java).apply {
                        putExtra("extra_theme_data", mThemeData)
                    },
                    1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as backing out of the brightness screen, leaves this screen open
        // for another crop.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
