/*
 * An autocomplete field that reports the back key to an optional listener before the IME handles
 * it and passes autofill results on to an AutofillHandler. It also keeps its own list of text
 * watchers, so text can be set without notifying them. Each add or remove updates both TextView
 * and the local list; setTextWithoutTriggeringTextChangedListeners detaches and reattaches the
 * listed watchers around one setText.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.autofill.AutofillValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

public class EvernoteAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    private EvernoteEditText.BackPressListener backListener;
    /**
     * The list is created lazily by the first add or remove; the suppressing setter depends on one
     * of those having run first.
     */
    private List<TextWatcher> textWatchers;
    @Nullable
    protected AutofillHandler autofillListener = null;

    public EvernoteAutoCompleteTextView(Context context) {
        super(context);
    }

    public EvernoteAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernoteAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBackListeningInterface(EvernoteEditText.BackPressListener listener) {
        backListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && backListener != null) {
            // The event is still passed to super, so the listener is notified but does not consume
            // the back press.
            backListener.onBackPressed();
        }

        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * TextWatchers sometimes need to be temporarily removed for automated changes to the text being observed,
     * then added back.  textWatchers must be kept track of locally.
     */
    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
        synchronized (this) {
            if (textWatchers == null) {
                textWatchers = new ArrayList<>();
            }
        }
        textWatchers.add(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        super.removeTextChangedListener(watcher);
        synchronized (this) {
            if (textWatchers == null) {
                textWatchers = new ArrayList<>();
            }
        }
        // Removes both the TextView's registration and the local entry; removing a watcher that
        // was never added changes nothing.
        textWatchers.remove(watcher);
    }

    public void setOnAutofillListener(AutofillHandler listener) {
        this.autofillListener = listener;
    }

    @Override
    public void autofill(AutofillValue value) {
        super.autofill(value);
        if (autofillListener != null) {
            // wrap the single value so the listener gets the same shape as the multi-value callback
            SparseArray<AutofillValue> array = new SparseArray<>(1);
            array.append(0, value);
            autofillListener.onAutofill(array);
        }
    }

    @Override
    public void autofill(@NonNull SparseArray<AutofillValue> values) {
        super.autofill(values);
        if (autofillListener != null) {
            autofillListener.onAutofill(values);
        }
    }

    public void setTextWithoutTriggeringTextChangedListeners(String text) {
        for (TextWatcher tw : textWatchers) {
            // Goes through super so the local list stays untouched while it is iterated. This
            // class's remove would drop the entries and, mid-loop, throw
            // ConcurrentModificationException.
            super.removeTextChangedListener(tw);
        }

        setText(text);

        for (TextWatcher tw : textWatchers) {
            // Watchers are re-added through super for the same reason, so the list gains no
            // duplicates.
            super.addTextChangedListener(tw);
        }
    }
}
