package com.android.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.Helpers.ThemeRepository;
import com.example.android.softkeyboard.R;
import com.example.android.softkeyboard.theme.ThemeConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The keyboard's theme by name, as the promoted tiles name it to their server, with the colours
 * the keys take from it.
 */
public class KeyboardTheme {
    /** Each colour theme's palette: the keyboard's background, a key's face and its label. */
    private static final Map<String, int[]> PALETTES = new HashMap<>();
    static {
        // Every palette needs three entries; the constructor reads indexes 0 to 2.
        PALETTES.put("dark", new int[]{0xFF212121, 0xFF424242, 0xFFFFFFFF});
        PALETTES.put("premium", new int[]{0xFFFFF8E1, 0xFFFFE082, 0xFF3E2723});
        PALETTES.put("futuristic", new int[]{0xFF00363A, 0xFF00838F, 0xFFE0F7FA});
        PALETTES.put("black", new int[]{0xFF000000, 0xFF262626, 0xFFFFFFFF});
        PALETTES.put("cobalt", new int[]{0xFF0D47A1, 0xFF1976D2, 0xFFFFFFFF});
        PALETTES.put("red", new int[]{0xFFB71C1C, 0xFFE53935, 0xFFFFFFFF});
        PALETTES.put("autumn", new int[]{0xFFFFE0B2, 0xFFFFB74D, 0xFF3E2723});
        PALETTES.put("shadow", new int[]{0xFF37474F, 0xFF546E7A, 0xFFFFFFFF});
        PALETTES.put("funky", new int[]{0xFFF3E5F5, 0xFFCE93D8, 0xFF4A148C});
        PALETTES.put("classic", new int[]{0xFFECEFF1, 0xFFFFFFFF, 0xFF212121});
        PALETTES.put("serene", new int[]{0xFFE0F2F1, 0xFFB2DFDB, 0xFF004D40});
        PALETTES.put("green", new int[]{0xFF1B5E20, 0xFF43A047, 0xFFFFFFFF});
        PALETTES.put("ascend", new int[]{0xFFE8EAF6, 0xFFC5CAE9, 0xFF1A237E});
        PALETTES.put("bluegreen", new int[]{0xFF006064, 0xFF00897B, 0xFFFFFFFF});
        PALETTES.put("night", new int[]{0xFF0A1929, 0xFF173A5E, 0xFFE3F2FD});
        PALETTES.put("haunted", new int[]{0xFF311B92, 0xFF512DA8, 0xFFEDE7F6});
        // Photo themes and wallpapers: translucent keys over the picture.
        PALETTES.put("transparent-dark", new int[]{0xFF000000, 0x40FFFFFF, 0xFFFFFFFF});
    }

    /** The selected theme's name (its id; photo themes go by their base theme's name). */
    public final String simpleName;
    public final int backgroundColor;
    public final int keyColor;
    public final int textColor;
    private final ThemeConfig config;

    private KeyboardTheme(ThemeConfig config) {
        this.config = config;
        this.simpleName = config.getThemeName(false);
        // A name with no palette gets the "dark" colours.
        int[] palette = PALETTES.containsKey(simpleName) ? PALETTES.get(simpleName) : PALETTES.get("dark");
        backgroundColor = palette[0];
        keyColor = palette[1];
        textColor = palette[2];
    }

    /** The theme selected in Settings now. */
    public static KeyboardTheme getKeyboardTheme(Context context) {
        // A snapshot of the selected theme; call again after the user changes it.
        return new KeyboardTheme(Settings.getInstance().getSelectedTheme());
    }

    /** A key's border: its label's colour, half seen. */
    public int getBorderColor() {
        // 0x80 is 128/255, about 50%: a white label 0xFFFFFFFF gives 0x80FFFFFF.
        return ColorUtils.setAlphaComponent(textColor, 0x80);
    }

    /**
     * What shows behind the keys: the theme's colour, or for a wallpaper its drawable and for a
     * photo theme its cropped picture, darkened by the theme's opacity as the brightness screen
     * shows it.
     */
    public Drawable getBackground(Context context) {
        Drawable picture = null;
        // A named photo theme uses a bundled drawable. Other photo themes decode their cropped
        // file, looked up by themeId.
        if (config.isPhoto() && config.isNamed()) {
            picture = ContextCompat.getDrawable(context, config.getImageResId());
        } else if (config.isPhoto()) {
            String path = ThemeRepository.getCroppedFile(context, config.themeId).getPath();
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) picture = new BitmapDrawable(context.getResources(), bitmap);
        }
        // Non-photo themes, and a cropped file that is missing or fails to decode, fall back to
        // the plain colour.
        if (picture == null) return new ColorDrawable(backgroundColor);
        // opacity must lie in 0..1; ColorUtils throws outside 0..255. For example, 0.4 gives
        // round(102.0) = 102 = 0x66.
        int overlay = ColorUtils.setAlphaComponent(ContextCompat.getColor(context, R.color.photoOverlay),
                Math.round(config.opacity * 255));
        // The picture is drawn first and the overlay on top.
        return new LayerDrawable(new Drawable[]{picture, new ColorDrawable(overlay)});
    }
}
