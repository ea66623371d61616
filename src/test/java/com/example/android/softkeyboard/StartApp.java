/*
 * Prints and screenshots the app when run as a test. It builds a visible HomeActivity on a fixed
 * 360 by 640 dp xhdpi screen with native graphics, so drawing produces real pixels. It prints
 * every visible non-empty TextView and writes a PNG of the screen. It then starts the
 * transliteration, events and GIF servers on their Remote Config ports, types a word, prints the
 * strip and saves the keyboard view. The servers are stopped in finally, so a failed step still
 * frees their ports.
 */
package com.example.android.softkeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.android.softkeyboard.Activities.HomeActivity;
import com.example.android.softkeyboard.stubserver.EventsServer;
import com.example.android.softkeyboard.stubserver.GifServer;
import com.example.android.softkeyboard.stubserver.TransliterationServer;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * README's start: opens the home app, prints the texts it shows and saves its screen as
 * target/home.png; then starts the keyboard on a text field, types "malayalam", prints the strip's
 * candidates and saves the keyboard as target/keyboard.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static void printTexts(View view) {
        // Returning here skips the view's children too, so nothing inside a hidden group is
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    private static void save(View view, String name) throws Exception {
        // The view must already be laid out, because createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target must already exist because
        // FileOutputStream does not create folders.
        File file = new File("target/" + name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }

    @Test
    public void start() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        // Runs pending layout and fragment work before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        save(root, "home.png");

        // The keyboard on a text field, with the stand-ins of the transliteration, report and GIF servers.
        TransliterationServer server = new TransliterationServer(
                Uri.parse(FirebaseRemoteConfig.getInstance().getString("transliteration_url")).getPort());
        EventsServer reports = new EventsServer(
                Uri.parse(FirebaseRemoteConfig.getInstance().getString("events_url")).getPort());
        GifServer gifs = new GifServer(
                Uri.parse(FirebaseRemoteConfig.getInstance().getString("gif_url")).getPort());
        server.start();
        reports.start();
        gifs.start();
        try {
            KeyboardOnEditor keyboard = new KeyboardOnEditor();
            keyboard.type("malayalam");
            // The boolean result is ignored, so after a timeout the test still prints and saves
            // whatever the strip shows.
            KeyboardOnEditor.waitFor(() -> keyboard.candidates().size() > 1);
            System.out.println("Typed: " + keyboard.text());
            System.out.println("Candidates: " + keyboard.candidates());
            save(keyboard.inputView, "keyboard.png");
        } finally {
            server.stop();
            reports.stop();
            gifs.stop();
        }
    }
}
