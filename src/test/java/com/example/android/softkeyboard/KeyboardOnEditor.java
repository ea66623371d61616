package com.example.android.softkeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.FileProvider;

import com.example.android.softkeyboard.promotion.PromotedItemManager;
import com.example.android.softkeyboard.stickers.FrecencyTracker;
import com.example.android.softkeyboard.stickers.StickerManager;
import com.example.android.softkeyboard.zenrizo.SkinToneManager;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test host: the keyboard service as the manifest names it, started on an EditText of an activity,
 * with its input view shown in that activity.
 */
public class KeyboardOnEditor {
    public final SoftKeyboard ime;
    public final EditText editText;
    public final View inputView;
    /** The content URIs the editor received (when it accepts content). */
    public final List<Uri> committedContent = new ArrayList<>();

    public KeyboardOnEditor() throws Exception {
        // IME_NULL leaves imeOptions as the EditText set them.
        this(null, EditorInfo.IME_NULL);
    }

    /** On an editor of this app (or of packageName) whose Enter performs imeAction (if not IME_NULL). */
    public KeyboardOnEditor(String packageName, int imeAction) throws Exception {
        this(packageName, imeAction, new String[0]);
    }

    /** On an editor that also accepts content of these mime types (e.g. image/gif). */
    public KeyboardOnEditor(String packageName, int imeAction, String... contentMimeTypes) throws Exception {
        // A plain host activity whose one window holds both the editor and, later, the keyboard's
        // input view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        editText = new EditText(activity);
        root.addView(editText);
        activity.setContentView(root);

        // The recents, the saved skin tones and the dismissed promotions live in process-wide
        // singletons: each test starts from a new app's (empty) ones.
        for (Field field : new Field[]{FrecencyTracker.class.getDeclaredField("instance"),
                StickerManager.class.getDeclaredField("instance"),
                SkinToneManager.class.getDeclaredField("prefs"),
                PromotedItemManager.class.getDeclaredField("instance")}) {
            // A rename of any of these fields makes getDeclaredField throw NoSuchFieldException,
            // and every test that builds this host fails.
            field.setAccessible(true);
            field.set(null, null);
        }
        // FileProvider keeps each authority's roots (the files folder of the test that used it first).
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache is static (read with get(null)). It is cleared before the service is built, so
        // this test's first lookup registers this test's folders.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Robolectric starts no provider of the manifest: Picasso's, which hands it the context, starts here.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ime = Robolectric.buildService(SoftKeyboard.class).create().get();
        EditorInfo info = new EditorInfo();
        // The connection comes from the EditText, so committed text lands in editText, where
        // text() reads it.
        InputConnection connection = editText.onCreateInputConnection(info);
        if (contentMimeTypes.length > 0) {
            EditorInfoCompat.setContentMimeTypes(info, contentMimeTypes);
            // The mime types are set on info before the wrapper takes info. Returning true reports
            // each content as accepted.
            connection = InputConnectionCompat.createWrapper(connection, info, (content, flags, opts) -> {
                committedContent.add(content.getContentUri());
                return true;
            });
        }
        // Tests pass another app's package to get that app's behaviour, e.g. com.whatsapp for its
        // promotions.
        info.packageName = packageName != null ? packageName : activity.getPackageName();
        // Otherwise the EditText's own imeOptions stay.
        if (imeAction != EditorInfo.IME_NULL) info.imeOptions = imeAction;
        // doStartInput is not public; calling it stands in for the system binding this editor. The
        // false argument marks a first start, not a restart.
        Method doStartInput = InputMethodService.class.getDeclaredMethod("doStartInput",
                InputConnection.class, EditorInfo.class, boolean.class);
        doStartInput.setAccessible(true);
        doStartInput.invoke(ime, connection, info, false);
        // This follows the system's order: start input, create the view, then start the input
        // view.
        inputView = ime.onCreateInputView();
        root.addView(inputView);
        // The input view shows (in the activity's window here).
        for (String shown : new String[]{"mIsInputViewShown", "mDecorViewVisible"}) {
            // isInputViewShown() reads these flags. With no window shown by the system, nothing
            // else sets them, and they must be set before onStartInputView.
            Field field = InputMethodService.class.getDeclaredField(shown);
            field.setAccessible(true);
            field.setBoolean(ime, true);
        }
        ime.onStartInputView(info, false);
        // Runs the work the start posted, so each test begins on a settled keyboard.
        idle();
    }

    public static void idle() {
        // Runs only the tasks due now. Delayed posts wait for the clock to advance (see
        // PromotionsTest.loaded).
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of a 20 ms real sleep give 5 s. The sleep is real time because answers come
        // from other threads, not from the looper's clock.
        for (int i = 0; i < 250; i++) {
            idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** A key whose label is this one, before the small symbol that a held letter types. */
    private static Button findKey(View view, String label) {
        if (view instanceof Button) {
            CharSequence text = ((Button) view).getText();
            if (text instanceof Spanned) {
                // A held-symbol label is the letter followed by a RelativeSizeSpan symbol, e.g.
                // "q1" matches "q". With no such span, nextSpanTransition returns the full length
                // and the text stays whole.
                text = text.subSequence(0, ((Spanned) text).nextSpanTransition(0, text.length(), RelativeSizeSpan.class));
            }
            if (label.contentEquals(text)) return (Button) view;
        }
        if (view instanceof ViewGroup) {
            // Depth first: the first match in child order wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button key = findKey(((ViewGroup) view).getChildAt(i), label);
                if (key != null) return key;
            }
        }
        return null;
    }

    /** The key with this label, or null. */
    public Button key(String label) {
        return findKey(inputView.findViewById(R.id.keyboard_view), label);
    }

    /** Presses the key with this label. */
    public void press(String label) {
        // A label with no key makes key() return null, and this throws NullPointerException.
        key(label).performClick();
        idle();
    }

    public void type(String letters) {
        // Each char is pressed as its own label, so each must be a key on the current layout.
        for (char c : letters.toCharArray()) press(String.valueOf(c));
    }

    public String text() {
        return editText.getText().toString();
    }

    /** The texts the strip's candidate list shows, in order. */
    public List<String> candidates() {
        RecyclerView list = inputView.findViewById(R.id.recyclerview);
        List<String> texts = new ArrayList<>();
        // While the strip is hidden the list is empty, so a waitFor on it keeps waiting until the
        // strip shows.
        if (!list.isShown()) return texts;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text);
            if (text != null) texts.add(text.getText().toString().trim());
        }
        return texts;
    }

    public View candidateView(String text) {
        RecyclerView list = inputView.findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(R.id.text);
            // Returns the TextView itself; tests click it to pick that candidate.
            if (view != null && text.equals(view.getText().toString().trim())) return view;
        }
        return null;
    }
}
