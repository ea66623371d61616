/*
 * Catalog of keyboard themes, held in three sources: built-in themes and wallpaper themes in
 * static lists, and user photo themes stored as a JSON string in Settings. findThemeById searches
 * wallpapers, then photo themes, then built-ins, and falls back to the first built-in (the dark
 * theme). Every photo-theme change goes through applyChange, which reparses the JSON, edits the
 * list, may select a theme in Settings, and writes the whole list back. Each photo theme's image
 * files sit in a per-id folder under the app's private "photo_themes" directory.
 */
package com.example.android.softkeyboard.Helpers;

import android.content.Context;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.R;
import com.example.android.softkeyboard.theme.ThemeConfig;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

public class ThemeRepository {
    /**
     * Order matters: index 0 is the dark theme, which findThemeById returns for unknown ids.
     */
    private static ArrayList<ThemeConfig> themes = new ArrayList<>();
    private static ArrayList<ThemeConfig> wallpapers = new ArrayList<>();
    /**
     * These public fields are the same instances stored in themes, so they compare equal by
     * reference to list entries.
     */
    public static ThemeConfig darkTheme = new ThemeConfig("dark", null, R.drawable.theme_preview_dark, false);
    public static ThemeConfig premiumTheme = new ThemeConfig("premium", null, R.drawable.theme_preview_premium, true);

    static {
        themes.add(darkTheme);
        themes.add(premiumTheme);
        themes.add(new ThemeConfig("futuristic", null, R.drawable.theme_preview_futuristic, true));
        themes.add(new ThemeConfig("black", Arrays.asList("greyscale"), R.drawable.theme_preview_black, false));
        themes.add(new ThemeConfig("cobalt", Arrays.asList("sky"), R.drawable.theme_preview_cobalt, false));
        themes.add(new ThemeConfig("red", null, R.drawable.theme_preview_red, false));
        themes.add(new ThemeConfig("autumn", null, R.drawable.theme_preview_autumn, false));
        themes.add(new ThemeConfig("shadow", Arrays.asList("sharp"), R.drawable.theme_preview_shadow, false));
        themes.add(new ThemeConfig("funky", null, R.drawable.theme_preview_funky, true));
        themes.add(new ThemeConfig("classic", null, R.drawable.theme_preview_classic, true));
        themes.add(new ThemeConfig("serene", null, R.drawable.theme_preview_serene, false));
        themes.add(new ThemeConfig("green", Arrays.asList("acid"), R.drawable.theme_preview_green, false));
        themes.add(new ThemeConfig("ascend", null, R.drawable.theme_preview_ascend, false));
        themes.add(new ThemeConfig("bluegreen", Arrays.asList("cool", "water"), R.drawable.theme_preview_bluegreen, false));
        themes.add(new ThemeConfig("night", null, R.drawable.theme_preview_night, false));
        themes.add(new ThemeConfig("haunted", null, R.drawable.theme_preview_haunted, false));


        // The first wallpaper is the theme selected after the last photo theme is deleted.
        wallpapers.add(new ThemeConfig(R.drawable.white_tech, "stars"));
        wallpapers.add(new ThemeConfig(R.drawable.abstracts, "abstract"));
        wallpapers.add(new ThemeConfig(R.drawable.ocean, "ocean"));
        wallpapers.add(new ThemeConfig(R.drawable.mountain, "gradient"));
        wallpapers.add(new ThemeConfig(R.drawable.frosted_glass, "frosted_glass"));
        wallpapers.add(new ThemeConfig(R.drawable.turquoise_wall, "turquoise_wall"));
        wallpapers.add(new ThemeConfig(R.drawable.modern_art, "modern_art"));
        wallpapers.add(new ThemeConfig(R.drawable.flower, "flower"));
        wallpapers.add(new ThemeConfig(R.drawable.kawaii_stickers, "chetak"));
    }

    private enum ThemeAction {
        INSERT,
        DELETE,
        UPDATE,
        CLEAR_UPDATED
    }

    public static void markUpdateSeen(ThemeConfig theme){
        // Clears the selected flag on the stored photo theme with the same id, then saves; no
        // theme is selected in Settings.
        applyChange(theme, ThemeAction.CLEAR_UPDATED);
    }

    public static void deleteSelectedTheme(Context context) {
        // Expects the selected theme to be a photo theme whose folder exists, because listFiles
        // returns null for a missing directory.
        ThemeConfig theme = Settings.getInstance().getSelectedTheme();

        File croppedFile = getCroppedFile(context, theme.themeId);
        File parent = croppedFile.getParentFile();
        File[] files = parent.listFiles();
        for (File file : files) {
            file.delete();
        }
        // Files go first, then the folder, then the JSON entry, and the DELETE step also picks a
        // new current theme.
        parent.delete();
        applyChange(theme, ThemeAction.DELETE);
    }

    public static ArrayList<ThemeConfig> getThemes() {
        return themes;
    }

