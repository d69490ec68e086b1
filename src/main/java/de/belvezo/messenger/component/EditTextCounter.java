/*
 * A text field with a live counter of how many characters are still allowed, inflated from its own
 * layout into this RelativeLayout. When XML attributes are given, init sets the hint, installs a
 * length-limiting input filter and attaches a CharacterCounter watcher that rewrites the counter
 * after each edit. Both the filter and the counter count a surrogate pair (for example, an emoji)
 * as one character, through getRealTextLegth. The watcher is removed on detach and added again on
 * attach.
 */
package de.belvezo.messenger.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.belvezo.messenger.R;

public class EditTextCounter extends RelativeLayout {

    private TextView textCounter;

    private EditText editText;

    private CharacterCounter characterCounter;

    public EditTextCounter(Context context) {
        super(context);
        init(context, null);
    }

    public EditTextCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EditTextCounter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The counter and the filter are only set up when attrs is non-null, so the one-argument
     * constructor gives a plain field with no limit and no counter updates.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.edit_text_counter, this);
        textCounter = findViewById(R.id.textCounter);
        editText = findViewById(R.id.editText);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditTextCounter, 0, 0);
            setHint(a.getString(R.styleable.EditTextCounter_hint));
            int maxLength = a.getInteger(R.styleable.EditTextCounter_maxLength, -1);
            setMaxLength(maxLength);
            // The counter starts at the full limit, which assumes the field starts out empty.
            textCounter.setText(String.valueOf(maxLength));
            characterCounter = new CharacterCounter(maxLength);
            editText.addTextChangedListener(characterCounter);
            a.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removed first so the watcher added by init is not added twice.
        if (characterCounter != null) {
            editText.removeTextChangedListener(characterCounter);
            editText.addTextChangedListener(characterCounter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (characterCounter != null)
            editText.removeTextChangedListener(characterCounter);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * setFilters replaces every filter already on the field with this single one, so calling this
     * again swaps the limit.
     */
    public void setMaxLength(final int maxLength) {
        InputFilter[] fArray = {new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // remaining room: existing text minus the part being replaced
                int keep = maxLength - (getRealTextLegth(dest) - getRealTextLegth(dest.subSequence(dstart, dend)));

                // Example: maxLength 10, dest holds 8 characters and 1 is being replaced, so keep
                // = 10 - (8 - 1) = 3; no room at all rejects the whole insertion.
                if (keep <= 0) {
                    return "";
                } else if (keep >= getRealTextLegth(source.subSequence(start, end))) {
                    return null; // keep original
                } else {
                    // Turn the room in real characters into a number of chars of source.
                    int chars = 0;
                    // Walks keep characters of the source and counts a surrogate pair as 2 chars,
                    // so keep 2 over "a😀b" gives chars = 1 + 2 = 3.
                    for (int i = 0; i < keep; i++) {
                        chars += (start + chars < end - 1 && Character.isSurrogatePair(
                                source.charAt(start + chars), source.charAt(start + chars + 1))) ? 2 : 1;
                    }
                    keep = chars;
                    // Returning only one half of a surrogate pair would leave an invalid character, so
                    // a trailing high surrogate is removed from the result in that case.
                    if (Character.isHighSurrogate(source.charAt(keep + start - 1))) {
                        return keep + start - 1 == start ? "" : source.subSequence(start, keep + start - 1);
                    } else {
                        return source.subSequence(start, keep + start);
                    }

                }
            }
        }};
        editText.setFilters(fArray);
    }

    /**
     * Counts code points: "a😀" has 3 chars but gives 2, and a lone surrogate counts as 1.
     */
    private int getRealTextLegth(CharSequence text) {
        int count = 0;
        for (int offset = 0; offset < text.length(); ) {
            if (offset < text.length() - 1
                    && Character.isSurrogatePair(text.charAt(offset), text.charAt(offset + 1))) {
                offset += 2;
            } else {
                offset += 1;
            }

            count++;
        }

        return count;
    }

    private class CharacterCounter implements TextWatcher {

        private int maxLength;

        public CharacterCounter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The count is read from the field itself, not from s, and goes negative if the text
            // is longer than maxLength.
            textCounter.setText(String.valueOf(maxLength - getRealTextLegth(editText.getText())));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
