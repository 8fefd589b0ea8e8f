/*
 * A frame that pairs an edit text with a clear button, showing the button only while there is
 * text. inflate builds a container from its layout and wires both listeners; setupListeners does
 * the same wiring for an instance created elsewhere. findViews must run before any other method
 * touches the two children.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.text.TextHelpers;
import com.obnevio.voicenote.R;

public class EditTextContainerView extends FrameLayout {

    static {
        String simpleName = EditTextContainerView.class.getSimpleName();
        TextHelpers.initLoggerFor(simpleName, "tag", simpleName, null);
    }

    private EvernoteEditText editText;
    
    private ImageView clearImageView;

    public EditTextContainerView(Context context) {
        super(context);
    }

    public EditTextContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public static EditTextContainerView inflate(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        // The layout is inflated with no parent, so container is not used, and the layout's root
        // must be an EditTextContainerView for the cast to hold.
        EditTextContainerView view = (EditTextContainerView)  inflater.inflate(R.layout.edit_text_container_view, null, attachToRoot);
        view.findViews();
        view.clearImageView.setOnClickListener(new EditTextContainerClickListener(view));
        view.editText.addTextChangedListener(new ClearTextWatcher(view));
        return view;
    }

    public void findViews() {
        clearImageView = (ImageView) findViewById(R.id.clear_edit_text_image_view);
        editText = (EvernoteEditText) findViewById(R.id.edit_text);
    }

    public void clearText() {
        editText.setText("");
        clearImageView.setVisibility(INVISIBLE);
    }

    public EvernoteEditText getEditText() {
        return editText;
    }
    
    /**
     * Calling this on a view from inflate adds a second text watcher, because text watchers
     * accumulate while the click listener is only replaced.
     */
    public void setupListeners() {
        findViews();
        clearImageView.setOnClickListener(new EditTextContainerClickListener(this));
        editText.addTextChangedListener(new ClearTextWatcher(this));
    }

    // Sets the text and shows the clear button; empty text clears the field
    public void setText(String text) {
        if(!TextUtils.isEmpty(text)) {
            editText.setText(text);
            clearImageView.setVisibility(VISIBLE);
        } else {
            clearText();
        }
    }
    
    protected void updateClearButton(Editable s) {
        // Null and empty text both hide the button. INVISIBLE keeps the button's space in the
        // layout, so the text field does not shift.
        if( (s!=null?s.length():0) > 0 ){
            clearImageView.setVisibility(VISIBLE);
        } else {
            clearImageView.setVisibility(INVISIBLE);
        }
    }
}
