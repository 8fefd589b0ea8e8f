/*
 * The constructor masks the digits at once and attaches one TextWatcher. The watcher forwards only
 * onTextChanged to the single listener that setTextChangeListener stores; the before and after
 * hooks do nothing.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The six-digit trade passcode field of the wallet screens: hands each change of its text to the
 * screen's listener, and shows the digits or hides them as a password.
 */
public class TradeCodeInputView extends EditText {

    public interface TextChangeListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    private TextChangeListener textChangeListener;

    public TradeCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts as a number password, so the code stays masked until setPwdVisible(true) shows
        // it.
        setPwdVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Changes made before a listener is set are dropped, not queued. A later
                // setTextChangeListener replaces the previous listener.
                if (textChangeListener != null) {
                    textChangeListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setTextChangeListener(TextChangeListener listener) {
        textChangeListener = listener;
    }

    public void setPwdVisible(boolean visible) {
        // Both cases keep the number class, so only the masking changes and the keypad stays
        // numeric.
        setInputType(InputType.TYPE_CLASS_NUMBER
                | (visible ? InputType.TYPE_NUMBER_VARIATION_NORMAL : InputType.TYPE_NUMBER_VARIATION_PASSWORD));
    }
}
