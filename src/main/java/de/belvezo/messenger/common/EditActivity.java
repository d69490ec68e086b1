/*
 * Shows one text field configured by intent extras and returns its text as the "editText" result
 * extra, or null when empty. A TextWatcher re-checks the text on every change and sets isValid,
 * and invalidateOptionsMenu then makes onCreateOptionsMenu enable or dim the finish item. Checks
 * can force lowercase, reject blank, unchanged, too long or multi-blank-line text, and finally
 * defer to an optional EditValidator whose answer is applied on the UI thread. The watcher and
 * optional emoji keyboard are set up in onCreate and released in onDestroy.
 */
package de.belvezo.messenger.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputLayout;
import com.vanniktech.emoji.EmojiEditText;

import de.belvezo.messenger.R;
import de.belvezo.messenger.media.keyboard.EmojiKeyboardManager;
import de.belvezo.messenger.media.keyboard.KeyBoardUtil;
import de.belvezo.messenger.util.ComponentUtil;

import java.util.Locale;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class EditActivity extends AbstractToolbarActivity {

    private TextInputLayout editLayout;
    private EmojiEditText editText;
    private TextValidator textValidator;
    private EmojiKeyboardManager emojiKeyboardManager;

    private int emptyErrorText = -1;

    private int maxLength = -1;
    private String text = null;
    private boolean forceLowercase = false;
    private boolean hideEmojiButton = false;
    private EditValidator validator;
    /**
     * Controls whether the finish item is enabled; only the watcher changes it.
     */
    private boolean isValid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These stay -1 when there are no extras or the "title" or "hint" key is missing.
        int title = -1;
        int hint = -1;
        int maxLines = 1;

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            title = bundle.getInt("title", -1);
            hint = bundle.getInt("hint", -1);
            this.text = bundle.getString("editText");
            this.emptyErrorText = bundle.getInt("emptyErrorText", -1);
            // A missing key gives -1, meaning no limit.
            this.maxLength = bundle.getInt("maxLength", -1);
            maxLines = bundle.getInt("maxLines", 1);
            this.forceLowercase = bundle.getBoolean("forceLowercase", false);
            this.hideEmojiButton = bundle.getBoolean("hideEmojiButton", false);
            Object validator = bundle.getSerializable("validator");

            // Any other serialized object is ignored, leaving only the built-in checks.
            if (validator instanceof EditValidator) {
                this.validator = (EditValidator) validator;
            }
        }

        Objects.requireNonNull(super.getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        if (title != -1) {
            setToolbarTitle(title);
        }

        this.editLayout = super.findViewById(R.id.edit_input_layout);

        if (hint != -1) {
            this.editLayout.setHint(getResources().getString(hint));
        }

        this.editLayout.setCounterMaxLength(this.maxLength);

        this.editText = super.findViewById(R.id.edit_text);
        // Set before the watcher is attached, so the prefilled text is never validated and finish
        // stays disabled until the user edits.
        this.editText.setText(this.text);
        this.editText.setMaxLines(maxLines);
        this.editText.addTextChangedListener(this.textValidator = new TextValidator());
        ComponentUtil.setCursorAtEnd(this.editText);

        ImageView emojiButton = super.findViewById(R.id.emoji_button);

        if (this.hideEmojiButton) {
            emojiButton.setVisibility(View.GONE);
            this.emojiKeyboardManager = null;
        } else {
            this.emojiKeyboardManager = new EmojiKeyboardManager(
                    this,
                    R.id.emoji_keyboard_fragment_container,
                    emojiButton,
                    this.editText
            ).setup();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.editText.removeTextChangedListener(this.textValidator);

        if (this.emojiKeyboardManager != null) {
            this.emojiKeyboardManager.cleanUp();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_finish, menu);

        MenuItem item = menu.findItem(R.id.finish);
        item.setEnabled(this.isValid);
        // Full opacity when valid, dimmed to 130 of 255 otherwise.
        Objects.requireNonNull(item.getIcon()).setAlpha(this.isValid ? 255 : 130);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both keyboards are closed for any menu item, including the up button, before it is
        // handled.
        if (this.emojiKeyboardManager != null) {
            this.emojiKeyboardManager.cleanUp();
        }
        KeyBoardUtil.hideKeyboard(this, this.editText);

        if (item.getItemId() == R.id.finish) {
            Intent result = new Intent();

            String editText = Objects.requireNonNull(this.editText.getText()).toString();
            // Empty input is returned as null rather than an empty string.
            result.putExtra("editText", StringUtils.isEmpty(editText) ? null : editText);

            setResult(RESULT_OK, result);
            finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_edit;
    }

    private class TextValidator implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            // Locale.ROOT keeps lowercasing independent of the device language.
            if (EditActivity.this.forceLowercase && !text.equals(text.toLowerCase(Locale.ROOT))) {
                text = text.toLowerCase(Locale.ROOT);

                // The watcher is detached around setText so the rewrite does not re-enter
                // afterTextChanged; the cursor is then put back at the end, since setText moves
                // it.
                EditActivity.this.editText.removeTextChangedListener(this);
                EditActivity.this.editText.setText(text);
                EditActivity.this.editText.setSelection(text.length());
                EditActivity.this.editText.addTextChangedListener(this);
            }

            // Applies only when an emptyErrorText resource was passed; otherwise blank text goes
            // on to the later checks.
            if (EditActivity.this.emptyErrorText != -1 && StringUtils.isBlank(text)) {
                ComponentUtil.setError(EditActivity.this, EditActivity.this.editLayout, EditActivity.this.editText, EditActivity.this.emptyErrorText);
                setInvalid();
                return;
            }

            // Text equal to the prefilled value is invalid but shows no error, as there is nothing
            // to save.
            if (text.equals(EditActivity.this.text)) {
                setInvalid();
                return;
            }

            // With maxLength 20, a 21-character text shows the max_length message filled with 20.
            if (EditActivity.this.maxLength != -1 && text.length() > EditActivity.this.maxLength) {
                ComponentUtil.setError(EditActivity.this, EditActivity.this.editLayout, EditActivity.this.editText, getString(R.string.max_length, EditActivity.this.maxLength));
                setInvalid();
                return;
            }

            // Three newlines in a row mean two consecutive empty lines, which is rejected.
            if (text.contains("\n\n\n")) {
                ComponentUtil.setError(EditActivity.this, EditActivity.this.editLayout, EditActivity.this.editText, R.string.max_one_empty_line);
                setInvalid();
                return;
            }

            if (EditActivity.this.validator != null) {
                // The validator answers with an error string resource or null; the answer is moved
                // onto the UI thread before views are touched.
                EditActivity.this.validator.validate(text, errorResource -> {
                    EditActivity.this.runOnUiThread(() -> {
                        if (errorResource != null) {
                            ComponentUtil.setError(EditActivity.this, EditActivity.this.editLayout, EditActivity.this.editText, errorResource.intValue());
                            setInvalid();
                        } else {
                            EditActivity.this.isValid = true;
                            invalidateOptionsMenu();

                            ComponentUtil.setValid(EditActivity.this.editLayout);
                        }
                    });
                    return null;
                });
            } else {
                // Without a validator, passing the built-in checks is enough.
                EditActivity.this.isValid = true;
                invalidateOptionsMenu();

                ComponentUtil.setValid(EditActivity.this.editLayout);
            }
        }

        private void setInvalid() {
            EditActivity.this.isValid = false;
            invalidateOptionsMenu();
        }
    }
}
