/*
 * A compound view for typing an access code and submitting it to PinLookupTask, which reports
 * failure back through onPinFailed. The layout is inflated into the view itself. Listeners are
 * then bound either in the constructor or, for views built from XML, in onFinishInflate, because
 * the lookups need the children to exist. Submitting checks the length first and shows an error
 * message for a blank or short code. The error box becomes visible whenever its text changes and
 * is hidden again when the input gains focus.
 */
package uk.co.solrarel.firetv.views;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import uk.co.solrarel.firetv.R;
import uk.co.solrarel.firetv.tasks.PinLookupTask;

/**
 * View to enter access codes
 */
public class EnterCodeView extends ConstraintLayout implements PinLookupTask.PinFailureListener {

    public EnterCodeView(Context context) {
        super(context);
        inflateLayout(context);
        // Built in code, so onFinishInflate never runs.
        bindListeners();
    }

    public EnterCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No bindListeners here: Android uses this constructor for XML layouts, and
        // onFinishInflate does the binding.
        inflateLayout(context);
    }

    public EnterCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
        bindListeners();
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Without an inflater no children are added.
        if (inflater == null) {
            return;
        }

        // Attaching to this makes the inflated views children of this layout, which the
        // findViewById lookups rely on.
        inflater.inflate(R.layout.enter_code_view, this);
    }

    /**
     * Listeners are bound here, for a view inflated from a layout, so that the inflated children
     * exist when looked up; the constructors that code calls bind them themselves.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindListeners();
    }

    public void enterCode(String code) {
        EditText editText = findViewById(R.id.editTextInputCode);
        Button buttonSubmit = findViewById(R.id.buttonActivate);

        editText.setText(code);
        // Going through performClick runs the same validation and submission as a press by the
        // user.
        buttonSubmit.performClick();
    }

    private void bindListeners() {
        EditText editText = findViewById(R.id.editTextInputCode);
        TextView textViewError = findViewById(R.id.textViewEnterCodeError);
        Button buttonSubmit = findViewById(R.id.buttonActivate);

        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Done moves focus to the submit button instead of submitting directly.
        editText.setOnEditorActionListener((v, actionId, event)
                -> onEditorAction(buttonSubmit, v, actionId, event));

        // Handle focus
        editText.setOnFocusChangeListener((v, hasFocus)
                -> onFocusChanged(editText, textViewError, v, hasFocus));

        // Show the error whenever its text changes
        textViewError.addTextChangedListener(new ErrorHidingWatcher(textViewError));

        // Bind submit
        buttonSubmit.setOnClickListener(v -> validateAndSubmit(editText, textViewError, v));
    }

    private static boolean onEditorAction(Button buttonSubmit, TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            buttonSubmit.requestFocus();
        }
        // Returning false leaves the event unconsumed, so the editor's default handling still
        // runs.
        return false;
    }

    private static void onFocusChanged(EditText editText, TextView textView, View v, boolean hasFocus) {
        if (hasFocus) {
            // Focusing the field clears any earlier entry and hides the error, so each attempt
            // starts blank.
            editText.setText("");
            textView.setVisibility(GONE);
        }
    }

    private void validateAndSubmit(EditText editText, TextView textViewError, View v) {
        final String code = editText.getText().toString();

        // The blank case is checked first, so "" gets the blank error and "123" (length 3) the
        // too-short one; "12345" and longer codes are submitted. Setting the error text also shows
        // it through ErrorHidingWatcher.
        if (code.isEmpty()) {
            textViewError.setText(R.string.error_blank_code);
        } else if (code.length() < 5) {
            textViewError.setText(R.string.error_code_too_short);
        } else {
            submitCode(code);
        }
    }

    private void submitCode(final String code) {
        final Context context = getContext();
        final Context applicationContext = context.getApplicationContext();

        // Load the pin lookup task and execute it
        PinLookupTask pinLookupTask = new PinLookupTask(applicationContext, this);
        pinLookupTask.execute(code);
    }

    @Override
    public void onPinFailed() {
        // Looked up again because bindListeners keeps no reference to the error box.
        TextView textViewError = findViewById(R.id.textViewEnterCodeError);
        if (textViewError != null) {
            textViewError.setText(R.string.error_screen_not_found);
            textViewError.setVisibility(VISIBLE);
        }
    }

    /**
     * Watcher that hides the error box before a text change and shows it again on the change
     */
    private class ErrorHidingWatcher implements TextWatcher {
        private final View target;

        ErrorHidingWatcher(View target) {
            this.target = target;
        }

        /**
         * beforeTextChanged hides the box and onTextChanged shows it, so every change ends with
         * the box visible, even when the new text is empty.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            target.setVisibility(GONE);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            target.setVisibility(VISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
