/*
 * Setup card for choosing a keyboard theme. It inflates the base card frame and nests its own
 * layout inside. It offers two choices: the user's current theme and a theme whose id comes from
 * remote config. Tapping a choice moves the check mark, applies the theme through Settings, and
 * asks the parent HomeFragment to scroll and focus the card's edit field. Done completes the setup
 * step through the parent and hides the keyboard, while a separate button opens the full theme
 * picker. A parent fragment, when present, must be a HomeFragment because getParentFragment() is
 * cast to it.
 */
package com.example.android.softkeyboard.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.Activities.ThemeSelect;
import com.example.android.softkeyboard.Helpers.FirebaseEventLogger;
import com.example.android.softkeyboard.Helpers.ThemeRepository;
import com.example.android.softkeyboard.R;
import com.example.android.softkeyboard.theme.ThemeConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;

public class ThemeFragment extends BaseCardFragment {
    /**
     * Handed to HomeFragment.focusEditor so the soft keyboard opens on this field.
     */
    private EditText focusField;
    /**
     * Kept for the Done button, which hides the soft input with it.
     */
    private InputMethodManager inputMethodManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with the container for layout parameters, but attached by hand into the frame's
        // card_layout.
        View childView = inflater.inflate(R.layout.card_fragment_theme, container, false);

        ((RelativeLayout)view.findViewById(R.id.card_layout)).addView(childView);
        ImageView selectedCheck = view.findViewById(R.id.theme_checked);
        ImageView remoteThemeCheck = view.findViewById(R.id.remote_theme_checked);
        ImageView remoteThemeImage = view.findViewById(R.id.remote_theme_image);
        ImageView selectedThemeImage = view.findViewById(R.id.theme_image);
        TextView selectedThemeTitle = view.findViewById(R.id.selected_theme_name);
        TextView remoteThemeName = view.findViewById(R.id.remote_theme_name);

        final ThemeConfig selectedTheme = Settings.getInstance().getSelectedTheme();
        // The second choice is whichever theme id remote config holds under the theme_2 key.
        final ThemeConfig remoteTheme = ThemeRepository.findThemeById(FirebaseRemoteConfig.getInstance().getString("theme_2"));

        // "selected theme" information
        if (selectedTheme.isNamed()) {
            selectedThemeImage.setImageResource(selectedTheme.getImageResId());
            selectedThemeTitle.setText(selectedTheme.getDisplayName());

        } else {
            // custom photo theme
            File file = ThemeRepository.getCroppedFile(getContext(), Settings.getInstance().getPhotoKeyboardDirectory());

            DrawableTypeRequest<File> requestBuilder = Glide.with(getContext()).load(file);
            // Keying Glide's cache on the file's modification time makes a re-cropped photo load
            // fresh instead of reusing the cached image of the old one.
            requestBuilder.signature(new StringSignature(String.valueOf(file.lastModified())));

            requestBuilder.into(selectedThemeImage);

            selectedThemeTitle.setText(getContext().getString(R.string.selected_photo_theme_name));
        }

        // "remote theme" information
        remoteThemeImage.setImageResource(remoteTheme.getImageResId());
        remoteThemeName.setText(remoteTheme.getDisplayName());

        focusField = view.findViewById(R.id.card_0_focus_field);

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Looked up once and shared by both image listeners. When there is no parent fragment, a
        // tap only moves the check and sets the theme.
        HomeFragment homeFragment=(HomeFragment)getParentFragment();
        // mark the current theme as selected
        selectedCheck.setVisibility(View.VISIBLE);
        remoteThemeCheck.setVisibility(View.GONE);

        selectedThemeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two check marks are exclusive: the tapped image gets the visible check and
                // the other is hidden.
                selectedCheck.setVisibility(View.VISIBLE);
                remoteThemeCheck.setVisibility(View.GONE);
                if(homeFragment!=null) {
                    // Scrolls first, then focuses the editor, which may launch EasyConfig when
                    // this keyboard is not the default.
                    homeFragment.scrollContentTo(150);
                    homeFragment.focusEditor(focusField);
                }

                // The theme is saved after the UI update, whether or not a parent exists.
                Settings.getInstance().setTheme(selectedTheme);
            }
        });

        remoteThemeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedCheck.setVisibility(View.GONE);
                remoteThemeCheck.setVisibility(View.VISIBLE);
                if(homeFragment!=null) {
                    homeFragment.scrollContentTo(150);
                    homeFragment.focusEditor(focusField);
                }
                Settings.getInstance().setTheme(remoteTheme);
            }
        });


        view.findViewById(R.id.done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // Reads the parent again at click time. Inside this listener, view is the card's
                // root view because the click parameter is named clicked, so its window token is
                // used to hide the keyboard.
                HomeFragment homeFragment=(HomeFragment)getParentFragment();
                if(homeFragment!=null) {
                    homeFragment.completeCurrentCard();
                    FirebaseEventLogger.logEvent(getContext(),"card_complete_choose_theme");
                    inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                    // Returns the home content to the top once the step is completed.
                    homeFragment.scrollContentTo(0);
                }

            }
        });


        // Opens the full theme list without completing the setup step.
        view.findViewById(R.id.theme_fragment_btn_change_theme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ThemeSelect.class);
                intent.putExtra("referring_screen", 0);
                view.getContext().startActivity(intent);
                FirebaseEventLogger.logEvent(getContext(),"additional_action_choose_theme");
            }
        });

        return view;
    }
}
