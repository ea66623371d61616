/*
 * Tests the theme store and the photo-theme flow it starts: picking an image, cropping it, setting
 * brightness and key borders, saving, editing the saved crop and resetting it. The test pictures
 * have a red left half and a blue right half, so a sampled pixel tells the saved crop from the
 * full copy. Image loads and saves run off the main thread, so waitFor idles the main looper until
 * a condition holds, and opened turns the next started Intent into a live activity. Choices land
 * in the Settings singleton and ThemeRepository, which the assertions read back, and
 * keyboardBottom renders a new keyboard to check the colours a theme draws.
 */
package com.example.android.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.Activities.ThemeSelect;
import com.example.android.softkeyboard.Helpers.ThemeRepository;
import com.example.android.softkeyboard.phototheme.PhotoThemeBrightnessActivity;
import com.example.android.softkeyboard.phototheme.PhotoThemeCropActivity;
import com.example.android.softkeyboard.theme.ThemeConfig;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** The theme store: colour themes, and photo themes made, edited and reset from it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeStoreTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final Settings settings = Settings.getInstance();

    /** Runs the main looper until done holds; image loads and saves run on other threads. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, before giving up.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs work posted after the final check, and the assert makes a timeout fail
        // the test.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        // Fails if nothing was started or another class was. Otherwise the expected activity is
        // built from the very Intent that was sent, so its extras reach it, and setup takes it
        // through create, start and resume.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " was not started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** A picture whose left half is red and right half blue. */
    private static void writePicture(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // Blue covers x from width/2 to width; for 40x30 that is columns 20 to 39, leaving 0 to 19
        // red.
        new Canvas(bitmap).drawRect(width / 2f, 0, width, height, blue);
        // Creates any missing folders, since the repository paths are written to before a theme
        // exists there.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so sampled colours come back as drawn.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static GridView grid(ThemeSelect themes, int page) {
        // The tag is the one FragmentPagerAdapter gives each page, built from the pager id and the
        // page index. Page 0 holds the colour themes and page 1 the photo and wallpaper tiles.
        return themes.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_pager + ":" + page)
                .getView().findViewById(R.id.store_grid);
    }

    private static View tile(GridView grid, int position) {
        // A null convertView makes the adapter build a fresh view, so reading a tile again after a
        // click shows the current selection.
        return grid.getAdapter().getView(position, null, grid);
    }

    /** From the crop screen on: crops to the window, sets the overlay, and saves with Done. */
    private static PhotoThemeBrightnessActivity cropAndSave(PhotoThemeCropActivity crop, Rect window,
            int brightness) throws InterruptedException {
        // The crop window is set only once Next is visible, since loading runs on another thread.
        waitFor(() -> crop.findViewById(R.id.btnNext).getVisibility() == View.VISIBLE);
        ((CropImageView) crop.findViewById(R.id.ivPhoto)).setCropRect(window);
        crop.findViewById(R.id.btnNext).performClick();
        // Peeking leaves the Intent in place for opened to take; the start is polled for because
        // it comes after work off the main thread.
        waitFor(() -> shadowOf(crop).peekNextStartedActivity() != null);
        PhotoThemeBrightnessActivity screen = opened(crop, PhotoThemeBrightnessActivity.class);
        ((SeekBar) screen.findViewById(R.id.seekBar)).setProgress(brightness);
        ((CompoundButton) screen.findViewById(R.id.switchBorder)).setChecked(true);
        screen.findViewById(R.id.btnDone).performClick();
        // Done ends in finish, polled for while saving runs; RESULT_OK shows the save went
        // through.
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return screen;
    }

    /** The crop screen of a 40x30 photo picked from the theme store. */
    private PhotoThemeCropActivity cropOfPickedPhoto() throws Exception {
        File picked = new File(app.getCacheDir(), "picked.png");
        // A 40x30 picture: red in columns 0 to 19, blue in 20 to 39.
        writePicture(picked, 40, 30);
        ThemeSelect themes = Robolectric.buildActivity(ThemeSelect.class).setup().get();
        themes.pickImage();
        // Feeds the picker's reply back with RESULT_OK and the file's Uri, after which the store
        // opens the crop screen.
        shadowOf(themes).receiveResult(shadowOf(themes).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        return opened(themes, PhotoThemeCropActivity.class);
    }

    private Bitmap saved(File file) {
        return BitmapFactory.decodeFile(file.getPath());
    }

    @Test
    public void colourThemeIsSelectedAndPhotoTileOpensThePicker() {
        ThemeSelect themes = Robolectric.buildActivity(ThemeSelect.class).setup().get();
        GridView colours = grid(themes, 0);
        // Position 3 on the colour page is the black theme, as the asserted id shows.
        tile(colours, 3).findViewById(R.id.theme_image).performClick();
        assertEquals("black", settings.getSelectedTheme().themeId);
        // A freshly built tile's radio being checked shows that the selection was kept.
        assertTrue(((RadioButton) tile(colours, 3).findViewById(R.id.theme_radio_select)).isChecked());

        // Position 0 on page 1 is the photo tile, which opens the system image picker instead of
        // selecting a theme.
        tile(grid(themes, 1), 0).findViewById(R.id.theme_image).performClick();
        Intent pick = shadowOf(themes).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
    }

    @Test
    public void pickedPhotoIsCroppedAndSavedAsANewTheme() throws Exception {
        // Keeps the right, blue half: x from 20 to 40 at full height.
        cropAndSave(cropOfPickedPhoto(), new Rect(20, 0, 40, 30), 80);

        ThemeConfig theme = settings.getSelectedTheme();
        assertTrue(theme.isPhoto());
        assertFalse(theme.themeId.isEmpty());
        assertEquals(new Rect(20, 0, 40, 30), new Rect(theme.left, theme.top, theme.right, theme.bottom));
        // Brightness 80 comes back as opacity 0.2, and the edit test pairs 30 with 0.7, so opacity
        // is one minus the progress over a hundred.
        assertEquals(0.2f, theme.opacity, 0.01f);
        // The border switch that cropAndSave turns on becomes the key-borders setting.
        assertTrue(settings.isKeyBordersEnabled());
        // The cropped file holds only the window, 20x30 and blue at (2,15), while the full file
        // keeps the 40-wide original, red at that same point.
        Bitmap cropped = saved(ThemeRepository.getCroppedFile(app, theme.themeId));
        assertEquals(20, cropped.getWidth());
        assertEquals(30, cropped.getHeight());
        assertTrue(Color.blue(cropped.getPixel(2, 15)) > 200 && Color.red(cropped.getPixel(2, 15)) < 60);
        Bitmap full = saved(ThemeRepository.getFullFile(app, theme.themeId));
        assertEquals(40, full.getWidth());
        assertTrue(Color.red(full.getPixel(2, 15)) > 200);
    }

    @Test
    public void brightnessScreenTurnedBeforeDoneStillShowsAndSavesThePhoto() throws Exception {
        PhotoThemeCropActivity crop = cropOfPickedPhoto();
        // The cropAndSave steps up to the brightness screen are done here by hand, so that screen
        // can be recreated before Done.
        waitFor(() -> crop.findViewById(R.id.btnNext).getVisibility() == View.VISIBLE);
        ((CropImageView) crop.findViewById(R.id.ivPhoto)).setCropRect(new Rect(20, 0, 40, 30));
        crop.findViewById(R.id.btnNext).performClick();
        waitFor(() -> shadowOf(crop).peekNextStartedActivity() != null);
        ActivityController<PhotoThemeBrightnessActivity> controller = Robolectric.buildActivity(
                PhotoThemeBrightnessActivity.class, shadowOf(crop).getNextStartedActivity()).setup();

        // recreate destroys the screen and builds it again, as a rotation does, and the photo must
        // load back before Done is pressed.
        PhotoThemeBrightnessActivity screen = controller.recreate().get();
        waitFor(() -> ((ImageView) screen.findViewById(R.id.ivPhoto)).getDrawable() != null);
        screen.findViewById(R.id.btnDone).performClick();
        waitFor(screen::isFinishing);
        // A 20-wide saved crop shows that the crop window survived the recreation.
        assertEquals(20, saved(ThemeRepository.getCroppedFile(app, settings.getSelectedTheme().themeId)).getWidth());
    }

    @Test
    public void photoThemeIsEditedAndResetFromThemeSelect() throws Exception {
        // Theme 1000's files and row are put in place directly, as if saved earlier, with crop
        // 0,0,20,30 and opacity 0.5.
        writePicture(ThemeRepository.getFullFile(app, "1000"), 40, 30);
        writePicture(ThemeRepository.getCroppedFile(app, "1000"), 20, 30);
        ThemeRepository.insertTheme(new ThemeConfig("1000", 0, 0, 20, 30, 0.5f));

        ThemeSelect themes = Robolectric.buildActivity(ThemeSelect.class).setup().get();
        // The crop button opens the crop screen for the selected photo theme with its saved window
        // restored.
        themes.findViewById(R.id.btn_crop).performClick();
        PhotoThemeCropActivity crop = opened(themes, PhotoThemeCropActivity.class);
        waitFor(() -> crop.findViewById(R.id.btnNext).getVisibility() == View.VISIBLE);
        assertEquals(new Rect(0, 0, 20, 30), ((CropImageView) crop.findViewById(R.id.ivPhoto)).getCropRect());
        // The new window, 10,5 to 40,30, is 30x25, and brightness 30 gives opacity 0.7.
        cropAndSave(crop, new Rect(10, 5, 40, 30), 30);

        ThemeConfig edited = settings.getSelectedTheme();
        assertEquals("1000", edited.themeId);
        assertEquals(new Rect(10, 5, 40, 30), new Rect(edited.left, edited.top, edited.right, edited.bottom));
        assertEquals(0.7f, edited.opacity, 0.01f);
        // Still one theme with isNamed false, so the edit replaced theme 1000 instead of adding
        // another.
        assertEquals(1, ThemeRepository.getAllThemes().stream().filter(t -> !t.isNamed()).count());
        Bitmap cropped = saved(ThemeRepository.getCroppedFile(app, "1000"));
        assertEquals(30, cropped.getWidth());
        assertEquals(25, cropped.getHeight());

        themes.findViewById(R.id.reset_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the confirmation lets the reset's deletion run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The whole folder that held the photo's files is gone.
        assertFalse(ThemeRepository.getFullFile(app, "1000").getParentFile().exists());
        // With no photo theme left, the first wallpaper is selected.
        assertEquals("stars", settings.getSelectedTheme().themeId);
        assertEquals(0, ThemeRepository.getAllThemes().stream().filter(t -> !t.isNamed()).count());
    }

    /** The colour of the keyboard's background along its bottom edge (0 left, 1 right), as a new keyboard draws it. */
    private static int keyboardBottom(float x) throws Exception {
        // A new keyboard on each call, so it draws with whichever theme is selected at that
        // moment.
        View keys = new KeyboardOnEditor().inputView.findViewById(R.id.keyboard_view);
        Bitmap picture = Bitmap.createBitmap(keys.getWidth(), keys.getHeight(), Bitmap.Config.ARGB_8888);
        keys.draw(new Canvas(picture));
        // Samples the bottom row, with x scaled over 0 to width-1; on a view 1080 wide, 0.5 gives
        // 539.5, rounded to column 540.
        return picture.getPixel(Math.round(x * (keys.getWidth() - 1)), keys.getHeight() - 1);
    }

    private static void assertColour(int expected, int actual) {
        // Checks the blue, green and red bytes in turn (shifts 0, 8 and 16), each within 3, and
        // ignores alpha; a failure message shows the actual colour in hex.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xFF, (actual >> shift) & 0xFF, 3);
        }
    }

    @Test
    public void theKeyboardShowsTheColourThemeTheWallpaperAndThePhotoThemeChosen() throws Exception {
        writePicture(ThemeRepository.getCroppedFile(app, "1000"), 20, 30);
        // Opacity 0.25 darkens the photo by a quarter: 0xFF times 0.75 rounds to 0xBF, the value
        // the last two checks expect.
        ThemeRepository.insertTheme(new ThemeConfig("1000", 0, 0, 20, 30, 0.25f));
        ThemeSelect themes = Robolectric.buildActivity(ThemeSelect.class).setup().get();
        // Position 5 on the colour page is the red theme.
        tile(grid(themes, 0), 5).findViewById(R.id.theme_image).performClick();
        assertEquals("red", settings.getSelectedTheme().themeId);
        assertColour(0xB71C1C, keyboardBottom(0.5f));

        // The wallpapers follow the photo theme: "abstract" (#FF7043), under the half-dark overlay.
        tile(grid(themes, 1), 3).findViewById(R.id.theme_image).performClick();
        assertEquals("abstract", settings.getSelectedTheme().themeId);
        // Halving 0xFF, 0x70 and 0x43 gives 0x80, 0x38 and 0x22, since 67/2 = 33.5 rounds to 34.
        assertColour(0x803822, keyboardBottom(0.5f));

        // The photo: red on the left, blue on the right, darkened by a quarter.
        tile(grid(themes, 1), 1).findViewById(R.id.theme_image).performClick();
        // x = 0 samples the red left edge and x = 1 the blue right edge of the cropped picture.
        assertColour(0xBF0000, keyboardBottom(0));
        assertColour(0x0000BF, keyboardBottom(1));
    }

    /** Insert adds a photo theme and selects it; update changes the crop and opacity of the one with its id. */
    @Test
    public void repositoryInsertsAndUpdatesPhotoThemes() {
        ThemeRepository.insertTheme(new ThemeConfig("111", 1, 2, 3, 4, 0.5f));
        ThemeRepository.insertTheme(new ThemeConfig("222", 0, 0, 8, 8, 0.4f));
        // Each insert selects its theme, so after two inserts the later one, 222, is selected.
        assertEquals("222", settings.getSelectedTheme().themeId);
        // Updating 111 rewrites its crop and opacity and also selects it.
        ThemeRepository.updateTheme(new ThemeConfig("111", 5, 6, 7, 9, 0.3f));
        // 333 has no row: this update adds none, as the count of 2 shows, and leaves 111 selected.
        ThemeRepository.updateTheme(new ThemeConfig("333", 0, 0, 1, 1, 0.9f));

        ThemeConfig updated = settings.getSelectedTheme();
        assertEquals("111", updated.themeId);
        assertTrue(updated.isPhoto());
        assertEquals(new Rect(5, 6, 7, 9), new Rect(updated.left, updated.top, updated.right, updated.bottom));
        assertEquals(0.3f, updated.opacity, 0.001f);
        // Theme 222 keeps its own values, so an update touches only the row with its id.
        ThemeConfig other = ThemeRepository.findThemeById("222");
        assertEquals(8, other.right);
        assertEquals(0.4f, other.opacity, 0.001f);
        assertEquals(2, ThemeRepository.getAllThemes().stream().filter(t -> !t.isNamed()).count());
    }
}
