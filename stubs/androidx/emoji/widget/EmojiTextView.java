// Stand-in for EmojiTextView of androidx.emoji (androidx.emoji:emoji), which no registry here
// serves for this build: a TextView whose text goes through EmojiCompat.process, so each emoji
// carries an EmojiSpan.
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.emoji.text.EmojiCompat;

public class EmojiTextView extends AppCompatTextView {
    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text == null ? null : EmojiCompat.get().process(text), type);
    }
}
