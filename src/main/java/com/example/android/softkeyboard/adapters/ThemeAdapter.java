/*
 * Backs a list of theme choices on a ThemeSelect screen and draws each entry with its title,
 * preview image and a radio button. The adapter copies the given themes and can put a placeholder
 * entry first that opens the image picker. Tapping either the preview or the radio button goes
 * through selectTheme, which hands the choice to the hosting ThemeSelect and redraws. The radio
 * button is checked when the entry matches the selected theme in Settings, so it follows the new
 * choice. The context passed in must be a ThemeSelect, because selectTheme casts it.
 */
package com.example.android.softkeyboard.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.Activities.ThemeSelect;
import com.example.android.softkeyboard.Helpers.ThemeRepository;
import com.example.android.softkeyboard.R;
import com.example.android.softkeyboard.theme.ThemeConfig;

import java.io.File;
import java.util.ArrayList;

public class ThemeAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<ThemeConfig> themes;
    private final Settings settings;
    private final boolean showDefaultTheme;
    /**
     * Placeholder entry with the add-photo image; when showDefaultTheme is set it sits at index 0,
     * and tapping it starts image picking instead of applying a theme.
     */
    private final ThemeConfig defaultTheme = new ThemeConfig("",
            null, R.drawable.theme_add_photo, true);

    public ThemeAdapter(Context context, ArrayList<ThemeConfig> themes,
                        boolean showDefaultTheme) {
        this.context = context;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        settings = Settings.getInstance();

        // Copies the caller's list, so inserting the placeholder never changes it.
        this.themes = new ArrayList<>();
        this.themes.addAll(themes);
        this.showDefaultTheme = showDefaultTheme;

        // contains goes through ThemeConfig's equals, so the placeholder is added at index 0 at
        // most once, which the position check in selectTheme relies on.
        if (showDefaultTheme && !this.themes.contains(defaultTheme))
            this.themes.add(0, defaultTheme);
    }

    private void selectTheme(int position) {
        // On MIUI 12 with system dark mode on, light themes are refused with a toast and nothing
        // is applied.
        if (themes.get(position).isLight() && settings.isMiui12() &&
                (context.getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            Toast.makeText(context, "Please"
                    + " turn off Dark mode on your phone to use a light theme", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        // Position 0 means the placeholder only when showDefaultTheme is set; without it, position
        // 0 is a real theme and is applied like any other.
        if (showDefaultTheme && position == 0) {
            ((ThemeSelect) context).pickImage();
        } else {
            ((ThemeSelect) context).applyTheme(themes.get(position));
            // Redraws every row so each radio button is re-checked against
            // Settings.getSelectedTheme.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public Object getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.theme_store_item, null);
        ThemeConfig theme = themes.get(position);

        TextView textView = view.findViewById(R.id.theme_title);
        textView.setText(theme.getDisplayName());

        ImageView imgView = view.findViewById(R.id.theme_image);
        ImageView cornerImage = view.findViewById(R.id.select_photo_icon);
        // Photo themes get the edit badge in the corner: a named photo theme loads its bundled
        // image, and any other photo theme loads its cropped file from ThemeRepository.
        if (theme.isPhoto()) {
            if (theme.isNamed()) {
                Glide.with(context)
                        .load(theme.getImageResId())
                        .into(imgView);
            } else {
                File croppedFile = ThemeRepository.getCroppedFile(context, theme.getThemeId());
                DrawableTypeRequest<File> request = Glide.with(context)
                        .load(croppedFile);
                // The signature is the file's last-modified time, so after the photo is cropped
                // again Glide treats it as a new image instead of showing its cached copy.
                request.signature(new StringSignature("" + croppedFile.lastModified()));
                request.into(imgView);
            }
            cornerImage.setImageResource(R.drawable.ic_photo_theme_edit);
            cornerImage.setVisibility(View.VISIBLE);
        } else {
            // Non-photo themes hide the badge and show their image resource directly.
            cornerImage.setVisibility(View.GONE);
            imgView.setImageResource(theme.getImageResId());
        }
        RadioButton radioButton = view.findViewById(R.id.theme_radio_select);
        // Each row's listeners capture that row's position, so a tap on the preview or on the
        // radio button selects the entry drawn in that row.
        view.findViewById(R.id.theme_image)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectTheme(position);
                    }
                });
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTheme(position);
            }
        });

        radioButton = view.findViewById(R.id.theme_radio_select);
        // Checked only when the theme ids are equal.
        radioButton.setChecked(theme.getThemeId().equals(settings.getSelectedTheme()
                .getThemeId()));

        return view;
    }
}