    public static ThemeConfig findThemeById(String id) {
        // Wallpapers are checked first, so an id shared with a photo or built-in theme resolves to
        // the wallpaper. Each call reparses the stored JSON.
        for (int i = 0; i < wallpapers.size(); i++) {
            if (wallpapers.get(i).matchesId(id))
                return wallpapers.get(i);
        }

        ArrayList<ThemeConfig> userThemes = loadPhotoThemes();
        for (int i = 0; i < userThemes.size(); i++) {
            if (userThemes.get(i).matchesId(id))
                return userThemes.get(i);
        }

        for (int i = 0; i < themes.size(); i++) {
            if (themes.get(i).matchesId(id)) {
                return themes.get(i);
            }
        }

        return themes.get(0);
    }

    public static File getCroppedFile(Context context, String theme) {
        // getDir creates the private directory when it is missing; the per-theme subfolder is not
        // created here.
        File cacheDir = context.getDir("photo_themes", Context.MODE_PRIVATE);
        File themeDir = new File(cacheDir, theme);
        return new File(themeDir, "croped.jpg");
    }

    public static File getFullFile(Context context, String theme) {
        File cacheDir = context.getDir("photo_themes", Context.MODE_PRIVATE);
        // The full image shares the folder of the cropped one, so deleteSelectedTheme removes
        // both.
        File themeDir = new File(cacheDir, theme);
        return new File(themeDir, "full.jpg");
    }

    public static ArrayList<ThemeConfig> getAllThemes() {
        // Photo themes come first, then wallpapers; built-in themes are not included.
        ArrayList<ThemeConfig> userThemes = loadPhotoThemes();
        ArrayList<ThemeConfig> all = new ArrayList<>(userThemes);
        all.addAll(wallpapers);
        return all;
    }

    private static ArrayList<ThemeConfig> loadPhotoThemes() {
        String photoThemes = Settings.getInstance().getPhotoThemes();
        // An empty stored string means no photo themes and skips parsing.
        if (photoThemes.isEmpty())
            return new ArrayList<>();

        // Only fields marked @Expose are read, matching what applyChange writes.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        try {
            Type type = new TypeToken<ArrayList<ThemeConfig>>() {}.getType();
            ArrayList<ThemeConfig> userThemes = gson.fromJson(photoThemes, type);
            for (ThemeConfig theme : userThemes) {
                // The photo flag is set on each parsed entry rather than read from the JSON.
                theme.setPhoto(true);
            }

            return userThemes;
        } catch (JsonSyntaxException e) {
            // On malformed JSON the raw string is logged and an empty list returned, so the next
            // applyChange saves a list holding only that change and the unreadable entries are
            // lost.
            FirebaseCrashlytics.getInstance().log("photo_theme_json: " + photoThemes);
            FirebaseCrashlytics.getInstance().recordException(new Throwable("PhotoThemeJsonException", e.getCause()));
            return new ArrayList<>();
        }
    }

    public static void insertTheme(ThemeConfig theme) {
        applyChange(theme, ThemeAction.INSERT);
    }

    public static void updateTheme(ThemeConfig theme) {
        applyChange(theme, ThemeAction.UPDATE);
    }

    private static void applyChange(ThemeConfig theme, ThemeAction action) {
        // Always starts from a fresh parse of Settings, so callers' ThemeConfig objects are
        // matched by id, not by reference.
        ArrayList<ThemeConfig> photoThemes = loadPhotoThemes();

        // INSERT does not check for an existing id, so inserting the same id twice stores two
        // entries and lookups find the first.
        if (action != ThemeAction.INSERT) {
            ThemeConfig found = null;
            for (ThemeConfig item : photoThemes) {
                if (item.getThemeId().equals(theme.getThemeId())) {
                    found = item;
                    break;
                }
            }

            // An unknown id changes nothing, but the list is still reserialised and saved below.
            if (found != null) {
                switch (action) {
                    case DELETE:
                        photoThemes.remove(found);
                        // Deleted all of user themes, reset to default
                        if (photoThemes.isEmpty()) {
                            Settings.getInstance().setTheme(wallpapers.get(0));
                        } else {
                            Settings.getInstance().setTheme(photoThemes.get(0));
                        }
                        break;
                    case UPDATE:
                        // Only opacity and the crop bounds are copied from the argument; the
                        // stored entry keeps its other fields.
                        found.opacity = theme.opacity;
                        found.left = theme.left;
                        found.top = theme.top;
                        found.right = theme.right;
                        found.bottom = theme.bottom;
                        found.selected = true;
                        Settings.getInstance().setTheme(found);
                        break;

                    case CLEAR_UPDATED:
                        found.selected = false;
                        break;
                }
            }

        } else {
            photoThemes.add(theme);
            Settings.getInstance().setTheme(theme);

        }

        // Save to prefs
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        Type type = new TypeToken<ArrayList<ThemeConfig>>() {}.getType();
        String json = gson.toJson(photoThemes, type);
        Settings.getInstance().updatePhotoThemes(json);
    }
}
